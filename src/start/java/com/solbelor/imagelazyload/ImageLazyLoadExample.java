/*
 * Runs one image load end to end under Robolectric. The receiver gets a URL from a system
 * property, the activity as its callback, and a cache folder. After the load, the main looper is
 * idled so the posted displayer runs, and then the view's drawable and the cached files are
 * printed.
 */
package com.solbelor.imagelazyload;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example: loads the image at -Durl=... into an ImageView through ImageReceiver,
 * with a ListImageActivity as the callback and a cache folder, then prints what the view shows.
 * mvn -q test -Dtest=ImageLazyLoadExample -Durl=http://127.0.0.1:8000/a.png
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLazyLoadExample
{
	@Test
	public void load() throws Exception
	{
		ListImageActivity activity = Robolectric.buildActivity(ListImageActivity.class).create().get();
		ImageView imageView = new ImageView(activity);
		// An opaque red ColorDrawable, told apart from a loaded image by identity below.
		Drawable defaultDrawable = new ColorDrawable(0xffff0000);
		File cacheFolder = new File(activity.getCacheDir(), "images");

		ImageReceiver receiver = new ImageReceiver(System.getProperty("url"), activity, imageView,
				defaultDrawable, null, cacheFolder + "/");
		receiver.join();
		shadowOf(Looper.getMainLooper()).idle(); // the callback shows the image on the UI thread

		Drawable shown = imageView.getDrawable();
		// Anything other than the default is taken to be a BitmapDrawable, and its pixel size is
		// printed.
		System.out.println("shown: " + (shown == defaultDrawable ? "default"
				: ((BitmapDrawable) shown).getBitmap().getWidth() + " x " + ((BitmapDrawable) shown).getBitmap().getHeight()));
		File[] cached = cacheFolder.listFiles();
		// listFiles gives null when the folder was never created, which prints as no files.
		for (File f : cached == null ? new File[0] : cached)
		{
			System.out.println("cache file: " + f + " (" + f.length() + " bytes)");
		}
	}
}
