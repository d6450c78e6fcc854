/*
 * Creates TextureRegions through one shared instance, giving other packages a way to reach the
 * package-private TextureRegion constructor.
 */
package com.solbelor.glengine3d.opengl.texture;

public class TextureRegionManager
{
	private static final TextureRegionManager _instance = new TextureRegionManager();

	public static TextureRegionManager getInstance()
	{
		return _instance;
	}

	/** x, y, w, h: the area in bitmap pixels, y from the top of the bitmap. */
	public TextureRegion createTextureRegion(Texture texture, float x, float y, float w, float h)
	{
		// Same as the rotated form with rotated set to false: the area is drawn w wide and h high.
		return new TextureRegion(texture, x, y, w, h, false);
	}

	/**
	 * rotated: the area holds the picture turned 90 degrees clockwise (TexturePacker), so it is
	 * shown h wide and w high.
	 */
	public TextureRegion createTextureRegion(Texture texture, float x, float y, float w, float h,
			boolean rotated)
	{
		return new TextureRegion(texture, x, y, w, h, rotated);
	}
}
