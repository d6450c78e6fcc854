/*
 * Shows a string through a Font, drawn from the anchor at the node's own scale. Until setSize is
 * called, measure works the box out from the font on every query, so changing the text changes the
 * box. Once a size is set, it stays fixed.
 */
package com.solbelor.glengine3d.engine.world3d.node.text;

import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.glengine3d.engine.world3d.node.text.font.Font;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line of text anchored at its bottom-left. Its box is the text's measure, or the size set.
 */
public class NativeTextSprite extends BaseNode2D
{
	private final Font _font;

	private String _text = "";

	/**
	 * Set by either setSize overload and never cleared.
	 */
	private boolean _sized;

	public NativeTextSprite(Font font)
	{
		_font = font;
	}

	/**
	 * The capacity is only a hint: any length of text shows.
	 */
	public NativeTextSprite(Font font, int capacity)
	{
		this(font);
	}

	public void setText(String text)
	{
		_text = text;
	}

	public float getTextWidth()
	{
		return _font.measureWidth(_text) * scaleFactor();
	}

	public float getTextHeight()
	{
		return _font.getTextHeight() * scaleFactor();
	}

	/**
	 * A box of w x h from the bottom-left anchor.
	 */
	@Override
	public void setSize(float w, float h)
	{
		setSize(0, 0, w, h);
	}

	@Override
	public void setSize(float x, float y, float w, float h)
	{
		super.setSize(x, y, w, h);
		_sized = true;
	}

	@Override
	protected void measure()
	{
		if (!_sized)
		{
			// super.setSize bypasses the override, so measuring does not mark the box as fixed.
			super.setSize(0, 0, _font.measureWidth(_text), _font.getTextHeight());
		}
	}

	@Override
	protected void drawSelf(GL10 gl)
	{
		gl.glPushMatrix();
		gl.glScalef(_scaleSelf, _scaleSelf, 1);
		_font.drawText(gl, _text);
		gl.glPopMatrix();
	}
}
