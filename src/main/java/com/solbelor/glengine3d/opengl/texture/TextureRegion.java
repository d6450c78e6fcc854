/*
 * Converts a pixel area of a Texture to texture coordinates once, then draws any fractional crop
 * of it as a quad through two shared client-side buffers. getWidth and getHeight give the
 * picture's upright size, so a rotated area has its width and height swapped back.
 */
package com.solbelor.glengine3d.opengl.texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An area of a texture. Stored as texture coordinates: _u1.._u2 left to right, _v1.._v2 top to
 * bottom of the area in the bitmap (GL's t = 0 is the bitmap's first row).
 */
public class TextureRegion
{
	// Drawing happens on the rendering thread only, so one pair of buffers serves all regions.
	private static final FloatBuffer _vertices = newBuffer();
	private static final FloatBuffer _coords = newBuffer();

	private final Texture _texture;

	private final float _u1, _v1, _u2, _v2;

	private final float _width, _height;

	private final boolean _rotated;

	TextureRegion(Texture texture, float x, float y, float w, float h, boolean rotated)
	{
		_texture = texture;
		_u1 = x / texture.getWidth();
		_v1 = y / texture.getHeight();
		_u2 = (x + w) / texture.getWidth();
		// Example: a 256 x 128 texture with x = 64, y = 32, w = 64, h = 32 gives u from 0.25 to
		// 0.5 and v from 0.25 to 0.5.
		_v2 = (y + h) / texture.getHeight();
		_rotated = rotated;
		_width = rotated ? h : w;
		_height = rotated ? w : h;
	}

	public Texture getTexture()
	{
		return _texture;
	}

	public float getWidth()
	{
		return _width;
	}

	public float getHeight()
	{
		return _height;
	}

	/**
	 * Draws a width x height quad centred at the origin showing the crop [partX1..partX2] x
	 * [partY1..partY2] of the upright picture (fractions, y 0 at its bottom), mirrored when flipX.
	 */
	public void draw(GL10 gl, float width, float height, float partX1, float partY1,
			float partX2, float partY2, boolean flipX)
	{
		// A negative x swaps the left and right vertices, so the picture is mirrored without
		// changing its coordinates.
		float x = flipX ? -width / 2 : width / 2;
		float y = height / 2;
		// Triangle strip: bottom-left, bottom-right, top-left, top-right.
		_vertices.put(-x).put(-y).put(x).put(-y).put(-x).put(y).put(x).put(y).position(0);
		putCoord(partX1, partY1);
		putCoord(partX2, partY1);
		putCoord(partX1, partY2);
		putCoord(partX2, partY2);
		_coords.position(0);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		_texture.bind(gl);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** fx from the picture's left, fy from its bottom. */
	private void putCoord(float fx, float fy)
	{
		if (_rotated)
		{
			// Turned clockwise: the picture's bottom edge lies on the area's left, its left edge
			// on the area's top.
			_coords.put(_u1 + fy * (_u2 - _u1)).put(_v1 + fx * (_v2 - _v1));
		}
		else
		{
			// v runs downward in the bitmap, so fy = 0 (the picture's bottom) maps to _v2.
			_coords.put(_u1 + fx * (_u2 - _u1)).put(_v2 - fy * (_v2 - _v1));
		}
	}

	private static FloatBuffer newBuffer()
	{
		// GL reads from direct, native-ordered memory; 8 floats of 4 bytes hold four 2D vertices.
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
