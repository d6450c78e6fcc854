/*
 * A callback that BaseNode2D.release runs with the position of the up.
 */
package com.solbelor.glengine3d.engine.handler.lis;

/**
 * A down and its up both inside the node.
 */
public interface FClickListener
{
	void onClick(float x, float y);
}
