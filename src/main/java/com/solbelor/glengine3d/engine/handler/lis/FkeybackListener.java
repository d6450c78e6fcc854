/*
 * A back-key callback that BaseNode2D.dispatchKeyBack asks in turn, topmost node first.
 */
package com.solbelor.glengine3d.engine.handler.lis;

/**
 * The back key. Returning true consumes it.
 */
public interface FkeybackListener
{
	boolean onKeyBack();
}
