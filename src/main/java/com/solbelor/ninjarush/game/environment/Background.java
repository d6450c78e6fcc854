/*
 * Builds two background sprites side by side under a child of the environment node and, on every
 * frame, scrolls them left by the environment's speed, moving whichever one has left the screen to
 * the right edge of the other so the strip repeats. The same frame handler turns the speed into
 * run meters in GameData and then asks the game UI to redraw the distance, so stopping the
 * environment halts both scrolling and distance.
 */
package com.solbelor.ninjarush.game.environment;

import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.resources.ResourceManager;

import java.util.Random;

public class Background {
    public GameNode2D backgroundManager;

    public Background(GameNode2D enviromentNode) {
        backgroundManager = enviromentNode.createNode();

        final Sprite2D[] bgs = new Sprite2D[2];
        for (int i = 0; i < 2; ++i) {

            bgs[i] = backgroundManager.createSprite(
                    i == 0 ? ResourceManager.bg1 : ResourceManager.bg2, 2, 1, 852, 959);
        }
        bgs[0].moveBLTo(0, 0);
        // The second sprite starts at x 852, right where the first one ends.
        bgs[1].moveBLTo(852, 0);
        final Random random = new Random();
        backgroundManager.registeUpdate(new IUpdateHandler() {
            public void onUpdate() {
                updateBg(bgs);
                // Speed is negative, so dividing by -10 gives 1, 2 or 3 meters per frame at
                // normal, boosted and dart speed, and 0 while stopped. Tutorial mode adds nothing to
                // the total.
                int delta = Game.environment.getEnvironmentXSpeed() / -10;
                if (GameData.GameMode != GameData.TUTORIAL_MODE)
                    GameData.totalRunMeter += delta;
                if (GameData.GameMode == GameData.PK_GAME_MODE) {
                    // A step in [1, 2) rounds to 1 or 2, 1.5 meters a frame on average.
                    GameData.m_pkUserCurrentMeter += Math.round(1 + random.nextFloat());
                }

                Game.gamingUi.updateDistance();
            }
        });

    }

    public static float scoreCnt = 0;

    private void updateBg(Sprite2D[] bgs) {
        for (int i = 0; i < 2; ++i) {
            bgs[i].move(Game.environment.getSpeed(), 0);
        }
        for (int i = 0; i < 2; ++i) {
            // A sprite wraps only once its right edge is past 0, and it is placed one unit into
            // the other's right edge; at speed -10, sprite 0's right edge reaches -8 after 86
            // frames, when sprite 1's right edge is 844, so sprite 0 moves to left 843.
            if (bgs[i].right() < 0) {
                int nextBgIdx = (i + 1) % 2;
                float bottom = bgs[nextBgIdx].bottom();
                float right = bgs[nextBgIdx].right();
                bgs[i].moveBLTo(right - 1, bottom);
                
            }
        }
    }
}
