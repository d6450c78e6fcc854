/*
 * Draws a texture region centred on its anchor, optionally flipped and cropped. measure resets the
 * box from the region on every geometry query, so a setSize call on a sprite is overwritten.
 */
package com.solbelor.glengine3d.engine.world3d.node.sprite;

import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.glengine3d.opengl.texture.TextureRegion;

import javax.microedition.khronos.opengles.GL10;

/**
 * A picture anchored at its centre. Its size is its region's size times its scale; without a
 * region it is 0.
 */
public class Sprite2D extends BaseNode2D
{
	private TextureRegion _region;

	// the shown crop of the picture, as fractions (y 0 at its bottom)
	private float _partX1 = 0, _partY1 = 0, _partX2 = 1, _partY2 = 1;

	public Sprite2D()
	{
	}

	public Sprite2D(TextureRegion region)
	{
		_region = region;
	}

	public void setTextureRegion(TextureRegion region)
	{
		_region = region;
	}

	/**
	 * Shows only [x1..x2] x [y1..y2] of the picture, in place; the box stays the whole picture.
	 */
	public void setPart(float x1, float y1, float x2, float y2)
	{
		_partX1 = x1;
		_partY1 = y1;
		_partX2 = x2;
		_partY2 = y2;
	}

	@Override
	protected void measure()
	{
		float w = _region == null ? 0 : _region.getWidth();
		float h = _region == null ? 0 : _region.getHeight();
		setSize(w, h);
	}

	@Override
	protected void drawSelf(GL10 gl)
	{
		if (_region == null)
		{
			return;
		}
		// _scaleSelf is applied here because the node's transform carries only the subtree scale.
		float w = _region.getWidth() * _scaleSelf;
		float h = _region.getHeight() * _scaleSelf;
		// the crop's centre, from the picture's centre
		float dx = ((_partX1 + _partX2) / 2 - 0.5f) * w;
		// Example: the crop x 0.5..1 of a picture 100 wide has its centre at 0.75, so dx is 25 and
		// the half-width piece stays over the right half.
		float dy = ((_partY1 + _partY2) / 2 - 0.5f) * h;
		gl.glPushMatrix();
		// Under flipX the offset is mirrored, so the crop stays on the flipped side.
		gl.glTranslatef(_flipX ? -dx : dx, dy, 0);
		_region.draw(gl, w * (_partX2 - _partX1), h * (_partY2 - _partY1), _partX1, _partY1,
				_partX2, _partY2, _flipX);
		gl.glPopMatrix();
	}
}
