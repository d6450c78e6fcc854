/*
 * A callback that BaseNode2D.dispatchTouch runs with the position of the down.
 */
package com.solbelor.glengine3d.engine.handler.lis;

/**
 * A down inside the node.
 */
public interface FDownListener
{
	void onDown(float x, float y);
}
