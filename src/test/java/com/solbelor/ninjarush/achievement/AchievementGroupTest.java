/*
 * Drives AchievementManager's static state directly. Each check call may finish one achievement,
 * and finished ones reach the listener as toasts; persistAchievement writes progress and the best
 * score to default preferences, and init reloads them. reset clears the preferences, the static
 * cache and the counters so each test starts as on a first launch; AchievementTest reuses it.
 */
package com.solbelor.ninjarush.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.hd2.NinjaRushActivity;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.telbevia.game.ninjarushpk.R;
import com.telbevia.game.server.MDS_Login;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementGroupTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Titles of the achievements reported as finished, in order.
	 */
	private final List<String> toasts = new ArrayList<String>();

	/** Fresh preferences and AchievementManager state, as on a first launch. */
	static void reset() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		// The private static cache would otherwise keep progress from an earlier test.
		Field cache = AchievementManager.class.getDeclaredField("_achiPersistCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		AchievementManager.isInit = false;
		AchievementManager.finishCount = 0;
		AchievementManager.historyBestScore = 0;
	}

	@Before
	public void setUp() throws Exception
	{
		reset();
		// logged out: persisting sends nothing to a game server
		Field login = MDS_Login.class.getDeclaredField("_singleton");
		login.setAccessible(true);
		login.set(null, null);
		MDS_Login.init(1);
		// The activity is built but never created; it is only set as Game.context.
		Game.context = Robolectric.buildActivity(NinjaRushActivity.class).get();
		init();
	}

	@After
	public void tearDown()
	{
		Game.context = null;
	}

	private void init()
	{
		AchievementManager.init(app);
		AchievementManager.setAchievementListener(a -> toasts.add(a.title));
	}

	private String title(int id)
	{
		return app.getString(id);
	}

	private boolean finished(int titleId)
	{
		for (Achievement a : AchievementManager.getAllAchievements(app))
		{
			if (a.title.equals(title(titleId)))
			{
				return a.isFinished;
			}
		}
		// No achievement has that title, so the test fails with the title as its message.
		throw new AssertionError(title(titleId));
	}

	@Test
	public void oneFinishesPerCheckInGoalOrderAndAGroupCountsOnce()
	{
		for (int i = 0; i < 3; i++)
		{
			// Each call with 150 finishes exactly one more jump goal, in goal order, as the
			// growing toast list shows.
			AchievementManager.check(0, 0, 0, 150, 0, 0);
			assertEquals(i + 1, toasts.size());
		}
		assertEquals(List.of(title(R.string.achi_title_total_jump_1), title(R.string.achi_title_total_jump_2),
				title(R.string.achi_title_total_jump_3)), toasts);
		// Finishing the three jump goals has not raised finishCount.
		assertEquals(0, AchievementManager.finishCount);

		// the fifth finished group lets the super ninja check run in the same call
		AchievementManager.finishCount = 4;
		// From 4, this call takes the count to 5, and the super ninja achievement is reported in
		// the same call as the fourth toast.
		AchievementManager.check(0, 0, 0, 150, 0, 0);
		assertEquals(5, AchievementManager.finishCount);
		assertEquals(title(R.string.achi_title_super_ninjia), toasts.get(3));
		// Two more calls raise the count only once, to 6, and produce no new toast.
		AchievementManager.check(0, 0, 0, 150, 0, 0);
		AchievementManager.check(0, 0, 0, 150, 0, 0);
		assertEquals(6, AchievementManager.finishCount);
		assertEquals(4, toasts.size());
	}

	@Test
	public void storedStepsReloadFinishedAndTheBestScoreOnlyRises()
	{
		AchievementManager.check(0, 0, 0, 80, 0, 0);
		AchievementManager.check(0, 0, 0, 80, 0, 0);
		GameData.totalRunMeter = 500;
		// The stored best score only rises: writing 500 and then 300 leaves 500. The stored jump
		// step is 1 after two finished goals.
		AchievementManager.persistAchievement(app);
		GameData.totalRunMeter = 300;
		AchievementManager.persistAchievement(app);
		assertEquals(1, DefaultPreferenceUtil.getInt(app, AchievementManager.PREFERENCE_ACHIEVEMENT_TOTAL_JUMP, -1));
		assertEquals(500, DefaultPreferenceUtil.getInt(app, AchievementManager.PREFERENCE_HISTORY_BEST_SCORE, 0));

		// a restart
		AchievementManager.isInit = false;
		// Simulates a restart, so the finished flags and the best score must now come from
		// preferences.
		AchievementManager.historyBestScore = 0;
		init();
		assertEquals(500, AchievementManager.historyBestScore);
		assertTrue(finished(R.string.achi_title_total_jump_1));
		assertTrue(finished(R.string.achi_title_total_jump_2));
		assertFalse(finished(R.string.achi_title_total_jump_3));
		assertFalse(finished(R.string.achi_title_total_kill_1));
		// The first two toasts come from the checks before the restart; after the reload, this
		// call adds only jump_3.
		AchievementManager.check(0, 0, 0, 150, 0, 0);
		assertEquals(List.of(title(R.string.achi_title_total_jump_1), title(R.string.achi_title_total_jump_2),
				title(R.string.achi_title_total_jump_3)), toasts);
	}
}
