/*
 * A plain container whose factory methods build sprites, animated sprites or empty nodes and
 * attach each as a child in one call. The new child therefore draws above the existing ones, and
 * it starts at local (0, 0), on this node's anchor.
 */
package com.solbelor.glengine3d.engine.world3d.node;

import com.solbelor.glengine3d.engine.world3d.node.sprite.AnimitedSprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.FrameSequence2D;
import com.solbelor.glengine3d.opengl.texture.Texture;
import com.solbelor.glengine3d.opengl.texture.TextureRegion;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;

/**
 * A container, anchored at its centre. Its box comes from setSize; without one it is its anchor.
 * The create methods make a node and add it as a child.
 */
public class GameNode2D extends BaseNode2D
{
	public GameNode2D createNode()
	{
		GameNode2D node = new GameNode2D();
		addChild(node);
		return node;
	}

	public Sprite2D createSprite(TextureRegion region)
	{
		Sprite2D sprite = new Sprite2D(region);
		addChild(sprite);
		return sprite;
	}

	/**
	 * A sprite showing the w x h area of the texture whose top-left is (x, y) in the bitmap.
	 */
	public Sprite2D createSprite(Texture texture, float x, float y, float w, float h)
	{
		// Goes through the shared TextureRegionManager to turn the bitmap area into a region
		// first.
		return createSprite(TextureRegionManager.getInstance().createTextureRegion(texture, x, y, w, h));
	}

	public AnimitedSprite2D createAnimitedSprite(FrameSequence2D[] sequences)
	{
		// The sprite starts on the first frame of the first sequence, so the array and that
		// sequence must not be empty.
		AnimitedSprite2D sprite = new AnimitedSprite2D(sequences);
		addChild(sprite);
		return sprite;
	}
}
