/*
 * Shows an achievement banner, a doubled cup icon beside the achievement title, that rises from
 * below the screen, reverses and sinks back out, then hides itself. display sets the title, resets
 * the position and starts the upward motion. The update handler registered once in the constructor
 * drives the reversal and the hiding.
 */
package com.solbelor.ninjarush.game.ui;

import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.ninjarush.achievement.Achievement;
import com.solbelor.ninjarush.resources.ResourceManager;

public class Notice
{
    private GameNode2D _noticeSprite2d;
    private NativeTextSprite _titleSprite;

    public Notice(GameNode2D gameNode2D)
    {
        _noticeSprite2d = gameNode2D.createNode();

        Sprite2D cup = _noticeSprite2d.createSprite(ResourceManager.textureMap
                .get("small_cup"));
        // Cup and title are positioned relative to the banner node: the cup 30 left and 30 up, the
        // title 30 right.
        cup.scaleSelf(2f);
        cup.move(-30, 30);

        _titleSprite = new NativeTextSprite(ResourceManager.font);
        _noticeSprite2d.addChild(_titleSprite);
        _titleSprite.move(30, 0);

        // Parked below view at (300, -30) and hidden until display is called.
        _noticeSprite2d.moveTo(300, -30);
        _noticeSprite2d.setVisible(false);

        // slide up into view, then back down and hide once off screen
        _noticeSprite2d.registeUpdate(new IUpdateHandler()
        {
            @Override
            public void onUpdate()
            {
                if (_noticeSprite2d.isVisible())
                {
                    // Rising from y = -30 with velocity 2, the banner reverses once it passes 40;
                    // the Vy check makes the lower bound hide it only on the way back down.
                    if (_noticeSprite2d.centerY() > 40)
                    {
                        _noticeSprite2d.setV(0, -2);
                    }
                    else if (_noticeSprite2d.centerY() < -60
                            && _noticeSprite2d.getVy() == -2)
                    {
                        _noticeSprite2d.setV(0, 0);
                        _noticeSprite2d.setVisible(false);
                    }
                }
            }
        });
    }

    public void display(Achievement achievement)
    {
        _titleSprite.setText(achievement.title);

        _noticeSprite2d.setVisible(true);
        _noticeSprite2d.setV(0, 2);
        // Calling display again mid-animation restarts the banner from (300, -30) moving up.
        _noticeSprite2d.moveTo(300, -30);
    }

}
