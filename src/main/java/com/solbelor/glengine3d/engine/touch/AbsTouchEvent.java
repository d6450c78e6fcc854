/*
 * An immutable touch record holding an action, a pointer id and a design-space position;
 * SceneManager hands it on to nodes and their listeners.
 */
package com.solbelor.glengine3d.engine.touch;

/**
 * A touch in design coordinates (854 x 480, origin bottom-left, y up).
 */
public class AbsTouchEvent
{
	/**
	 * Action codes; the dispatch code and ListView test only these three.
	 */
	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;

	private final int _action;
	private final int _pointerId;
	private final float _x, _y;

	public AbsTouchEvent(int action, int pointerId, float x, float y)
	{
		_action = action;
		_pointerId = pointerId;
		_x = x;
		_y = y;
	}

	public int getAction()
	{
		return _action;
	}

	public int getPointerId()
	{
		return _pointerId;
	}

	public float getX()
	{
		return _x;
	}

	public float getY()
	{
		return _y;
	}
}
