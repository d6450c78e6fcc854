/*
 * Keeps a fixed pool of dart nodes, each holding one central sprite and several fading trailing
 * copies, split between an in-flight list and a hidden free list. showNewDart takes a dart from
 * the free list, or recycles the oldest in-flight one when none is free, and places it just right
 * of the ninja. A per-frame handler registered in the constructor checks in-flight darts against
 * ground elements, returns those past the cutoff to the free list, then advances the rest.
 * clearOnRestart hides every in-flight dart at once.
 */
package com.solbelor.ninjarush.game.weapon;

import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.resources.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class DartManager {
    /**
     * Pool size and shadow count are read only in the constructor, so changing them later does not
     * resize darts that already exist.
     */
    public static int MAX_DART_COUNT = 20;
    public static int SHADOW_COUNT   = 4;

    /**
     * DART_SPEED is read on every frame and OFFSET on every spawn, so changes to them take effect
     * at once.
     */
    public static int DART_SPEED    = 28;
    public static int OFFSET        = 2;
    public static int SHADOW_OFFSET = 15;
    public static int DART_TAG      = 1;

    /**
     * In-flight darts are kept in spawn order: new ones are appended, so index 0 is the oldest and
     * is the one reused when the free list is empty.
     */
    private List<GameNode2D> _visibleDart;
    private List<GameNode2D> _inVisibleDart;

    private GameNode2D dartManager;

    public DartManager(GameNode2D gameNode) {
        this._visibleDart = new ArrayList<GameNode2D>();
        this._inVisibleDart = new ArrayList<GameNode2D>();
        dartManager = gameNode.createNode();

        for (int i = 0; i < MAX_DART_COUNT; ++i) {
            GameNode2D dart = dartManager.createNode();
            Sprite2D centralDart = new Sprite2D(ResourceManager.textureMap.get("weapon"));

            // The central sprite carries DART_TAG so the collision check can fetch it by tag,
            // which leaves the shadow sprites out of the hit test.
            dart.addChild(centralDart, DART_TAG);
            for (int j = 0; j < SHADOW_COUNT; ++j) {
                Sprite2D shadowDart = new Sprite2D(ResourceManager.textureMap.get("weapon"));

                // Shadow j gets alpha (4 - j) * 0.08 and sits 15 * j to the left, so j = 0 gives
                // 0.32 at 0 and j = 3 gives 0.08 at -45, and the trail fades with distance.
                shadowDart.setRGBA(1, 1, 1, (SHADOW_COUNT - j) * 0.08f);
                dart.addChild(shadowDart);
                shadowDart.move(-SHADOW_OFFSET * j, 0);
            }
            dart.setVisible(false);
            _inVisibleDart.add(dart);
            dartManager.addChild(dart);
            dart.scale(1.5f);
        }

        gameNode.addChild(dartManager);
        dartManager.registeUpdate(new IUpdateHandler() {
                                     @Override
                                     public void onUpdate() {
                                         // The order is collision, cleaning, then movement, so a
                                         // dart moved past the cutoff is still checked for
                                         // collisions once more on the next frame before it is
                                         // hidden.
                                         if (_visibleDart.size() != 0) {
                                             dartKillCheck();
                                         }
                                         dartClean();
                                         moveDart();
                                     }
                                  });
    }

    /**
     * Afterwards every dart is hidden in the free list, so the whole pool of MAX_DART_COUNT is
     * available again.
     */
    public void clearOnRestart() {
        while (_visibleDart.size() != 0) {
            GameNode2D tmpSprite2d = _visibleDart.remove(0);

            tmpSprite2d.setVisible(false);
            _inVisibleDart.add(tmpSprite2d);
        }
    }

    private void dartKillCheck() {
        for (int i = 0; i < _visibleDart.size(); ++i) {
            GameNode2D dart = _visibleDart.get(i);

            Game.environment.ground.checkGroundElementsCollision(dart.childByTag(DART_TAG), false);
        }
    }

    public void moveDart() {
        for (int i = 0; i < _visibleDart.size(); ++i) {
            // Each dart moves by DART_SPEED plus the environment's x speed every frame; with an
            // environment speed of 5 that is 33 units.
            _visibleDart.get(i).move(DART_SPEED + Game.environment.getEnvironmentXSpeed(), 0);
        }
    }

    public void showNewDart(float dartY) {
        GameNode2D dart;

        if (_inVisibleDart.size() != 0) {
            dart = _inVisibleDart.remove(0);
        } else {
            // With no free dart, the oldest in-flight one is taken off the front and reused, so at
            // most MAX_DART_COUNT darts are ever shown.
            dart = _visibleDart.remove(0);
        }
        dart.moveTo(Game.ninja.sprite.right() + OFFSET, dartY);
        dart.setVisible(true);
        _visibleDart.add(dart);
    }

    private void dartClean() {
        // The index advances only when nothing is removed, because remove(i) shifts the next dart
        // down into slot i.
        for (int i = 0; i < _visibleDart.size();) {
            GameNode2D dart = _visibleDart.get(i);

            // darts past the right edge of the screen go back to the pool
            if (dart.left() > 854.0f) {
                dart.setVisible(false);
                _inVisibleDart.add(dart);
                _visibleDart.remove(i);
            } else {
                i++;
            }
        }
    }
}
