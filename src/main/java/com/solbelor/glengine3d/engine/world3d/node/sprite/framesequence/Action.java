/*
 * A tag object that names an animation; the int id is stored, but matching uses the reference.
 */
package com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence;

/**
 * Names a frame sequence. Sequences are chosen by the Action object itself, not by its id.
 */
public class Action
{
	public final int id;

	public Action(int id)
	{
		this.id = id;
	}
}
