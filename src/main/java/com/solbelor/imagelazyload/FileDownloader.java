/*
 * Downloads a URL to a local file over HttpURLConnection, creating parent directories and
 * streaming the body through a 5120-byte buffer. An existing file is kept only when overwrite is
 * false and its length equals the reported content length; otherwise it is deleted and rewritten.
 */
package com.solbelor.imagelazyload;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader
{
	public static final int BUFFER_LENGTH = 5120;

	public static final int TIMEOUT_PER_KB = 5000;

	public static void downloadFile(String remoteURL, String localPath,
			boolean overwrite) throws IOException
	{
		DataInputStream dis = null;
		OutputStream out = null;
		HttpURLConnection conn = null;

		try
		{
			URL fileurl = new URL(remoteURL);

			conn = (HttpURLConnection) fileurl.openConnection();
			// Used as a flat 5000 ms connect timeout; no read timeout is set.
			conn.setConnectTimeout(TIMEOUT_PER_KB);

			try
			{
				dis = new DataInputStream(new BufferedInputStream(conn
						.getInputStream()));
			}
			catch (FileNotFoundException e)
			{
				// An HTTP error status surfaces here as FileNotFoundException and is rethrown as a
				// bare IOException.
				throw new IOException();
			}
			// This is -1 when the length is unknown, which no existing file matches, so that file
			// is replaced.
			final int remoteLength = conn.getContentLength();

			File file = new File(localPath);

			ensureDirExists(file);

			if (file.exists())
			{
				if (!overwrite && file.length() == remoteLength)
				{
					return;
				}
				else
				{
					file.delete();
				}
			}

			file.createNewFile();

			out = new FileOutputStream(file);

			int len = 0;
			byte[] filebyte = new byte[BUFFER_LENGTH];

			while ((len = dis.read(filebyte, 0, BUFFER_LENGTH)) >= 0)
			{
				out.write(filebyte, 0, len);
			}
		}
		finally
		{
			if (out != null)
			{
				out.close();
			}
			if (dis != null)
			{
				dis.close();
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private static void ensureDirExists(File file)
	{
		File parentDir = file.getAbsoluteFile().getParentFile();
		if (!parentDir.exists())
		{
			parentDir.mkdirs();
		}
	}
}
