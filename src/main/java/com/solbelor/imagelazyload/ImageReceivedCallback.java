/*
 * What an image loader reports back: the start of a download, and a displayer ready to run.
 */
package com.solbelor.imagelazyload;

import android.widget.ImageView;

public interface ImageReceivedCallback
{
	/** Called on the receiving thread; displayer must be run on the UI thread. */
	void onImageReceived(ImageDisplayer displayer);

	void onDownloading(ImageView imageView);
}
