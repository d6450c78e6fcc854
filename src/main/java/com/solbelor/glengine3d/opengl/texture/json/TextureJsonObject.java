/*
 * Holds one frame's fields as read from an atlas JSON file. TextureManager turns name, x, y,
 * width, height and rotated into a region.
 */
package com.solbelor.glengine3d.opengl.texture.json;

/**
 * One atlas frame. x, y are pixels from the top-left of the atlas image; width, height are the
 * frame's unrotated size (a rotated frame occupies height x width pixels in the image).
 */
public class TextureJsonObject
{
	public String name;

	public int x;
	public int y;
	public int width;
	public int height;

	public boolean rotated;
	public boolean trimmed;

	public int offsetX;
	public int offsetY;
	public int realWidth;
	public int realHeight;
}
