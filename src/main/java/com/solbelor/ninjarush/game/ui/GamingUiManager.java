/*
 * Builds the in-run HUD: the player's and opponent's avatars and distance texts, blood icons for
 * lives, dart icons, a dart button, and a pause overlay with resume, exit and sound buttons. The
 * per-frame handler in Background calls updateDistance. The pause and resume buttons flip
 * GameGlobalControl.status and pause or resume the game node and all audio, and deleteBlood ends
 * the game when the last life is lost. The restart methods refill three blood icons and show or
 * hide the opponent widgets for normal or PK runs. Field initializers read ResourceManager's fonts
 * and textures, so those must be loaded before construction.
 */
package com.solbelor.ninjarush.game.ui;

import billingSDK.billingDemo.SmsPayFactory;

import com.solbelor.glengine3d.engine.audio.AudioCenter;
import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.ui.UI;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.constants.AppConstants;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.game.TutorialMode;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.Utils;

import java.util.ArrayList;

public class GamingUiManager {
	/**
	 * True while all music and sound are muted; the sound button flips it and mute() sets it.
	 */
	private boolean _slient = false;
	/**
	 * Icons sit left to right in list order; removal always takes the last, rightmost one.
	 */
	private ArrayList<Sprite2D> _bloodList = new ArrayList<Sprite2D>();
	private ArrayList<Sprite2D> _dartList = new ArrayList<Sprite2D>();
	public GameNode2D gameUiManager;

	private NativeTextSprite _distanceSprite = new NativeTextSprite(
			ResourceManager.font);

	private NativeTextSprite _pauseDistanceSprite = new NativeTextSprite(
			ResourceManager.font);

	public Sprite2D _dartButton1;

	private NativeTextSprite m_pkUserDistanceSprite = new NativeTextSprite(ResourceManager.font);
	private Sprite2D m_pkAvatar = new Sprite2D(ResourceManager.textureMap.get("ui_pk_blue"));
	private Sprite2D m_myAvatar = new Sprite2D(ResourceManager.textureMap.get("ui_pk_red"));
	private NativeTextSprite m_pkUserIDText = new NativeTextSprite(ResourceManager.font2);
	
	private GameNode2D awardStatusNode;

	public GamingUiManager(GameNode2D node) {
		gameUiManager = node.createNode();
		awardStatusNode = gameUiManager.createNode();
        awardStatusNode.addChild(m_myAvatar);
        m_myAvatar.setScaleSelf(0.6f);
        m_myAvatar.moveTo(m_myAvatar.width()*0.5f*0.7f, 480 - m_myAvatar.height()*0.5f*0.7f);
        
		_distanceSprite.setText("0M");
        awardStatusNode.addChild(_distanceSprite);
        _distanceSprite.moveTo(m_myAvatar.right(), 390);
        
		m_pkUserDistanceSprite.setText("0M");
        awardStatusNode.addChild(m_pkUserDistanceSprite);
        // The opponent's distance sits near the right side at the player's distance height;
        // updateDistance later right-aligns it against the opponent avatar.
        m_pkUserDistanceSprite.moveTo(854 - m_pkUserDistanceSprite.getTextWidth()*3, _distanceSprite.centerY());
        awardStatusNode.addChild(m_pkUserIDText);
        m_pkUserIDText.moveTo(m_pkUserDistanceSprite.centerX(), m_pkUserDistanceSprite.centerY() + m_pkUserDistanceSprite.getTextHeight()-10);
        awardStatusNode.addChild(m_pkAvatar);
        m_pkAvatar.setScaleSelf(0.6f);
        m_pkAvatar.moveTo(854 - m_pkAvatar.width()*0.5f *0.7f, m_myAvatar.centerY());
        
        _dartButton1 = UI.
        		createButton(ResourceManager.textureMap.get("dart_btdown"),
    			ResourceManager.textureMap.get("dart_btup"),
    			new FClickListener() {
    				@Override
    				public void onClick(float x, float y) {
    					onDartButton();
    				}
    			});
        _dartButton1.scaleSelf(1.5f);
        _dartButton1.setVisible(true);

		// voice button
		_volumeControlButton = new Sprite2D(ResourceManager.textureMap
				.get("voice1"));
		_volumeControlButton
				.registeClickListener(new FClickListener() {
					@Override
					public void onClick(float x, float y) {
						// Does the same as mute(!_slient): voice2 is the muted texture and voice1
						// the sounding one, and the flag flips after the texture changes.
						if (!_slient) {
							AudioCenter.getInstance().muteALlMusic();
							AudioCenter.getInstance().muteAllSound();
							_volumeControlButton
									.setTextureRegion(ResourceManager.textureMap
											.get("voice2"));
						} else {
							AudioCenter.getInstance().unMuteAllMusic();
							AudioCenter.getInstance().unMuteAllSound();
							_volumeControlButton
									.setTextureRegion(ResourceManager.textureMap
											.get("voice1"));
						}
						_slient = !_slient;
					}
				});
		// pause button
		_pauseButton = new Sprite2D(ResourceManager.textureMap.get("pausebt"));

		// These buttons are children of gameUiManager, not awardStatusNode, so hideAwards leaves
		// them shown.
		gameUiManager.addChild(_pauseButton);
		gameUiManager.addChild(_dartButton1);
		_dartButton1.moveTo(600, 100);

		_pauseButton.moveTo(100, 50);

		_pauseScreen = gameUiManager.createNode();

		_pauseScreen.addChild(_pauseDistanceSprite);
		_pauseDistanceSprite.reMoveTo(30, 110);

		_pauseScreen.moveTo(477, 240);

		_pauseScreen.setSize(954, 480);

		_pauseScreen.setIntercept(true);

		// resume button

		_pauseResumeButton = new Sprite2D(
				ResourceManager.textureMap.get("resume1"));
		// exit push button

		_pauseExitButton = new Sprite2D(ResourceManager.textureMap.get("quit1"));
		_pauseBgScreen = new Sprite2D(
				ResourceManager.textureMap.get("pausepanel"));
		// add items to the pause screen
		_pauseScreen.addChild(_pauseBgScreen);
		_pauseScreen.addChild(_pauseResumeButton);
		_pauseScreen.addChild(_pauseExitButton);
		_pauseScreen.addChild(_volumeControlButton);

		// adjust location
		_pauseResumeButton.reMoveTo(0, -130);

		_pauseExitButton.reMoveTo(0, -30);

		_volumeControlButton.reMoveTo(0, 70);

		_pauseScreen.setVisible(false);

		_pauseBgScreen.setRGBA(1f, 1f, 1f, 0.4f);

		_pauseBgScreen.scaleSelf(1.2f);
		// blood
		addBlood();

		_dartButton1.setIntercept(true);

		_pauseButton.registeClickListener(new FClickListener() {
			@Override
			public void onClick(float x, float y) {
				goinPause();
			}
		});
		_pauseButton.setIntercept(true);

		_pauseResumeButton.registeClickListener(new FClickListener() {
			@Override
			public void onClick(float x, float y) {
				resumeFromPause();
			}
		});

		_pauseExitButton.registeClickListener(new FClickListener() {
			@Override
			public void onClick(float x, float y) {
				// back to home
				GameGlobalControl.stopAllBackgroundMusics();
				// Exit hides the overlay, the game node and this HUD and shows the start menu; the
				// game node stays paused.
				_pauseScreen.setVisible(false);
				Game.gamingNode.setVisible(false);
				gameUiManager.setVisible(false);
				Game.menu.startMenuNode.setVisible(true);
				GameGlobalControl.stopAllBackgroundMusics();
			}
		});

		Utils.registerCommonListeners(_pauseButton);

		// The initial mute state follows the music setting, so the background music started next
		// is silent when music is off.
		mute(!SmsPayFactory.getInstance().isMusicEnabled());

		ResourceManager.musicsMap.get("bg").play();
	}

