package com.solbelor.glengine3d.engine.scene;

import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;

/**
 * The root of one node tree, at the design space's origin.
 */
public class Scene2D extends GameNode2D
{
}
