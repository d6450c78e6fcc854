/*
 * Robolectric tests that drive the game through a GameHost with taps at design coordinates, back
 * presses and frame steps, then check GameData, GameGlobalControl and node visibility. launch
 * starts a GameServerStandIn and builds a host before each test, and tearDown stops the server.
 * Every test taps play at (200, 300) first; (700, 330) skips the tutorial into a regular run and
 * (100, 50) pauses. fall is the shared way to end a run without waiting for one.
 */
package com.solbelor.ninjarush.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.host.GameHost;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.telbevia.game.ninjarushpk.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServerStandIn;

/** Tutorial, runs, game over and pause, driven by taps at the buttons' design coordinates. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest
{
	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets its own server
	 * object.
	 */
	private final GameServerStandIn server = new GameServerStandIn();
	private GameHost host;

	@Before
	public void launch() throws Exception
	{
		// The server is started before the host is built, so the GameHost created next can reach
		// it from the moment it launches.
		server.start();
		// The device name is the login ID the game signs in with; ServerScreensTest waits for
		// MDS_User to report exactly this string.
		host = new GameHost("play-device");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** Every ground scrolls far off to the left: the ninja has nothing under it and falls. */
	private void fall()
	{
		// Only visible grounds are moved. A shift of 4000 units to the left takes each one far
		// past the ninja, so no ground is left under it.
		for (GameNode2D ground : Game.environment.ground.getGrounds())
		{
			if (ground.isVisible())
			{
				ground.move(-4000, 0);
			}
		}
		// waitFor gives up after 60 frames with false, which fails the test if the revive panel
		// never shows.
		assertTrue(host.waitFor(() -> Game.m_resurgenceNode.isVisible(), 60));
	}

	@Test
	public void playStartsTheTutorialAndSkipStartsARegularRun() throws Exception
	{
		// Play opens the tutorial rather than a run, so the mode, status and step are checked
		// before anything else.
		host.tap(200, 300);
		assertEquals(GameData.TUTORIAL_MODE, GameData.GameMode);
		assertEquals(GameGlobalControl.GAME, GameGlobalControl.status);
		assertFalse(Game.menu.startMenuNode.isVisible());
		assertTrue(Game.tutorialMode._tutorialNode2d.isVisible());
		assertEquals(0, TutorialMode.curStep);

		// A tap in the middle of the screen advances the tutorial by one step.
		host.tap(400, 240);
		assertEquals(1, TutorialMode.curStep);
		// Ten frames give the instruction text time to switch to step 2's string before it is
		// read.
		host.frames(10);
		assertEquals(host.activity.getString(R.string.tutorial_step_2), GameHost.text(Game.tutorialMode, "_instructTextSprite"));

		// A second tutorial (pause, quit, play) blinks its instruction as the first did: one flip in 5 frames.
		host.tap(100, 50);
		// (477, 210) is the pause screen's quit, which the pause test shows returning to the start
		// menu. Play then starts a fresh tutorial at step 0.
		host.tap(477, 210);
		host.tap(200, 300);
		assertEquals(0, TutorialMode.curStep);
		// The visibility is sampled first, so the check passes whichever blink phase the
		// instruction is in when the frames start.
		boolean shown = GameHost.shown(Game.tutorialMode, "_instructionNode2d");
		host.frames(5);
		assertNotEquals(shown, GameHost.shown(Game.tutorialMode, "_instructionNode2d"));

		// (700, 330) is skip. It leaves the tutorial and starts a regular run with the full three
		// blood icons.
		host.tap(700, 330);
		assertEquals(GameData.REGULAR_GAME_MODE, GameData.GameMode);
		assertFalse(Game.tutorialMode._tutorialNode2d.isVisible());
		assertEquals(3, Game.gamingUi.getBloodCnt());
		int before = GameData.totalRunMeter;
		host.frames(30);
		// The run must gain at least one meter per frame: 30 frames add 30 meters or more.
		assertTrue(GameData.totalRunMeter >= before + 30);
		// The HUD shows the raw meter count with "M" appended, for example "137M" at 137 meters.
		assertEquals(GameData.totalRunMeter + "M", GameHost.text(Game.gamingUi, "_distanceSprite"));
	}

	@Test
	public void aFallOffersResurgenceThenTheGameOverMenuKeepsTheBestScore() throws Exception
	{
		// The best score is reset to 0 so that the first run's distance becomes the new best.
		AchievementManager.historyBestScore = 0;
		host.tap(200, 300);
		host.tap(700, 330);
		// Forty frames give the first run a head start. The retry falls at once, so its distance
		// is shorter.
		host.frames(40);
		fall();
		int first = GameData.totalRunMeter;
		host.frames(5);
		// While the revive panel is up, the distance stays frozen.
		assertEquals(first, GameData.totalRunMeter);

		// "ok": the billing stand-in answers unpaid
		host.tap(527, 150);
		assertFalse(Game.m_resurgenceNode.isVisible());
		assertTrue(Game.menu.overMenuNode.isVisible());
		assertFalse(Game.gamingNode.isVisible());
		assertEquals(GameGlobalControl.END_MENU, GameGlobalControl.status);
		assertEquals(String.valueOf(first), GameHost.text(Game.menu, "_distanceSprite"));
		assertEquals(String.valueOf(first), GameHost.text(Game.menu, "_bestHistoryScoreSprite"));
		// The best score is also written to preferences. The default of -1 would show that nothing
		// was stored.
		assertEquals(first, DefaultPreferenceUtil.getInt(host.activity, AchievementManager.PREFERENCE_HISTORY_BEST_SCORE, -1));

		// try again, a shorter run, cancel
		host.tap(430, 180);
		assertFalse(Game.menu.overMenuNode.isVisible());
		assertEquals(GameData.REGULAR_GAME_MODE, GameData.GameMode);
		assertEquals(GameGlobalControl.GAME, GameGlobalControl.status);
		fall();
		int second = GameData.totalRunMeter;
		assertTrue(second < first);
		// (327, 150) is the revive panel's cancel. Unlike ok, it goes to the game-over menu with
		// no payment step.
		host.tap(327, 150);
		assertTrue(Game.menu.overMenuNode.isVisible());
		assertEquals(String.valueOf(second), GameHost.text(Game.menu, "_distanceSprite"));
		// The shorter second run leaves the displayed and stored best at the first run's distance.
		assertEquals(String.valueOf(first), GameHost.text(Game.menu, "_bestHistoryScoreSprite"));
		assertEquals(first, DefaultPreferenceUtil.getInt(host.activity, AchievementManager.PREFERENCE_HISTORY_BEST_SCORE, -1));

		// (430, 80) is quit, which leaves the game-over menu for the start menu.
		host.tap(430, 80);
		assertTrue(Game.menu.startMenuNode.isVisible());
		assertFalse(Game.menu.overMenuNode.isVisible());
	}

	@Test
	public void pauseFromTheButtonAndTheBackKeyResumeSoundAndQuit() throws Exception
	{
		host.tap(200, 300);
		host.tap(700, 330);
		host.frames(10);
		// unmuted at start, as SmsPayFactory.isMusicEnabled() answers
		assertNotEquals(0, ResourceManager.soundsMap.get("jump").play());

		host.tap(100, 50);
		assertEquals(GameGlobalControl.PAUSE, GameGlobalControl.status);
		assertTrue(GameHost.shown(Game.gamingUi, "_pauseScreen"));
		// The distance is recorded on pausing and must not move during the 5 paused frames.
		int meters = GameData.totalRunMeter;
		host.frames(5);
		assertEquals(meters, GameData.totalRunMeter);
		assertEquals(String.valueOf(meters), GameHost.text(Game.gamingUi, "_pauseDistanceSprite"));

		// (477, 110) is resume on the pause screen. Running frames afterwards must add distance
		// again.
		host.tap(477, 110);
		assertEquals(GameGlobalControl.GAME, GameGlobalControl.status);
		assertFalse(GameHost.shown(Game.gamingUi, "_pauseScreen"));
		host.frames(5);
		assertTrue(GameData.totalRunMeter > meters);

		// The back key during a run pauses it, the same way the pause button does.
		host.back();
		assertEquals(GameGlobalControl.PAUSE, GameGlobalControl.status);
		assertTrue(GameHost.shown(Game.gamingUi, "_pauseScreen"));

		// (477, 310) toggles the sound: the first tap mutes it and the second turns it back on.
		host.tap(477, 310);
		assertEquals(0, ResourceManager.soundsMap.get("jump").play());
		host.tap(477, 310);
		assertNotEquals(0, ResourceManager.soundsMap.get("jump").play());

		// Quit from the pause screen returns to the start menu and hides the gaming node.
		host.tap(477, 210);
		assertTrue(Game.menu.startMenuNode.isVisible());
		assertFalse(Game.gamingNode.isVisible());
		// the run's HUD left with it: its pause button no longer answers under the start menu
		host.tap(100, 50);
		assertFalse(GameHost.shown(Game.gamingUi, "_pauseScreen"));
	}

	@Test
	public void theActivityResumingDuringARunShowsThePauseScreen()
	{
		host.tap(200, 300);
		host.tap(700, 330);
		host.frames(5);
		// The activity is taken through pause and then resume in the middle of a run. It must come
		// back paused rather than running.
		host.controller.pause().resume();
		assertEquals(GameGlobalControl.PAUSE, GameGlobalControl.status);
		assertTrue(GameHost.shown(Game.gamingUi, "_pauseScreen"));
	}
}
