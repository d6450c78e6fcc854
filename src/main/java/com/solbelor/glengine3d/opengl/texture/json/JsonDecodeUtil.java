/*
 * Turns a texture-atlas JSON asset into a TextureObjectFromJsonFile. The asset is read into one
 * string, meta.image becomes the object's name, and each entry under frames is parsed by
 * getTextJsonObject and added to its list. Any missing key or wrong type makes the JSON calls
 * throw, so one bad frame fails the whole load.
 */
package com.solbelor.glengine3d.opengl.texture.json;

import android.content.Context;

import com.solbelor.glengine3d.BuildOpition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDecodeUtil
{
	public static TextureObjectFromJsonFile getObjectFromJson(
			Context context, String filename) throws IOException, JSONException
	{
		InputStream in = context.getAssets().open(filename);

		BufferedReader br = new BufferedReader(new InputStreamReader(in));

		StringBuffer buffer = new StringBuffer();

		while (true)
		{
			String line = br.readLine();

			if (line == null)
			{
				break;
			}

			// readLine drops line terminators, so lines are joined directly; JSON needs no
			// whitespace between tokens.
			buffer.append(line);
		}

		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
		if (br != null)
		{
			try
			{
				br.close();
			}
			catch (Exception e)
			{
			}
		}

		String jsonString = buffer.toString();

		TextureObjectFromJsonFile textObject = new TextureObjectFromJsonFile();

		JSONObject json = new JSONObject(jsonString);

		textObject.name = json.getJSONObject("meta").getString("image");

		JSONObject frames = json.getJSONObject("frames");

		Iterator<String> key = frames.keys();

		int end = 0;
		while (key.hasNext())
		{			
			String name = key.next();
			TextureJsonObject obj = getTextJsonObject(frames
					.getJSONObject(name));
			if (obj != null)
			{
				// The frame key is cut before the first occurrence of the first matching
				// extension, tried as .png, then .jpg, then .gif: "run_01.png" gives "run_01", and
				// a key with none of them is kept whole.
				if(name.contains(".png")){
		    		end = name.indexOf(".png");
		    		obj.name = name.substring(0, end);
				}else if(name.contains(".jpg")){
		    		end = name.indexOf(".jpg");
		    		obj.name = name.substring(0, end);
				}else if(name.contains(".gif")){
		    		end = name.indexOf(".gif");
		    		obj.name = name.substring(0, end);
				}else{
					obj.name = name;
				}
				
				textObject.list.add(obj);
			}
		}

		return textObject;
	}

	private static TextureJsonObject getTextJsonObject(JSONObject json)
			throws JSONException
	{
		JSONObject js = json.getJSONObject("frame");

		TextureJsonObject tjo = new TextureJsonObject();

		tjo.x = js.getInt("x");
		tjo.y = js.getInt("y");
		tjo.width = js.getInt("w");
		tjo.height = js.getInt("h");

		// rotated and trimmed sit on the frame entry itself, beside the inner frame rectangle.
		tjo.rotated = json.getBoolean("rotated");

		tjo.trimmed = json.getBoolean("trimmed");

		if (tjo.trimmed && BuildOpition.isAllowTrim)
		{
			js = json.getJSONObject("spriteSourceSize");

			tjo.offsetX = js.getInt("x");
			tjo.offsetY = js.getInt("y");

			js = json.getJSONObject("sourceSize");

			tjo.realWidth = js.getInt("w");
			tjo.realHeight = js.getInt("h");

		}
		else
		{
			// With trimming disabled the frame is treated as untrimmed: zero offset, and a real
			// size equal to the packed size.
			tjo.trimmed = false;

			tjo.offsetX = 0;
			tjo.offsetY = 0;

			tjo.realWidth = tjo.width;
			tjo.realHeight = tjo.height;
		}
		return tjo;
	}
}