	/**
	 * Called every frame after Background has added this frame's meters, so the text shows the new
	 * total.
	 */
	public void updateDistance() {

		_distanceSprite.setText(GameData.totalRunMeter + "M");
		if(GameData.GameMode == GameData.PK_GAME_MODE)
		{
			// Once the opponent's current meter, advanced randomly in Background, reaches their
			// run meter, the text fixes on the opponent's death at that final distance.
			if (GameData.m_pkUserCurrentMeter >= GameData.m_pkUserRunMeter)
				m_pkUserDistanceSprite.setText("对手死亡:" + GameData.m_pkUserRunMeter +"M");
			else
				m_pkUserDistanceSprite.setText(GameData.m_pkUserCurrentMeter + "M");
			
			 // The text width changes with the number, so it is right-aligned against the avatar's
			 // left edge on each update.
			 m_pkUserDistanceSprite.moveTo(m_pkAvatar.left() - m_pkUserDistanceSprite.getTextWidth(), m_pkUserDistanceSprite.centerY());
		}

		// count distance run at high speed
		if (Game.environment.isNotNormal()) {
			// Uses the same speed-to-meter rule as the total: -20 adds 2 and -30 adds 3, and
			// stopped frames are excluded by isNotNormal.
			GameData.highSpeedRunMeter += Game.environment.getEnvironmentXSpeed() / -10;
		}


	}

	public void hideAwards() {
		awardStatusNode.setVisible(false);
	}

	public void showAwards() {
		awardStatusNode.setVisible(true);
	}

	/**
	 * Saves achievements, shows the overlay, then pauses the game node and all audio. Status
	 * becomes PAUSE here and goes back to GAME in resumeFromPause.
	 */
	public void goinPause() {
		AchievementManager.persistAchievement(Game.context);
		_pauseScreen.setVisible(true);
		Game.gamingNode.pause();
		_pauseDistanceSprite.setText("" + GameData.totalRunMeter);

		GameGlobalControl.status = GameGlobalControl.PAUSE;
		AudioCenter.getInstance().pauseAll();
	}

