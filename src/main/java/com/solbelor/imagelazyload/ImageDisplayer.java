/*
 * A Runnable that puts an image into a view and hides its progress bar. Whoever receives the image
 * builds it and runs it on the UI thread.
 */
package com.solbelor.imagelazyload;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Shows a received image (or the default one when it is null) and hides the progress bar; run it
 * on the UI thread.
 */
public class ImageDisplayer implements Runnable
{
	protected ImageView _imageView;
	protected Drawable _drawable;
	protected Drawable _defaultDrawable;
	protected ProgressBar _progress;

	public ImageDisplayer(ImageView imageView, Drawable drawable,
			Drawable defaultDrawable, ProgressBar progressBar)
	{
		this._imageView = imageView;
		this._drawable = drawable;
		this._defaultDrawable = defaultDrawable;
		this._progress = progressBar;
	}

	@Override
	public void run()
	{
		_imageView.setImageDrawable(_drawable != null ? _drawable : _defaultDrawable);
		// The progress bar is optional; with null, only the image is set.
		if (_progress != null)
		{
			_progress.setVisibility(View.GONE);
		}
	}
}
