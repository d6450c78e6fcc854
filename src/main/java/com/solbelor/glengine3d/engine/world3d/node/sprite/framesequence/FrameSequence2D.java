/*
 * Pairs an ordered frame array with the Action that selects it, plus an optional listener that
 * AnimitedSprite2D calls each time playback wraps to the first frame.
 */
package com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence;

import com.solbelor.glengine3d.opengl.texture.TextureRegion;

public class FrameSequence2D
{
	public final TextureRegion[] frames;

	public final Action action;

	public FrameSequenceListener endLis;

	public FrameSequence2D(TextureRegion[] frames, Action action)
	{
		this.frames = frames;
		this.action = action;
	}

	public void setFrameSequenceEndLis(FrameSequenceListener listener)
	{
		endLis = listener;
	}
}
