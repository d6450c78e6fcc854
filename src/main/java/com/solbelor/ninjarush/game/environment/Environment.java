/*
 * Holds the node that carries the background and ground, and keeps the horizontal scroll speed in
 * a static field shared by every instance; the speed is one of three negative constants, or 0 when
 * stopped. Changing the speed also drives the wind music: boosted speeds play it, while normal
 * speed, stop and restart pause it. stop() saves both speeds for resume(), and vertical motion is
 * set directly as the node's velocity.
 */
package com.solbelor.ninjarush.game.environment;

import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.resources.ResourceManager;

public class Environment {
    private static int BGSpeed;

    public static final int NORMAL_SPEED = -10;
    public static final int ACC_SPEED = -20;
    public static final int MORE_ACC_SPEED = -30;

    public Background background;
    public GroundManager ground;

    private int lastSpeed = NORMAL_SPEED;
    private float lastYSpeed = 0f;

    public Environment(GameNode2D gameNode) {
        enviromentNode = gameNode.createNode();
        background = new Background(enviromentNode);
        ground = new GroundManager(enviromentNode);
        goinNormalSpeed();
    }

    /**
     * True when the centre is at or below 0 and adding the vertical velocity would reach 0: a
     * centre of -3 with vy 5 gives true, with vy 2 gives false.
     */
    public boolean nearZero() {
        float nowpos = enviromentNode.centerY();
        if ((nowpos) + enviromentNode.getVy() >= 0
                && (nowpos) <= 0)
            return true;
        else
            return false;
    }
    

    /*
     * environment node: background, ground
     */
    public GameNode2D enviromentNode;

    public void set_ySpeed(float ySpeed) {
        enviromentNode.setV(0, ySpeed);
    }

    public void toDartAcclerate() {

        BGSpeed = MORE_ACC_SPEED;
        ResourceManager.musicsMap.get("wind").play();
    }

    public float getOffset() {
        return enviromentNode.centerY();
    }

    /**
     * Tests the node's horizontal centre position, not the scroll speed.
     */
    public boolean isMoving() {
        if (enviromentNode.centerX() != 0)
            return true;

        return false;
    }

    public void acclerate() {
        BGSpeed = ACC_SPEED;
        ResourceManager.musicsMap.get("wind").play();
    }

    public void goinNormalSpeed() {
        BGSpeed = NORMAL_SPEED;
        ResourceManager.musicsMap.get("wind").pause();
    }

    public void resume() {
        // Restores the values saved by stop(); the wind plays only when the restored speed is
        // boosted.
        BGSpeed = lastSpeed;
        set_ySpeed(lastYSpeed);
        if (BGSpeed != NORMAL_SPEED)
            ResourceManager.musicsMap.get("wind").play();
    }

    /**
     * Pauses the wind first, saves both speeds for resume() unless already stopped, then zeroes
     * both axes.
     */
    public void stop() {
        ResourceManager.musicsMap.get("wind").pause();

        if (!isStop()) {
            lastSpeed = BGSpeed;
            lastYSpeed = enviromentNode.getVy();
        }
        BGSpeed = 0;
        enviromentNode.setV(0, 0);
    }

    public void resumeYSteady() {
        Game.environment.set_ySpeed(0);
    }

    public int getEnvironmentXSpeed() {
        return BGSpeed;
    }

    public void clearBackgroundOnRestart() {
        ResourceManager.musicsMap.get("wind").pause();

        // Resetting lastSpeed makes a later resume() without a stop() come back at normal speed.
        lastSpeed = NORMAL_SPEED;
        BGSpeed = NORMAL_SPEED;
        enviromentNode.moveBLTo(0, 0);
        enviromentNode.setV(0, 0);
    }

    public float getSpeed() {
        return BGSpeed;
    }

    public void setSpeed(int speed) {
        BGSpeed = speed;
    }

    public boolean isStop() {
        return getSpeed() == 0;
    }

    public boolean isNormal() {
        return (BGSpeed == NORMAL_SPEED);
    }

    public boolean isNotNormal() {
        // True for any non-zero speed other than normal, so both boosts count.
        return (BGSpeed != NORMAL_SPEED) && (BGSpeed != 0);
    }

}