	/**
	 * Sets the mute state outright, unlike the toggling sound button.
	 */
	public void mute(boolean mute) {
		if (mute) {
			_slient = true;
			AudioCenter.getInstance().muteALlMusic();
			AudioCenter.getInstance().muteAllSound();
			_volumeControlButton.setTextureRegion(ResourceManager.textureMap
					.get("voice2"));
		} else {
			_slient = false;
			AudioCenter.getInstance().unMuteAllMusic();
			AudioCenter.getInstance().unMuteAllSound();
			_volumeControlButton.setTextureRegion(ResourceManager.textureMap
					.get("voice1"));
		}
	}

	private Sprite2D _pauseButton;

	private GameNode2D _pauseScreen;
	private Sprite2D _pauseResumeButton;
	private Sprite2D _pauseExitButton;
	private Sprite2D _pauseBgScreen;

	public void resumeFromPause() {
		_pauseScreen.setVisible(false);
		Game.gamingNode.resume();
		GameGlobalControl.status = GameGlobalControl.GAME;
		AudioCenter.getInstance().resumeAll();
	}

	private Sprite2D _volumeControlButton;

	private void onDartButton() {
		// A throw is ignored while isLikeDart is true, so the tutorial step is skipped too.
		if (Game.ninja.isLikeDart())
			return;
		// tutorial: advance to the next step once the dart is thrown
		if (GameData.GameMode == GameData.TUTORIAL_MODE)
			if (TutorialMode.curStep == 2)
				TutorialMode.curStep = 3;

		// The new dart starts at the ninja's current centre height.
		Game.dart.showNewDart(Game.ninja.sprite.centerY());
		Game.ninja.attack();
	}

	/**
	 * @return the number of blood icons
	 */
	public int getBloodCnt() {
		return _bloodList.size();
	}

	public void clearAddons() {
		// Passing false empties the lives without ending the game; the HUD then restarts with
		// three lives.
		while (_bloodList.size() != 0)
			deleteBlood(false);
		while (_dartList.size() != 0)
			deleteDart();
		for (int i = 0; i < 3; i++)
			addBlood();
	}

	public void addBlood() {
		Sprite2D blood = new Sprite2D(ResourceManager.textureMap.get("blood"));
		awardStatusNode.addChild(blood);
		blood.setVisible(true);

		// Each icon is one BLOOD_ICON_WIDTH right of the last, starting from the avatar's right
		// edge with its top at 480: the third icon goes at the avatar's right edge plus two
		// widths.
		blood.moveTLTo(m_myAvatar.right()+(_bloodList.size() * AppConstants.BLOOD_ICON_WIDTH), 480);
		_bloodList.add(blood);
	}

	public void addDart() {
		Sprite2D dart = new Sprite2D(ResourceManager.textureMap.get("dartfood_01"));
		awardStatusNode.addChild(dart);
		dart.moveTLTo(_dartList.size() * AppConstants.DART_ICON_WIDTH, 425);
		dart.setVisible(true);
		_dartList.add(dart);
		// The third dart icon starts the ninja's dart boost and removes all three, so at most two
		// icons stay shown.
		if (_dartList.size() == 3) {
			Game.ninja.toDartAccerlerate();
			for (int i = 0; i < 3; i++)
				deleteDart();
		}
	}

	public void deleteAllDart() {
		for (int i = _dartList.size(); i > 0; i--) {
			deleteDart();
		}
	}

	public void deleteDart() {
		// The list must be non-empty: remove(-1) on an empty ArrayList throws
		// IndexOutOfBoundsException.
		Sprite2D dart = _dartList.remove(_dartList.size() - 1);
		dart.setVisible(false);
		dart.removeSelf();
	}

	public void deleteBlood(boolean valid) {
		// With valid true and one icon left, GameOver runs before the last icon is removed; false
		// only removes it.
		if (_bloodList.size() == 1 && valid)
			GameGlobalControl.GameOver();
		Sprite2D blood = _bloodList.remove(_bloodList.size() - 1);
		blood.setVisible(false);
		blood.removeSelf();
	}

	public void clearForRegularRestart() {
		Game.gamingUi.clearAddons();
		Game.gamingUi.gameUiManager.setVisible(true);
		Game.gamingUi.showAwards();
		Game.gamingUi._pauseButton.setVisible(true);
        // Regular runs show the pause button and hide every opponent widget.
        m_pkUserDistanceSprite.setVisible(false);
        m_pkUserIDText.setVisible(false);
        m_pkAvatar.setVisible(false);
	}

	public void clearForPKRestart() {
		Game.gamingUi.clearAddons();
		Game.gamingUi.gameUiManager.setVisible(true);
		Game.gamingUi.showAwards();	
		// PK runs hide the pause button and show the opponent widgets, with the ID text
		// right-aligned against the opponent avatar.
		Game.gamingUi._pauseButton.setVisible(false);
        m_pkUserDistanceSprite.setVisible(true);
		m_pkAvatar.setVisible(true);
		m_pkUserIDText.setVisible(true);
        m_pkUserIDText.setText("对手ID："+ GameData.m_pkUserID);
        m_pkUserIDText.moveTo(m_pkAvatar.left() - m_pkUserIDText.getTextWidth(), m_pkUserIDText.centerY());
	}
}
