/*
 * Classifies sprite-versus-ground contact from node centers and sizes, and gives buttons a shared
 * press effect.
 */
package com.solbelor.ninjarush.utils;

import com.solbelor.glengine3d.engine.handler.lis.FDownListener;
import com.solbelor.glengine3d.engine.handler.lis.FUpListener;
import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.ninjarush.resources.ResourceManager;

public class Utils {
	public static final float EPS = 0.0001f;
	public static final float SPACE = 10f;
	public static final int COLLISION_NONE = 1;
	public static final int COLLISION_VER = 2;
	public static final int COLLISION_HOR = 3;
	public static final int COLLISION_UP = 4;

	/**
	 * Gaps beyond the half-size sums (width gets offset slack) mean NONE; a vertical gap within
	 * offset of touching means a top or bottom hit, e.g. heights 20 and 40, offset 5: gap 27 ≥
	 * 24.9999 gives VER or UP. Deeper overlap is HOR, unless a left-side sprite's left edge is
	 * inside the ground's or a right-side sprite has considerRightPart false.
	 */
	public static
    final int collisionJudge(
			BaseNode2D sprite,
			BaseNode2D ground,
			float offset,
			boolean considerRightPart) {
		final float width = sprite.width();
		final float height = sprite.height();
		final float disty = Math.abs(sprite.centerY() - ground.centerY());
		final float distx = Math.abs(sprite.centerX() - ground.centerX());
		if (disty > (height / 2.0f + ground.height() / 2.0f + EPS)
				|| distx > (width / 2.0f + ground.width() / 2.0f + EPS + offset)) {
			return COLLISION_NONE;
		} else if (disty >= (height / 2.0f + ground.height() / 2.0f - offset
				- EPS)) {
			return sprite.centerY() > ground.centerY() ? COLLISION_VER
					: COLLISION_UP;
		} else {
			if (sprite.centerX() < ground.centerX()) {
				return sprite.left() > (ground.left() - EPS) ? COLLISION_VER
						: COLLISION_HOR;
			} else {
				return !considerRightPart ? COLLISION_VER : COLLISION_HOR;
			}
		}
	}

	/**
	 * Down scales the button by 1.2 and plays the sword sound; up divides by 1.2, so unpaired
	 * events leave the button scaled.
	 */
	public static void registerCommonListeners(final BaseNode2D button) {
		button.registeDownListener(new FDownListener() {

			public void onDown(float x, float y) {
				button.scale(1.2f);
				ResourceManager.soundsMap.get("sword").play();
			}
		});

		button.registeUpListener(new FUpListener() {

			public void onUp(float x, float y) {
				button.scale(1 / 1.2f);
			}
		});

	}

}
