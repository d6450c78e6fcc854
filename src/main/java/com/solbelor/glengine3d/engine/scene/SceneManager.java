/*
 * Owns the ordered scenes and drives them every frame: update first, then draw after clearing to
 * the background colour, and also touch and back-key dispatch. The map's insertion order is the
 * draw order. For touches it keeps, for each pointer id, a list of the nodes that took the down.
 * Dispatch fills that list, and release is delivered to those nodes when the matching up arrives.
 */
package com.solbelor.glengine3d.engine.scene;

import com.solbelor.glengine3d.engine.touch.AbsTouchEvent;
import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The scenes by tag. Later scenes draw on top and get touches and the back key first.
 */
public class SceneManager
{
	private static final SceneManager INSTANCE = new SceneManager();

	private final LinkedHashMap<String, Scene2D> _scenes = new LinkedHashMap<String, Scene2D>();

	// per pointer, the nodes that took its down and get its up
	private final HashMap<Integer, List<BaseNode2D>> _pressed = new HashMap<Integer, List<BaseNode2D>>();

	/**
	 * Only _a is given a value, so the default clear colour is opaque black.
	 */
	private float _r, _g, _b, _a = 1;

	public static SceneManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * A new scene; it replaces one with the same tag.
	 */
	public Scene2D createScene2D(String tag)
	{
		Scene2D scene = new Scene2D();
		// Putting an existing tag keeps that tag's old place in the LinkedHashMap order, so the
		// replacement draws where the old scene did.
		_scenes.put(tag, scene);
		return scene;
	}

	public Scene2D getScene(String tag)
	{
		return _scenes.get(tag);
	}

	public void setBackgroundColor(float r, float g, float b, float a)
	{
		_r = r;
		_g = g;
		_b = b;
		_a = a;
	}

	/**
	 * Forgets every scene, so a new game activity starts from none, as a new process would.
	 */
	public void clear()
	{
		_scenes.clear();
		_pressed.clear();
	}

	private Scene2D[] scenes()
	{
		// A snapshot array, so a scene created or cleared inside a callback does not disturb the
		// loop.
		return _scenes.values().toArray(new Scene2D[0]);
	}

	public void update()
	{
		for (Scene2D scene : scenes())
		{
			scene.update();
		}
	}

	public void draw(GL10 gl)
	{
		gl.glClearColor(_r, _g, _b, _a);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Each frame starts from the identity matrix, so node transforms push and pop from a clean
		// base.
		gl.glLoadIdentity();
		for (Scene2D scene : scenes())
		{
			scene.draw(gl);
		}
	}

	/**
	 * Goes down the scenes topmost first; an up then reaches the nodes that took its down.
	 */
	public void dispatchTouch(AbsTouchEvent e)
	{
		if (e.getAction() == AbsTouchEvent.DOWN)
		{
			// A down starts a fresh pressed list and drops any list left over for that pointer id.
			_pressed.put(e.getPointerId(), new ArrayList<BaseNode2D>());
		}
		// This is null for a move or up whose down was never seen; BaseNode2D reads the list only
		// on a down.
		List<BaseNode2D> pressed = _pressed.get(e.getPointerId());
		Scene2D[] scenes = scenes();
		for (int i = scenes.length - 1; i >= 0; i--)
		{
			if (scenes[i].dispatchTouch(e, pressed))
			{
				break;
			}
		}
		// Release comes after the scenes have seen the up, so up and click listeners run after
		// every touch listener.
		if (e.getAction() == AbsTouchEvent.UP && pressed != null)
		{
			_pressed.remove(e.getPointerId());
			for (BaseNode2D node : pressed)
			{
				node.release(e);
			}
		}
	}

	public void dispatchKeyBack()
	{
		Scene2D[] scenes = scenes();
		for (int i = scenes.length - 1; i >= 0; i--)
		{
			if (scenes[i].dispatchKeyBack())
			{
				return;
			}
		}
	}
}
