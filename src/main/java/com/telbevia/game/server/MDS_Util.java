/*
 * Helpers for talking to the game server: building request URLs from a configurable base,
 * downloading images with an optional file cache, and deriving display numbers for the PK mode.
 * The cache and the download share one rule. The file name is the hex MD5 of the URL inside the
 * app's private DOWNLOAD_DIR folder, and only data that decodes as a picture is written there.
 */
package com.telbevia.game.server;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;

public class MDS_Util {
	/**
	 * Base address of the game server, from the system property "ninjarush.server". The default
	 * points at this machine.
	 */
	private static final String SERVER_PROPERTY = "ninjarush.server";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/ninjarush/api";

	/**
	 * Downloaded images and the PK notice ID share this folder of the app.
	 */
	static final String DOWNLOAD_DIR = "MDS_DOWNLOADS";

	private static long s_serverTime = 0;

	public interface DownloadImageListener {
		public void onImageDownloadFinished(byte[] data);
		public void onImageDownloadFailed();
	}

	/**
	 * For example, "cmd=user.getUserInfo&session_id=s1" gives
	 * "http://127.0.0.1:8080/ninjarush/api?cmd=user.getUserInfo&session_id=s1".
	 */
	public static String getAbsoluteUrl(String params) {
		// The property is read on every call, so changing it takes effect from the next request.
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "?" + params;
	}

	/**
	 * Keeps the latest server time (seconds) seen in an answer.
	 */
	public static void checkServerTime(long serverTime) {
		// The value is replaced unconditionally, so an older time passed later wins.
		s_serverTime = serverTime;
	}

	/**
	 * With useCache, a file saved by an earlier download is read instead of asking the server, and
	 * a fresh download is saved. Data that is no picture (an error page, say) counts as a failed
	 * download and is not saved. The listener runs on the calling thread (the main thread for the
	 * server callbacks that call this).
	 */
	public static void downloadImage(final Context context, final String url, final boolean useCache,
			final DownloadImageListener listener) {
		// getDir creates the private folder when it is missing.
		final File cacheFile = new File(context.getDir(DOWNLOAD_DIR, Context.MODE_PRIVATE), cacheFileName(url));
		if (useCache && cacheFile.exists()) {
			byte[] data = null;
			try {
				data = readAll(new FileInputStream(cacheFile));
			} catch (IOException e) {
				// An unreadable file is downloaded again.
				e.printStackTrace();
			}
			// data is null only when reading failed, and the code then falls through to the
			// network.
			if (data != null) {
				listener.onImageDownloadFinished(data);
				return;
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				// Decoding only the bounds checks that the bytes form a picture without allocating
				// its pixels; a failed decode leaves outWidth at -1.
				BitmapFactory.decodeByteArray(response, 0, response.length, bounds);
				if (bounds.outWidth <= 0) {
					listener.onImageDownloadFailed();
					return;
				}
				if (useCache) {
					try {
						FileOutputStream outputStream = new FileOutputStream(cacheFile);
						outputStream.write(response);
						outputStream.close();
					} catch (IOException e) {
						// A partly written file would be read as the image next time.
						e.printStackTrace();
						cacheFile.delete();
					}
				}
				// The listener gets the data even when saving it failed.
				listener.onImageDownloadFinished(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				listener.onImageDownloadFailed();
			}
		});
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it. A read error gives an empty string.
	 */
	public static String inputStream2String(InputStream inputStream) {
		try {
			return new String(readAll(inputStream), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Players online, from the server time (seconds): 2000 at 00:00 UTC (08:00 Beijing time),
	 * rising by 5 a minute to 5600 at 12:00 UTC (20:00 Beijing time), then falling again.
	 */
	public static String getOnlineNumber(long serverTime) {
		// Example: serverTime 10800 is minute 180, so fromLow is 180 and the result is 2900;
		// minute 1000 gives fromLow 440 and 4200.
		int minute = (int) ((serverTime / 60) % 1440);
		// Counting back from 1440 after minute 720 makes the curve symmetric, peaking at minute
		// 720.
		int fromLow = minute < 720 ? minute : 1440 - minute;
		return String.valueOf(2000 + fromLow * 5);
	}

	/**
	 * The opponent's run distance in meters: a share of the opponent's best distance (or the
	 * player's own best when the opponent has none, or 500 when neither has one). The share is
	 * 50% to 100%, growing with the player's win rate, which is 0.5 with no games, so the more
	 * the player wins, the stronger the opponent runs. Never less than 100.
	 */
	public static int getPKUserResult(int wins, int losses, int best, int opponentHitRecord) {
		int record = opponentHitRecord > 0 ? opponentHitRecord : best;
		if (record <= 0) {
			record = 500;
		}
		// Adding one win and one loss keeps the rate defined with no games and strictly between 0
		// and 1; 3 wins and 1 loss give 4 / 6 = 0.667.
		float winRate = (wins + 1f) / (wins + losses + 2f);
		// Example: record 600 with rate 0.667 gives 600 x 0.833 = 500; record 120 with rate 0.5
		// gives 90, which is raised to 100.
		return Math.max(100, (int) (record * (0.5f + 0.5f * winRate)));
	}

	private static byte[] readAll(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails.
			inputStream.close();
		}
		return outputStream.toByteArray();
	}

	/**
	 * The MD5 of the URL in hex, so any URL gives a plain, fixed-length file name.
	 */
	private static String cacheFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder("img_");
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so each byte gives exactly two hex
				// digits and the name is "img_" plus 32 characters.
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
