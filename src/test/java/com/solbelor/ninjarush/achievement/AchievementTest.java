/*
 * Plays through the game's UI with GameHost taps, with preferences reset and GameServerStandIn
 * running. Checks that finishing an achievement shows the in-game notice, is saved on pause, and
 * appears with a full cup in AchievementActivity. Also checks that the service popup dims and
 * locks the start menu until it is closed; private engine fields are read by reflection.
 */
package com.solbelor.ninjarush.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.ninjarush.AchievementActivity;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.host.GameHost;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.telbevia.game.ninjarushpk.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest
{
	private final GameServerStandIn server = new GameServerStandIn();
	private GameHost host;

	@Before
	public void setUp() throws Exception
	{
		AchievementGroupTest.reset();
		server.start();
		host = new GameHost("achi-device");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Reads a private field declared on c, which may be a superclass of the owner's class.
	 */
	private static Object field(Object owner, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private Bitmap cup(View row)
	{
		// The cup picture of a list row, taken from its flag ImageView.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.flag)).getDrawable()).getBitmap();
	}

	@Test
	public void aFinishedAchievementToastsIsPersistedAndShowsAFullCup() throws Exception
	{
		// These two taps lead into a regular game, as the next assert checks.
		host.tap(200, 300);
		host.tap(700, 330);
		assertEquals(GameData.REGULAR_GAME_MODE, GameData.GameMode);
		// 30 jumps meet the first jump goal; the next frame runs the check and shows the notice.
		GameData.totalJumpTimes = 30;
		host.frame();
		String title = host.activity.getString(R.string.achi_title_total_jump_1);
		assertTrue(GameHost.shown(Game.notice, "_noticeSprite2d"));
		assertEquals(title, GameHost.text(Game.notice, "_titleSprite"));

		host.tap(100, 50); // pause persists
		// The stored step is the index of the last finished goal in the group: 0 with only the
		// first done.
		assertEquals(0, DefaultPreferenceUtil.getInt(host.activity, AchievementManager.PREFERENCE_ACHIEVEMENT_TOTAL_JUMP, -1));
		// After the game quits to the start menu, the tap at (250, 220) starts
		// AchievementActivity, which is built below from the recorded intent.
		host.tap(477, 210); // quit to the start menu
		host.tap(250, 220);
		AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class,
				shadowOf(host.activity).getNextStartedActivity()).setup().get();
		ListView list = screen.getListView();
		Bitmap full = BitmapFactory.decodeResource(screen.getResources(), R.drawable.small_cup);
		Bitmap empty = BitmapFactory.decodeResource(screen.getResources(), R.drawable.emptycup);
		// There are 19 rows. Only the finished one has the full cup, and its description mentions
		// the goal of 30.
		assertEquals(19, list.getAdapter().getCount());
		int fullCups = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (cup(row).sameAs(full))
			{
				fullCups++;
				assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
				assertTrue(((TextView) row.findViewById(R.id.desc)).getText().toString().contains("30"));
			}
			else
			{
				assertTrue(cup(row).sameAs(empty));
			}
		}
		assertEquals(1, fullCups);
	}

	@Test
	public void theServicePopupClosesWithItsButtonAndTheBackKey() throws Exception
	{
		BaseNode2D menu = Game.menu.startMenuNode;
		for (int i = 0; i < 2; i++)
		{
			// Opening the popup makes the menu untouchable and drops its _r to 0.2. The loop
			// closes it once with its button at (427, 100) and once with back, and both must
			// restore 1 and touchability.
			host.tap(804, 35);
			assertTrue(GameHost.shown(Game.menu, "m_serviceDetailNode"));
			assertFalse((Boolean) field(menu, BaseNode2D.class, "_touchable"));
			assertEquals(0.2f, (Float) field(menu, BaseNode2D.class, "_r"), 0);
			if (i == 0)
			{
				host.tap(427, 100);
			}
			else
			{
				host.back();
			}
			assertFalse(GameHost.shown(Game.menu, "m_serviceDetailNode"));
			assertTrue(Game.menu.startMenuNode.isVisible());
			assertTrue((Boolean) field(menu, BaseNode2D.class, "_touchable"));
			assertEquals(1f, (Float) field(menu, BaseNode2D.class, "_r"), 0);
		}
		// Back closed only the popup, not the activity.
		assertFalse(host.activity.isFinishing());
	}
}
