/*
 * Robolectric tests of the game's hand-offs to the billing SDK's SmsPayFactory and of the Android
 * dialogs and toasts around it. setPaidForTest switches the payment answer, and tearDown sets it
 * back to unpaid so a paid test cannot leak into the next one. runToResurgence plays, skips the
 * tutorial and lets the run end untouched, which brings up the revive panel whose ok button the
 * paid and unpaid tests tap. The main looper is idled after actions that post to it, so toasts and
 * dialog outcomes can be read.
 */
package com.solbelor.ninjarush.game.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import billingSDK.billingDemo.SmsPayFactory;

import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.host.GameHost;
import com.solbelor.ninjarush.resources.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	// ResurgenceView: panel 500x300 at (427,240), ok (150x60) at (right - 150, bottom + 60)
	private static final float OK_X = 527, OK_Y = 150;

	private final GameServerStandIn server = new GameServerStandIn();
	private GameHost host;

	@Before
	public void launch() throws Exception
	{
		server.start();
		host = new GameHost("billing-device");
	}

	@After
	public void tearDown()
	{
		// The paid flag is reset before stopping the server, so the next test always starts
		// unpaid.
		SmsPayFactory.setPaidForTest(false);
		server.stop();
	}

	/** Play, skip the tutorial, and leave the ninja alone until the run offers the revive. */
	private void runToResurgence()
	{
		host.tap(200, 300);
		host.tap(700, 330);
		// With no input, the run ends by itself within 2000 frames and offers the revive.
		assertTrue(host.waitFor(() -> Game.m_resurgenceNode.isVisible(), 2000));
	}

	@Test
	public void paidReviveGoesOnFromTheStartInDartModeWithFullBlood()
	{
		runToResurgence();
		// Payment is switched on only once the panel is showing, so this answer applies to the ok
		// tapped next. The ok position (527, 150) comes from the panel's right edge 427 + 250 =
		// 677, minus 150, and its bottom 240 - 150 = 90, plus 60.
		SmsPayFactory.setPaidForTest(true);
		host.tap(OK_X, OK_Y);
		assertFalse(Game.m_resurgenceNode.isVisible());
		assertTrue(Game.ninja.isLikeDart());
		assertEquals(3, Game.gamingUi.getBloodCnt());
		// A paid revive restarts the ninja at x 100 rather than where it fell, with its top above
		// 0.
		assertEquals(100, Game.ninja.sprite.centerX(), 0.01f);
		assertTrue(Game.ninja.sprite.top() > 0);
		int meters = GameData.totalRunMeter;
		// Thirty frames of growing distance show that the run really continues rather than merely
		// being drawn.
		host.frames(30);
		assertTrue(GameData.totalRunMeter > meters);
		assertEquals(GameGlobalControl.GAME, GameGlobalControl.status);
		assertTrue(Game.gamingNode.isVisible());
		assertFalse(Game.menu.overMenuNode.isVisible());
		assertEquals(1, ResourceManager.musicsMap.get("bg").status()); // the music goes on too
	}

	@Test
	public void unpaidOkEndsInTheGameOverMenu()
	{
		runToResurgence();
		// Without payment, ok ends the run: the gaming node is hidden and the game-over menu takes
		// over.
		host.tap(OK_X, OK_Y);
		assertFalse(Game.m_resurgenceNode.isVisible());
		assertFalse(Game.gamingNode.isVisible());
		assertTrue(Game.menu.overMenuNode.isVisible());
		assertEquals(GameGlobalControl.END_MENU, GameGlobalControl.status);
	}

	@Test
	public void moreButtonHandsOverToTheBillingSdk()
	{
		host.tap(50, 445); // "more" (100x70) in the top-left corner
		// The SDK's toast is posted to the main looper, which must be idled before the latest
		// toast is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("More games are offered by the billing SDK.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnTheStartMenuAsksToExit()
	{
		host.back();
		AlertDialog cancelled = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(cancelled.isShowing());
		// The negative button closes the dialog and leaves the activity running on the start menu.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(host.activity.isFinishing());
		assertTrue(Game.menu.startMenuNode.isVisible());

		host.back();
		AlertDialog confirmed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// A second back press raises a new dialog rather than reopening the cancelled one.
		assertNotSame(cancelled, confirmed);
		// Only the positive button finishes the activity.
		confirmed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(host.activity.isFinishing());
	}
}
