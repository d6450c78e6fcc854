/*
 * Wraps one Bitmap and uploads it lazily. The first bind creates a GL texture name and copies the
 * pixels, and later binds only rebind that name.
 */
package com.solbelor.glengine3d.opengl.texture;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap that goes to the GPU on its first bind, which must happen on the rendering thread.
 */
public class Texture
{
	private final Bitmap _bitmap;

	private boolean _uploaded;

	private int _id;

	public Texture(Bitmap bitmap)
	{
		_bitmap = bitmap;
	}

	public int getWidth()
	{
		return _bitmap.getWidth();
	}

	public int getHeight()
	{
		return _bitmap.getHeight();
	}

	public void bind(GL10 gl)
	{
		if (_uploaded)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, _id);
			return;
		}
		int[] ids = new int[1];
		// This path runs once per Texture, guarded by _uploaded.
		gl.glGenTextures(1, ids, 0);
		_id = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _id);
		// Non-mipmap filters matter here: the default minification filter needs mipmaps, which are
		// never made, so the texture would not sample.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping keeps samples at the area edges from wrapping to the opposite side of the
		// bitmap.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, _bitmap, 0);
		_uploaded = true;
	}
}
