/*
 * Builds a pressable button from two pictures by wiring down, up and click listeners onto one
 * sprite.
 */
package com.solbelor.glengine3d.engine.ui;

import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.opengl.texture.TextureRegion;

public class UI
{
	/**
	 * A sprite showing the up picture, and the down picture while pressed.
	 */
	public static Sprite2D createButton(final TextureRegion down, final TextureRegion up,
			FClickListener listener)
	{
		final Sprite2D button = new Sprite2D(up);
		button.registeDownListener((x, y) -> button.setTextureRegion(down));
		// Up listeners run on every release of a taken down, even one outside the button, so the
		// up picture always comes back.
		button.registeUpListener((x, y) -> button.setTextureRegion(up));
		button.registeClickListener(listener);
		return button;
	}
}
