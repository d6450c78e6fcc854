/*
 * A callback that BaseNode2D.release runs before any click listener of the same node.
 */
package com.solbelor.glengine3d.engine.handler.lis;

/**
 * The up of a pointer whose down the node took, wherever it is.
 */
public interface FUpListener
{
	void onUp(float x, float y);
}
