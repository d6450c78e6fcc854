/*
 * Implements the image callbacks on a list screen by handing each displayer to the UI thread.
 */
package com.solbelor.imagelazyload;

import android.app.ListActivity;
import android.widget.ImageView;

/**
 * A list screen whose rows load images through ImageReceiver with this activity as the callback.
 */
public class ListImageActivity extends ListActivity implements ImageReceivedCallback
{
	@Override
	public void onImageReceived(ImageDisplayer displayer)
	{
		runOnUiThread(displayer);
	}

	@Override
	public void onDownloading(ImageView imageView)
	{
		// While the image downloads, the row shows ImageReceiver's default drawable.
		imageView.setImageDrawable(ImageReceiver.DEFAULT_DRAWABLE);
	}
}
