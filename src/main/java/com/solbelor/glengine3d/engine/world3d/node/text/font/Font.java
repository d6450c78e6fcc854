/*
 * Turns strings into glyph textures and draws them. Each code point gets a Glyph on first use,
 * either ahead of time from createLetters or when drawText needs it, and the Glyph stays cached in
 * _glyphs. Measurements come straight from the Paint, while drawing steps the GL origin along the
 * glyph advances.
 */
package com.solbelor.glengine3d.engine.world3d.node.text.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solbelor.glengine3d.opengl.texture.TextureManager;
import com.solbelor.glengine3d.opengl.texture.TextureRegion;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text drawn with a Paint. Each character is rendered once into its own small texture, the
 * height of the font's line (ascent to descent) and as wide as the character's advance; the
 * pen moves by that advance.
 */
public class Font
{
	private final Paint _paint;

	private final HashMap<Integer, Glyph> _glyphs = new HashMap<Integer, Glyph>();

	private static class Glyph
	{
		TextureRegion region;

		float advance;
	}

	Font(Paint paint)
	{
		_paint = paint;
	}

	public Paint getPaint()
	{
		return _paint;
	}

	public void createLetters(String chars)
	{
		// Steps by code point, so a surrogate pair becomes one glyph.
		for (int i = 0; i < chars.length(); i += Character.charCount(chars.codePointAt(i)))
		{
			glyph(chars.codePointAt(i));
		}
	}

	public float measureWidth(String text)
	{
		return _paint.measureText(text);
	}

	public float getTextHeight()
	{
		Paint.FontMetrics metrics = _paint.getFontMetrics();
		// Ascent is negative in Paint.FontMetrics, so this difference is the full line height.
		return metrics.descent - metrics.ascent;
	}

	/** Draws text with its bottom-left (the descent line) at the current origin. */
	public void drawText(GL10 gl, String text)
	{
		gl.glPushMatrix();
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)))
		{
			Glyph glyph = glyph(text.codePointAt(i));
			float w = glyph.region.getWidth();
			float h = glyph.region.getHeight();
			// This half-size shift, together with the one that undoes it below, leaves the origin
			// advanced by exactly glyph.advance for each character.
			gl.glTranslatef(w / 2, h / 2, 0);
			glyph.region.draw(gl, w, h, 0, 0, 1, 1, false);
			gl.glTranslatef(glyph.advance - w / 2, -h / 2, 0);
		}
		gl.glPopMatrix();
	}

	private Glyph glyph(int codePoint)
	{
		Glyph glyph = _glyphs.get(codePoint);
		if (glyph == null)
		{
			String s = new String(Character.toChars(codePoint));
			Paint.FontMetrics metrics = _paint.getFontMetrics();
			glyph = new Glyph();
			glyph.advance = _paint.measureText(s);
			// At least 1 pixel each way, because Bitmap.createBitmap rejects a width or height of
			// 0, which a character with no advance would otherwise give.
			int w = Math.max(1, (int) Math.ceil(glyph.advance));
			int h = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// The baseline sits at -ascent, so the ascent line touches the top of the bitmap.
			new Canvas(bitmap).drawText(s, 0, -metrics.ascent, _paint);
			glyph.region = TextureRegionManager.getInstance().createTextureRegion(
					TextureManager.getInstance().loadBitmap(bitmap), 0, 0, w, h);
			_glyphs.put(codePoint, glyph);
		}
		return glyph;
	}
}
