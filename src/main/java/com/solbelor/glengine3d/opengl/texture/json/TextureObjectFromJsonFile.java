/*
 * The decoded contents of one atlas JSON file; list starts out as an empty list.
 */
package com.solbelor.glengine3d.opengl.texture.json;

import java.util.ArrayList;
import java.util.List;

/** One atlas JSON file: the atlas image name and its frames. */
public class TextureObjectFromJsonFile
{
	public String name;

	public List<TextureJsonObject> list = new ArrayList<TextureJsonObject>();
}
