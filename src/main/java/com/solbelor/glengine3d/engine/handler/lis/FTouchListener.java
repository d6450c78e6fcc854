/*
 * A raw touch callback that BaseNode2D.dispatchTouch checks for every action, whether down, move
 * or up.
 */
package com.solbelor.glengine3d.engine.handler.lis;

import com.solbelor.glengine3d.engine.touch.AbsTouchEvent;

/**
 * Every touch that reaches the node, inside it or not. Returning true stops the touch there.
 */
public interface FTouchListener
{
	boolean onTouchEvent(AbsTouchEvent event);
}
