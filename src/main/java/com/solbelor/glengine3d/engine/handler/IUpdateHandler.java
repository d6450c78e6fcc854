/*
 * A per-frame callback that BaseNode2D.update runs before motion and animation.
 */
package com.solbelor.glengine3d.engine.handler;

/**
 * Runs once a frame while its node is visible and not paused.
 */
public interface IUpdateHandler
{
	void onUpdate();
}
