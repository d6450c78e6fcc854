/*
 * Drives the game's state transitions: game over, confirmed game over, and restarts into regular,
 * tutorial or PK mode. All of it works on Game's static scene objects and GameData's counters, and
 * status records the current screen. GameOver only pauses the game and offers the resurgence view.
 * GameOverImSure then saves achievements and shows the matching end screen.
 */
package com.solbelor.ninjarush.game;

import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.resources.ResourceManager;

public class GameGlobalControl {
	public static final int START_MENU = 1;
	public static final int GAME = 2;
	public static final int PAUSE = 3;
	public static final int END_MENU = 4;

	/**
	 * Starts at -1, which matches none of the four screen constants until the first transition
	 * sets it.
	 */
	public static int status = -1;
	public static boolean isNetworkOn = true;

	/**
	 * Pausing gamingNode freezes the run behind the resurgence overlay, and the in-game UI is
	 * hidden so it can't be tapped. The "dead" sound key must exist in soundsMap, or get returns
	 * null.
	 */
	public static void GameOver() {
		GameGlobalControl.stopAllBackgroundMusics();
		ResourceManager.soundsMap.get("dead").play();
		Game.m_resurgenceNode.setVisible(true);
		Game.gamingNode.pause();
		Game.gamingUi.gameUiManager.setVisible(false);
	}

	/**
	 * Both branches save achievements first, then hide the play area. PK mode shows the PK result
	 * view, while the other modes fill in the distance and show the game-over menu.
	 */
	public static void GameOverImSure() {
		if(GameData.GameMode == GameData.PK_GAME_MODE){
			AchievementManager.persistAchievement(Game.context);
			Game.gamingNode.setVisible(false);
			Game.gamingUi.gameUiManager.setVisible(false);
			Game.m_pkResultView.showPKResult();
			status = GameGlobalControl.END_MENU;
		}else {
			AchievementManager.persistAchievement(Game.context);

			Game.gamingNode.setVisible(false);
			Game.gamingUi.gameUiManager.setVisible(false);

			Game.menu.setDistance();
			Game.menu.overMenuNode.setVisible(true);

			status = GameGlobalControl.END_MENU;
		}
	}

	/**
	 * Pauses rather than stops, and the three keys must all be in musicsMap.
	 */
	public static void stopAllBackgroundMusics() {
		ResourceManager.musicsMap.get("wind").pause();
		ResourceManager.musicsMap.get("bg").pause();
		ResourceManager.musicsMap.get("run").pause();
	}

	/**
	 * The node is resumed before the actors are cleared, undoing the pause from GameOver. GameData
	 * is reset after the UI, and the background music restarts last.
	 */
	public static void restartRegularGame() {
		GameData.GameMode = GameData.REGULAR_GAME_MODE;
		Game.gamingNode.resume();
		Game.ninja.clearForRestart();
		Game.dart.clearOnRestart();
		Game.environment.ground.cleanForRestart();
		Game.environment.clearBackgroundOnRestart();
		Game.gamingNode.setVisible(true);
		Game.gamingUi.clearForRegularRestart();
		GameData.cleanForRestart();
		status = GameGlobalControl.GAME;
		ResourceManager.musicsMap.get("bg").play();
	}

	/**
	 * Like the regular restart, but it first shows the tutorial overlay at step 0 and hides the
	 * award display. The background music is not restarted here.
	 */
	public static void restartTutorialMode() {
		Game.tutorialMode.enterFirstStep();

		GameData.GameMode = GameData.TUTORIAL_MODE;
		Game.gamingNode.setVisible(true);
		Game.gamingUi.gameUiManager.setVisible(true);
		Game.gamingUi.hideAwards();
		Game.gamingNode.resume();
		Game.ninja.clearForRestart();
		Game.dart.clearOnRestart();
		Game.environment.ground.cleanForRestart();
		Game.environment.clearBackgroundOnRestart();
		GameData.cleanForRestart();
		status = GameGlobalControl.GAME;
	}


	/**
	 * Also hides the tutorial overlay, so a PK match started right after a tutorial doesn't show
	 * its text.
	 */
	public static void restartPKMode(){
		GameData.GameMode = GameData.PK_GAME_MODE;
		Game.gamingNode.resume();
		Game.ninja.clearForRestart();
		Game.dart.clearOnRestart();
		Game.environment.ground.cleanForRestart();
		Game.environment.clearBackgroundOnRestart();
		Game.gamingNode.setVisible(true);
		Game.gamingUi.clearForPKRestart();
		GameData.cleanForRestart();
		status = GameGlobalControl.GAME;
		
		Game.tutorialMode._tutorialNode2d.setVisible(false);
		ResourceManager.musicsMap.get("bg").play();
	}

}
