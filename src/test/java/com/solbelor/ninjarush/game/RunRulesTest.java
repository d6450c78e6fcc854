/*
 * Robolectric tests of a regular run's rules: landing, dart kills, enemy hits, pickups, dart mode,
 * blade arrays and losing the last blood. startARun starts the server, builds a host and taps play
 * then skip, so every test begins inside a regular run. place pulls free nodes by reflection from
 * GroundManager's pool lists and attaches them to the starting ground under the tag constants. It
 * uses the same tags the game relies on to tell enemies, fragments and pickups apart. host.frame
 * steps then let the game's own collision checks find them.
 */
package com.solbelor.ninjarush.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.environment.GroundManager;
import com.solbelor.ninjarush.host.GameHost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServerStandIn;

/**
 * The rules a regular run rests on. Enemies and pickups are taken from GroundManager's own pools
 * and put on the starting ground (slot 0) under the tags the game gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class RunRulesTest
{
	// GroundManager's tags
	private static final int ENEMY = 7, PIECE = 11, BLOOD = 12, ADDON_BLOOD = 14, ADDON_DART = 15;

	private final GameServerStandIn server = new GameServerStandIn();
	private GameHost host;

	@Before
	public void startARun() throws Exception
	{
		server.start();
		host = new GameHost("rules-device");
		// Play followed by skip leaves the tutorial and starts a regular run before each test.
		host.tap(200, 300);
		host.tap(700, 330);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** Takes a node from the named pool, puts it on the starting ground with the tag, at (x, y). */
	@SuppressWarnings("unchecked")
	private static BaseNode2D place(String pool, int tag, float x, float y) throws Exception
	{
		// remove(0) takes the pool's first free node so that the pool no longer hands it out. The
		// pool must still hold a node.
		BaseNode2D node = ((List<BaseNode2D>) GameHost.field(Game.environment.ground, pool)).remove(0);
		GameNode2D ground = Game.environment.ground.getGrounds()[0];
		ground.addChild(node, tag);
		// The node is positioned in the ground's own space before it is shown, so it never appears
		// at a stale position.
		node.moveTo(x, y);
		node.setVisible(true);
		return node;
	}

	/** An enemy with its fragments and blood burst, paired as createEnemyOnGround pairs them. */
	private static BaseNode2D enemyAt(float x) throws Exception
	{
		// The enemy is placed at the ninja's centre height, so a dart fired forward or the ninja's
		// own body meets it.
		float y = Game.ninja.sprite.centerY();
		// The fragments and blood burst go on the ground first and stay hidden. The enemy itself
		// is placed last and is the node returned.
		place("_enemyPiecePart", PIECE, x, y).setVisible(false);
		place("_enemyBloodPart", BLOOD, x, y).setVisible(false);
		return place("_EnemyPart", ENEMY, x, y);
	}

	private static int dartIcons() throws Exception
	{
		// Each collected dart adds one entry to the HUD's dart list, so its size is the dart icon
		// count.
		return ((List<?>) GameHost.field(Game.gamingUi, "_dartList")).size();
	}

	@Test
	public void collisions() throws Exception
	{
		// dropped from above the ground, the ninja lands and runs
		assertTrue(Game.ninja.isFlying());
		// The ninja begins in the air and must land within 60 frames.
		assertTrue(host.waitFor(() -> !Game.ninja.isFlying(), 60));
		// After landing, the sprite's bottom rests on the starting ground's top, within 6 units.
		assertEquals(Game.environment.ground.getGrounds()[0].top(), Game.ninja.sprite.bottom(), 6);

		// a dart from the dart button kills an enemy ahead
		GameData.totalEnemyKilled = 0;
		BaseNode2D enemy = enemyAt(400);
		// (600, 100) is the dart button. The dart kills the enemy, the kill counter reaches 1 and
		// no blood is spent.
		host.tap(600, 100);
		assertTrue(host.waitFor(() -> !enemy.isVisible(), 15));
		assertEquals(1, GameData.totalEnemyKilled);
		assertEquals(3, Game.gamingUi.getBloodCnt());

		// an enemy touching the ninja costs a blood icon
		enemyAt(Game.ninja.sprite.centerX());
		host.frame();
		// Touching the enemy takes one icon, 3 to 2, while the kill count stays at 1, so a
		// collision is not counted as a kill.
		assertEquals(2, Game.gamingUi.getBloodCnt());
		assertTrue(Game.ninja.isGodLike());
		assertEquals(1, GameData.totalEnemyKilled);

		// picking up blood adds an icon, picking up a dart adds a dart icon
		float x = Game.ninja.sprite.centerX(), y = Game.ninja.sprite.centerY();
		BaseNode2D blood = place("_bloodPart", ADDON_BLOOD, x, y);
		BaseNode2D dart = place("_dartPart", ADDON_DART, x, y);
		// One frame is enough for both pickups to be collected, after which they are hidden.
		host.frame();
		assertFalse(blood.isVisible());
		assertFalse(dart.isVisible());
		// The blood pickup refills the icon lost above, taking the count back to 3, and the dart
		// adds the first dart icon.
		assertEquals(3, Game.gamingUi.getBloodCnt());
		assertEquals(1, dartIcons());
	}

	@Test
	public void threeDartsGiveDartModeForAbout4000MsOverGapsThatWidenWithTheDistance() throws Exception
	{
		// Three darts, added one at a time, trade all the dart icons for dart mode, which also
		// makes the ninja god-like.
		for (int i = 0; i < 3; i++)
		{
			Game.gamingUi.addDart();
		}
		assertTrue(Game.ninja.isLikeDart());
		assertTrue(Game.ninja.isGodLike());
		assertEquals(0, dartIcons());

		// 16 ms a frame: 250 frames of the GO action, after the short READY one. Far into a run the
		// gap to the next ground may pass 165, the most below 100 M (bamboo roads keep 200).
		GameData.totalRunMeter = 20000;
		// With the run set to 20000 meters, far past the 100 M bound, the ground generator may now
		// queue gaps wider than 165.
		boolean wideGap = false;
		// The 240 frames stay inside the roughly 250 frames of GO, so dart mode must still hold
		// once the loop ends.
		for (int i = 0; i < 240; i++)
		{
			host.frame();
			int gap = (Integer) GameHost.field(Game.environment.ground, "nextDist");
			// A frame counts only while a next ground is queued. Gaps of exactly 200 are skipped
			// because bamboo roads always keep that value.
			wideGap |= (Boolean) GameHost.field(Game.environment.ground, "nextGround") && gap > 165 && gap != 200;
		}
		assertTrue(wideGap);
		assertTrue(Game.ninja.isLikeDart());
		// The remaining GO frames run out within 40 more frames, and god-like mode ends along with
		// dart mode.
		assertTrue(host.waitFor(() -> !Game.ninja.isLikeDart(), 40));
		assertFalse(Game.ninja.isGodLike());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bladesOfAReusedDaoArrayLieSideBySide() throws Exception
	{
		GroundManager ground = Game.environment.ground;
		// Both methods are private, so they are looked up by reflection and opened with
		// setAccessible.
		Method create = GroundManager.class.getDeclaredMethod("createDaoArray", int.class);
		Method release = GroundManager.class.getDeclaredMethod("releaseDao", BaseNode2D.class);
		create.setAccessible(true);
		release.setAccessible(true);
		List<BaseNode2D> pool = (List<BaseNode2D>) GameHost.field(ground, "_daoPart");
		List<BaseNode2D> blades = new ArrayList<>();
		for (int round = 0; round < 2; round++)
		{
			// createDaoArray(6) builds an array of six blades drawn from _daoPart.
			GameNode2D array = (GameNode2D) create.invoke(ground, 6);
			Game.environment.ground.getGrounds()[0].addChild(array);
			blades.clear();
			// Tag 255 marks the blades inside the array, and childrenByTag collects them in order
			// into blades.
			array.childrenByTag(255, blades);
			for (int i = 0; i < 6; i++)
			{
				// Blade i must sit i blade widths from the array's left edge, within half a unit.
				// With a width of 40, for example, blade 3 starts at left + 120.
				assertEquals(array.left() + i * blades.get(0).width(), blades.get(i).left(), 0.5f);
			}
			// releaseDao returns the array's blades to the pool.
			release.invoke(ground, array);
			// the same blades come out of the pool first next round
			pool.removeAll(blades);
			pool.addAll(0, blades);
			((List<GameNode2D>) GameHost.field(ground, "_daoList")).add(0, array);
		}
	}

	@Test
	public void losingTheLastBloodIsGameOver() throws Exception
	{
		host.frames(20);
		// Two deleteBlood(false) calls take the count from 3 to 1, so the next hit takes the last
		// one.
		Game.gamingUi.deleteBlood(false);
		Game.gamingUi.deleteBlood(false);
		assertEquals(1, Game.gamingUi.getBloodCnt());
		enemyAt(Game.ninja.sprite.centerX());
		host.frame();
		// Losing the last blood brings up the revive panel.
		assertEquals(0, Game.gamingUi.getBloodCnt());
		assertTrue(Game.m_resurgenceNode.isVisible());
		int meters = GameData.totalRunMeter;
		// The distance is frozen while the panel is up, just as it is after a fall.
		host.frames(5);
		assertEquals(meters, GameData.totalRunMeter);
	}
}
