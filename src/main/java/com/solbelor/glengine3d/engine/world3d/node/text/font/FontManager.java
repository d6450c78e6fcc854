/*
 * Hands out Font objects through one eagerly created shared FontManager. Each call builds a new
 * Font from the given Paint and ignores the other arguments.
 */
package com.solbelor.glengine3d.engine.world3d.node.text.font;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

public class FontManager
{
	private static final FontManager _instance = new FontManager();

	public static FontManager getInstance()
	{
		return _instance;
	}

	/**
	 * Glyphs get their own textures, made on demand and uploaded on first draw, so the atlas size
	 * (width, height) and gl are not needed here.
	 */
	public Font createFontDirectToHardware(Paint paint, int width, int height, GL10 gl)
	{
		return new Font(paint);
	}
}
