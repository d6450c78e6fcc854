/*
 * A callback from AnimitedSprite2D.animate when a sequence wraps to its start.
 */
package com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence;

public interface FrameSequenceListener
{
	/**
	 * The sequence has shown its last picture and starts over.
	 */
	void notifySequenceEnd();
}
