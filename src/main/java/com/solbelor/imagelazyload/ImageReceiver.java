/*
 * Loads one image per instance and shares a static URL-to-Drawable cache across all instances. The
 * constructor answers a cached URL at once on the caller's thread. Otherwise it reports
 * onDownloading and starts the thread, whose run decodes the image, optionally saves a copy under
 * the cache path, and always hands an ImageDisplayer to the callback.
 */
package com.solbelor.imagelazyload;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A thread to receive one image from internet
 * 
 */
public class ImageReceiver extends Thread
{
	protected ImageReceivedCallback _callback;

	protected ImageView _imageView;
	protected ProgressBar _progress;

	protected String _url;
	protected String _cacheFilePath;

	/**
	 * like <String, Drawable>; receivers write it from their own threads.
	 */
	protected static Map<String, Drawable> DRAW_MAP = Collections.synchronizedMap(new HashMap<String, Drawable>());

	/**
	 * the default image of imageview while loading with progress bar.
	 */
	protected static Drawable DEFAULT_DRAWABLE;

	public static void clearMap()
	{
		DRAW_MAP.clear();
	}

	public ImageReceiver(String url, ImageReceivedCallback callback,
			ImageView imageView, Drawable defaultDrawable,
			ProgressBar progressBar, String cacheFilePath)
	{
		this._url = url;
		this._callback = callback;
		this._imageView = imageView;
		this._progress = progressBar;
		// Static, so each new receiver replaces the default image used by all others, even ones
		// still running.
		DEFAULT_DRAWABLE = defaultDrawable;
		this._cacheFilePath = cacheFilePath;

		if (DRAW_MAP.containsKey(_url))
		{
			Drawable d = DRAW_MAP.get(_url);
			ImageDisplayer displayer = new ImageDisplayer(_imageView, d,
					DEFAULT_DRAWABLE, _progress);

			_callback.onImageReceived(displayer);
		}
		else
		{
			_callback.onDownloading(_imageView);
			start();
		}
	}

	@Override
	public void run()
	{
		Drawable d = null;
		try
		{
			URL url = new URL(_url);
			InputStream is = url.openStream();
			d = Drawable.createFromStream(is, "src");
			is.close();

			if (_cacheFilePath != null)
			{
				// The text after the last slash names the cache file and is appended to the cache
				// path with no separator, so that path must end with one: ".../img/a.png" under
				// "/cache/" gives "/cache/a.png".
				int startPosition = _url.lastIndexOf('/');
				String fileName = _url.substring(startPosition + 1,
						_url.length());

				fileName = _cacheFilePath + fileName;

				// The URL is fetched a second time for the file copy, always overwriting it.
				FileDownloader.downloadFile(_url, fileName, true);
			}
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (NullPointerException e)
		{
		}
		finally
		{
			// Only a received image is cached, so a failed URL is fetched again next time.
			if (d != null)
			{
				DRAW_MAP.put(_url, d);
			}

			// This also runs on failure, with d still null.
			ImageDisplayer displayer = new ImageDisplayer(_imageView, d,
					DEFAULT_DRAWABLE, _progress);
			_callback.onImageReceived(displayer);
		}

	}
}
