/*
 * Shows a loading screen: a background sprite and the localized "Loading" text on its own node in
 * the given scene. The constructor builds and places everything, and removeLoadingPage detaches
 * the node once loading ends.
 */
package com.solbelor.ninjarush.game;

import android.content.Context;

import com.solbelor.glengine3d.engine.scene.Scene2D;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.telbevia.game.ninjarushpk.R;

public class LoadingPage {
	private GameNode2D _loadingNode;
	private NativeTextSprite _loadingText;

	public LoadingPage(Scene2D scene, Context ctx) {
		_loadingNode = scene.createNode();

		// Drawn from ResourceManager.menuBg, so resources must be loaded before this page is
		// built.
		Sprite2D bg = _loadingNode.createSprite(ResourceManager.menuBg, 2, 2,
				845, 480);

		_loadingText = new NativeTextSprite(ResourceManager.font, 12);
		_loadingText.setText(ctx.getString(R.string.Loading));
		_loadingNode.addChild(_loadingText);

		_loadingText.move(10, 10);
		bg.moveTo(427, 240);
	}

	/**
	 * Removes the node along with its background and text, so this instance shows nothing
	 * afterwards.
	 */
	public void removeLoadingPage() {
		_loadingNode.removeSelf();
	}
}
