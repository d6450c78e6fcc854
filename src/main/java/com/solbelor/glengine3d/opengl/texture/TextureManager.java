/*
 * Builds textures from resources or bitmaps and turns atlas JSON descriptions into named
 * TextureRegions. Each JSON file is decoded, and every frame in it becomes a region of the texture
 * at the same index.
 */
package com.solbelor.glengine3d.opengl.texture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solbelor.glengine3d.opengl.texture.json.JsonDecodeUtil;
import com.solbelor.glengine3d.opengl.texture.json.TextureJsonObject;
import com.solbelor.glengine3d.opengl.texture.json.TextureObjectFromJsonFile;

import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager
{
	private static final TextureManager _instance = new TextureManager();

	public static TextureManager getInstance()
	{
		return _instance;
	}

	/** Decodes the drawable at its pixel size (atlas coordinates are in pixels). */
	public Texture loadBitmap(Resources res, int id)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Example: a 512-pixel image in a lower-density drawable folder could otherwise decode at
		// 1024 pixels on a denser screen, and every atlas coordinate would miss.
		options.inScaled = false;
		return new Texture(BitmapFactory.decodeResource(res, id, options));
	}

	public Texture loadBitmap(Bitmap bitmap)
	{
		return new Texture(bitmap);
	}

	/** Loads and uploads at once; gl must be the rendering thread's. */
	public Texture loadBitmapDirectToHardWare(GL10 gl, Resources res, int id)
	{
		Texture texture = loadBitmap(res, id);
		// Binding right away performs the upload, so the texture is on the GPU before this
		// returns.
		texture.bind(gl);
		return texture;
	}

	/**
	 * jsonFiles[i] is the atlas description of textures[i]. Regions are named by the frame keys
	 * without extension; a later file's frame replaces an earlier one of the same name.
	 */
	public HashMap<String, TextureRegion> createRegions(Context context, String[] jsonFiles,
			Texture[] textures)
	{
		HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
		// textures must have at least as many entries as jsonFiles.
		for (int i = 0; i < jsonFiles.length; i++)
		{
			TextureObjectFromJsonFile file;
			try
			{
				file = JsonDecodeUtil.getObjectFromJson(context, jsonFiles[i]);
			}
			catch (IOException e)
			{
				// A missing or unreadable atlas stops loading with an unchecked exception that
				// names the file.
				throw new RuntimeException("cannot read atlas " + jsonFiles[i], e);
			}
			for (TextureJsonObject frame : file.list)
			{
				// A rotated frame occupies height x width pixels in the image.
				float w = frame.rotated ? frame.height : frame.width;
				// Example: a rotated frame of width 40 and height 100 is taken as a 100 x 40 area,
				// and the region then reports 40 x 100 again.
				float h = frame.rotated ? frame.width : frame.height;
				regions.put(frame.name, TextureRegionManager.getInstance().createTextureRegion(
						textures[i], frame.x, frame.y, w, h, frame.rotated));
			}
		}
		return regions;
	}
}
