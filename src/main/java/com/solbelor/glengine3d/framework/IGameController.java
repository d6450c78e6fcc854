package com.solbelor.glengine3d.framework;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's side of the frame loop (see ReplicaView).
 */
public interface IGameController
{
	/**
	 * First frame, with the GL context: what the loading page needs.
	 */
	void shortload(GL10 gl);

	/**
	 * First frame, after shortload: build the loading page.
	 */
	void shortLoadComplete();

	/**
	 * Second frame: load the rest.
	 */
	void loadResources();

	/**
	 * Second frame, after loadResources: build the game.
	 */
	void concreatInit();
}
