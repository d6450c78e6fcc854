/*
 * Runs a loopback HttpServer that serves one PNG. It checks ImageReceiver's download, display,
 * memory cache and cache file, and FileDownloader's keep and overwrite rules. Results reach the
 * views through the main looper, so waitFor keeps idling it until the expected state appears.
 */
package com.solbelor.imagelazyload;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ImageReceiver with a ListImageActivity as callback, and FileDownloader's rules. */
@RunWith(RobolectricTestRunner.class)
public class ImageLazyLoadTest
{
	private HttpServer server;
	private String base;
	private byte[] png;
	/**
	 * Counts requests for the existing image, so a test can show that a later lookup made no
	 * request.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private ListImageActivity activity;
	/**
	 * Shown while loading and after a failure; the tests compare it by identity.
	 */
	private final Drawable def = new ColorDrawable(0xffff0000);

	@Before
	public void setUp() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		png = bytes.toByteArray();
		// Port 0 lets the system pick a free port; base is built from the one it assigned.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/img/a.png");
			if (found)
			{
				hits.incrementAndGet();
				ex.getResponseHeaders().set("Content-Type", "image/png");
			}
			// A length of -1 sends the 404 with no body; the existing image is sent with its exact
			// length.
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			try (OutputStream out = ex.getResponseBody())
			{
				if (found)
				{
					out.write(png);
				}
			}
		});
		server.start();
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		// ImageReceiver keeps a static map of loaded images; clearing it stops one test's image
		// from answering another test's request.
		ImageReceiver.clearMap();
		activity = Robolectric.buildActivity(ListImageActivity.class).create().get();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Gives up after five seconds, and the final assert then reports the timeout.
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			// Runs whatever has been posted to the main looper, where the downloaded result is
			// applied.
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void fetchesShowsCachesInMemoryAndWritesCacheFile() throws Exception
	{
		ImageView view = new ImageView(activity);
		ProgressBar progress = new ProgressBar(activity);
		String cacheDir = activity.getCacheDir().getPath() + "/imgs/";
		new ImageReceiver(base + "/img/a.png", activity, view, def, progress, cacheDir);
		// The constructor shows the default at once, before any response arrives.
		assertSame(def, view.getDrawable()); // shown while downloading

		// The progress bar is hidden when the load ends, whether it succeeded or failed.
		waitFor(() -> progress.getVisibility() == View.GONE);
		Drawable shown = view.getDrawable();
		assertTrue(shown instanceof BitmapDrawable);
		assertEquals(5, ((BitmapDrawable) shown).getBitmap().getWidth());
		// The cache file is named after the URL's last path segment, inside the given directory.
		assertArrayEquals(png, Files.readAllBytes(new File(cacheDir, "a.png").toPath()));
		int fetched = hits.get();

		// The next request for the URL is answered from memory, at once.
		ImageView again = new ImageView(activity);
		// Answered from memory, so no progress bar or cache directory is needed and the same
		// drawable object is reused.
		new ImageReceiver(base + "/img/a.png", activity, again, def, null, null);
		assertSame(shown, again.getDrawable());
		assertEquals(fetched, hits.get());
	}

	@Test
	public void failedFetchShowsDefaultDrawable() throws Exception
	{
		ImageView view = new ImageView(activity);
		ProgressBar progress = new ProgressBar(activity);
		new ImageReceiver(base + "/img/missing.png", activity, view, def, progress, null);
		// Clearing the view proves that the default is set again when the fetch fails, not just
		// left over from the constructor.
		view.setImageDrawable(null);

		waitFor(() -> progress.getVisibility() == View.GONE);
		assertSame(def, view.getDrawable());
	}

	@Test
	public void fileDownloaderKeepsSameLengthFileUnlessOverwriteAndFailsOnMissingFile() throws Exception
	{
		File file = new File(activity.getCacheDir(), "dl/sub/a.png");
		// The parent directories dl/sub do not exist yet, so this download must create them.
		FileDownloader.downloadFile(base + "/img/a.png", file.getPath(), false);
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));

		byte[] sameLength = new byte[png.length];
		Files.write(file.toPath(), sameLength);
		// Without overwrite, a file of the same length is kept even though its bytes differ; with
		// overwrite it is replaced.
		FileDownloader.downloadFile(base + "/img/a.png", file.getPath(), false);
		assertArrayEquals(sameLength, Files.readAllBytes(file.toPath()));
		FileDownloader.downloadFile(base + "/img/a.png", file.getPath(), true);
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));

		Files.write(file.toPath(), new byte[] {1, 2});
		// A file of a different length is replaced even without overwrite.
		FileDownloader.downloadFile(base + "/img/a.png", file.getPath(), false);
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));

		// A 404 surfaces as an IOException.
		assertThrows(IOException.class,
				() -> FileDownloader.downloadFile(base + "/img/missing.png", new File(file.getParentFile(), "m.png").getPath(), true));
	}
}
