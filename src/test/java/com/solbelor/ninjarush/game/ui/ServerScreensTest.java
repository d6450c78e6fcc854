/*
 * Robolectric tests of the start menu's online screens (rank list, PK home, PK match,
 * physical-point store and notice popup) run against a live GameServerStandIn over HTTP. Each test
 * calls launch with its own device name, which starts the server and waits until MDS_User reports
 * that login ID, so no two tests share a user. tearDown resets the paid flag and stops the server.
 * Answers arrive asynchronously, so each check waits within a frame budget. serverPoints asks the
 * server directly to confirm what the screens claim, and relayHoldingBackAdds changes the answer
 * order by delaying one command.
 */
package com.solbelor.ninjarush.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import billingSDK.billingDemo.SmsPayFactory;

import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.host.GameHost;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.telbevia.game.server.MDS_Rank;
import com.telbevia.game.server.MDS_User;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServerStandIn;

/** The start menu's server screens against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest
{
	/**
	 * This is the preference key where the game parks points whose add failed. The failed-add test
	 * sees 10 there until the next PK home visit clears it to 0.
	 */
	private static final String WAITING = "waiting_add_pk_physical_points";

	private final GameServerStandIn server = new GameServerStandIn();
	private GameHost host;

	@After
	public void tearDown()
	{
		SmsPayFactory.setPaidForTest(false);
		server.stop();
	}

	/** Launches on a fresh device and waits until its user info has arrived. */
	private void launch(String device) throws Exception
	{
		server.start();
		host = new GameHost(device);
		// Screens that need the server are opened only after the login ID has arrived, so they do
		// not race the sign-in.
		assertTrue(host.waitFor(() -> device.equals(MDS_User.getInstance().getLoginID()), 300));
	}

	private static BaseNode2D node(Object owner, String name)
	{
		// This reads a private node field by reflection. The field must hold a BaseNode2D, or the
		// cast fails.
		return (BaseNode2D) GameHost.field(owner, name);
	}

	/** Opens the PK home and waits until it shows the server's user info (battle enabled). */
	private void openPKHome()
	{
		// The experience is cleared first, so the wait succeeds only once fresh user info from the
		// server has set it above 0.
		GameData.m_pkExperience = 0;
		// (250, 60) is the PK button on the start menu.
		host.tap(250, 60);
		assertTrue(host.waitFor(() -> GameData.m_pkExperience > 0, 300));
	}

	/** The physical points the server holds now. */
	private int serverPoints()
	{
		boolean[] done = { false };
		// getUserInfo refreshes MDS_User from the server, so the count read afterwards is what the
		// server holds, not a local figure.
		MDS_User.getInstance().getUserInfo(() -> done[0] = true);
		assertTrue(host.waitFor(() -> done[0], 300));
		return MDS_User.getInstance().getPhysicalPoint();
	}

	/** Puts a relay in front of the server that answers user.AddPhysical 300 ms late. */
	private static HttpServer relayHoldingBackAdds() throws IOException
	{
		// The current server URL is saved so the relay can forward to it after the property is
		// pointed at the relay.
		String target = System.getProperty(GameServerStandIn.SERVER_PROPERTY);
		HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		relay.setExecutor(Executors.newCachedThreadPool());
		relay.createContext("/", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			// Only user.AddPhysical is delayed by 300 ms. A user-info request sent at the same
			// moment therefore answers first.
			if (query.contains("cmd=user.AddPhysical"))
			{
				try
				{
					Thread.sleep(300);
				}
				catch (InterruptedException e)
				{
					// The interrupt flag is restored so the relay thread still reports the
					// interruption.
					Thread.currentThread().interrupt();
				}
			}
			byte[] body;
			// Every request, delayed or not, is forwarded with its raw query unchanged, and the
			// target's body is passed back with status 200.
			try (InputStream in = new URL(target + "?" + query).openStream())
			{
				body = in.readAllBytes();
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		});
		relay.start();
		// From here on, client requests go to the relay, which forwards them to the saved target.
		System.setProperty(GameServerStandIn.SERVER_PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress()
				+ ":" + relay.getAddress().getPort() + "/ninjarush/api");
		return relay;
	}

	private void waitForFrames(int n)
	{
		// Because the condition never holds, waitFor always runs the full n frames, and its false
		// result is ignored.
		host.waitFor(() -> false, n);
	}

	@Test
	public void submitPutsTheRunDistanceOnTheRankList() throws Exception
	{
		launch("submit-device");
		host.tap(200, 300);
		host.tap(700, 330); // skip the tutorial
		// Untouched, the run ends by itself and offers the revive.
		assertTrue(host.waitFor(() -> Game.m_resurgenceNode.isVisible(), 3000));
		host.tap(327, 150); // resurgence "cancel"
		assertTrue(Game.menu.overMenuNode.isVisible());
		int meters = GameData.totalRunMeter;
		host.tap(720, 75); // "submit" (200x70, top-right corner at 820,110)
		// Twenty frames let the score upload reach the server before the menu is left.
		waitForFrames(20);
		host.tap(430, 80); // "quit"
		// (200, 140) is the rank button on the start menu.
		host.tap(200, 140);
		assertTrue(Game.m_rankListNode.isVisible());
		// Only this device has uploaded, so the list holds one entry, ranked 1, with the run's
		// distance.
		assertTrue(host.waitFor(() -> MDS_Rank.getInstance().getRankListItems().size() == 1, 300));
		assertEquals(meters, MDS_Rank.getInstance().getRankListItems().get(0).getScore());
		assertEquals(1, MDS_Rank.getInstance().getRankListItems().get(0).getRanking());
		assertEquals(1, node(Game.m_rankListView, "m_listView").size());
	}

	@Test
	public void rankScreenShowsItsImagesAndDetailPopupAndReturns() throws Exception
	{
		launch("rank-device");
		host.tap(200, 140);
		RankListView rank = Game.m_rankListView;
		assertFalse(Game.menu.startMenuNode.isVisible());
		// The waiting text hides once the list has arrived.
		assertTrue(host.waitFor(() -> !node(rank, "m_listWaitingText").isVisible(), 300));
		// the rank image (380x254) fitted into 379.76x254.4
		assertTrue(host.waitFor(() -> Math.abs(node(rank, "m_rankImageView").width() - 379.76f) < 0.1f, 300));
		host.tap(743, 398); // "more"
		assertTrue(GameHost.shown(rank, "m_detailNode"));
		// the detail image (400x300) replaces the 400x240 placeholder, fitted into the 600x360 popup
		assertTrue(host.waitFor(() -> Math.abs(node(rank, "m_detailImageView").width() - 480) < 0.1f, 300));
		host.tap(404, 100); // "close"
		assertFalse(GameHost.shown(rank, "m_detailNode"));
		// Back first closes the popup without leaving the rank screen. A second back then returns
		// to the start menu.
		host.tap(743, 398);
		host.back();
		assertFalse(GameHost.shown(rank, "m_detailNode"));
		assertTrue(Game.m_rankListNode.isVisible());
		host.back();
		assertFalse(Game.m_rankListNode.isVisible());
		assertTrue(Game.menu.startMenuNode.isVisible());
		host.tap(200, 140);
		host.tap(50, 450); // "back"
		assertTrue(Game.menu.startMenuNode.isVisible());
	}

	@Test
	public void pkHomeShowsTheServersStatsAndPoints() throws Exception
	{
		launch("pk-home-device");
		boolean[] done = { false, false };
		// The positional values set N1 to N5 to 7, 4, 3, 2, 5 and S1 to an experience of 1040. The
		// assertions below show the PK home reading its times, wins, losses, current streak and
		// best streak from them in that order.
		MDS_User.getInstance().updateUserInfo(null, null, null, "7", "4", "3", "2", "5",
				"{\\\"pk_experience\\\":1040}", new MDS_User.MDS_UserInfoUpdateListener() {
					public void onUpdateUserInfoSuccess() { done[0] = true; }
					public void onUpdateUserInfoFailed() {}
				});
		assertTrue(host.waitFor(() -> done[0], 300));
		// A fresh user holds 5 points, so deducting 2 leaves 3.
		MDS_User.getInstance().deductPhysical(2, new MDS_User.MDS_UserPhysicalListener() {
			public void onUserPhysicalAddSuccess() {}
			public void onUserPhysicalAddFailed(String errMsg) {}
			public void onUserPhysicalDeductSuccess() { done[1] = true; }
			public void onUserPhysicalDeductFailed(String errMsg) {}
		});
		assertTrue(host.waitFor(() -> done[1], 300));

		openPKHome();
		PKView pk = Game.m_pkView;
		assertEquals(1040, GameData.m_pkExperience);
		assertEquals(7, GameData.m_pkTimes);
		assertEquals(4, GameData.m_pkWinTimes);
		assertEquals(3, GameData.m_pkLoseTimes);
		assertEquals(2, GameData.m_pkCurrentWinningStreakTimes);
		assertEquals(5, GameData.m_pkHighestWinningStreakTimes);
		assertEquals(3, MDS_User.getInstance().getPhysicalPoint());
		// 3 of 5 points: the countdown to the next one runs
		assertTrue(node(pk, "m_pkPhysicalTimeText").isVisible());
		// The PK image is 404 wide unscaled, and the detail image is fitted to 480, as in the rank
		// popup.
		assertTrue(host.waitFor(() -> node(pk, "m_pkImageView").width() == 404
				&& Math.abs(node(pk, "m_detailImageView").width() - 480) < 0.1f, 300));
		assertFalse(node(pk, "m_downloadImageWaitingText").isVisible());
		host.tap(347, 33); // "more"
		assertTrue(GameHost.shown(pk, "m_detailNode"));
		// Back closes the detail popup but keeps the PK home open.
		host.back();
		assertFalse(GameHost.shown(pk, "m_detailNode"));
		assertTrue(Game.m_pkNode.isVisible());
		host.tap(50, 450); // "back"
		assertFalse(Game.m_pkNode.isVisible());
		assertTrue(Game.menu.startMenuNode.isVisible());
	}

	@Test
	public void pkMatchDeductsAPointPlaysTheStepsRunsAndUploadsTheResult() throws Exception
	{
		launch("pk-match-device");
		openPKHome();
		// A fresh user has the full 5 points, so no countdown is shown.
		assertFalse(node(Game.m_pkView, "m_pkPhysicalTimeText").isVisible());
		// (606, 86) is battle. Starting a match costs one point, so the server falls from 5 to 4.
		host.tap(606, 86); // "battle"
		assertTrue(host.waitFor(() -> Game.m_pkLoadingNode.isVisible(), 300));
		assertFalse(Game.m_pkNode.isVisible());
		assertEquals(4, serverPoints());
		PKLoadingView matching = Game.m_pkLoadingView;
		// step 1: the opponent's ID and record are shown
		assertTrue(host.waitFor(() -> node(matching, "m_pkVictoryText").isVisible(), 1000));
		// The loading steps end by starting the run, and at that point searchStep reads 9.
		assertTrue(host.waitFor(() -> Game.gamingNode.isVisible(), 1500));
		assertEquals(9, GameHost.field(matching, "searchStep"));
		assertFalse(Game.m_pkLoadingNode.isVisible());
		assertEquals(GameData.PK_GAME_MODE, GameData.GameMode);
		// The opponent's distance to beat is at least 100 meters, and the opponent's live distance
		// moves during the run.
		assertTrue(GameData.m_pkUserRunMeter >= 100);
		waitForFrames(30);
		assertTrue(GameData.m_pkUserCurrentMeter > 0);
		assertTrue(node(Game.gamingUi, "m_pkUserDistanceSprite").isVisible());

		assertTrue(host.waitFor(() -> Game.m_resurgenceNode.isVisible(), 3000));
		host.tap(327, 150); // resurgence "cancel"
		assertTrue(Game.m_pkResultNode.isVisible());
		// A tie counts as a win, since the player's distance needs only to reach the opponent's.
		boolean won = GameData.totalRunMeter >= GameData.m_pkUserRunMeter;
		PKResultView result = Game.m_pkResultView;
		assertTrue(host.waitFor(() -> node(result, "m_detailViewBackButton").isVisible(), 600));
		assertTrue(node(result, "m_hintText").isVisible()); // the upload's outcome
		// The upload counts this match in N1 and sends either a win to N2 or a loss to N3, never
		// both.
		assertEquals(1, MDS_User.getInstance().getPropertyN1());
		assertEquals(won ? 1 : 0, MDS_User.getInstance().getPropertyN2());
		assertEquals(won ? 0 : 1, MDS_User.getInstance().getPropertyN3());
		host.tap(404, 100); // "confirm"
		assertFalse(Game.m_pkResultNode.isVisible());
		assertTrue(Game.m_pkNode.isVisible());
		// refreshed: 4 of 5 points now, so the countdown shows
		assertTrue(host.waitFor(() -> node(Game.m_pkView, "m_pkPhysicalTimeText").isVisible(), 300));
		// The refreshed PK home reads one match from the server.
		assertEquals(1, GameData.m_pkTimes);
	}

	@Test
	public void battleWithNoPointLeftOpensTheStore() throws Exception
	{
		launch("no-point-device");
		// All 5 points are spent with no listener, and the 20 frames give the request time to
		// land.
		MDS_User.getInstance().deductPhysical(5, null);
		waitForFrames(20);
		assertEquals(0, serverPoints());
		openPKHome();
		host.tap(606, 86);
		// With no point left, battle opens the store instead of matching.
		assertTrue(host.waitFor(() -> Game.m_pkPhysicalStoreNode.isVisible(), 300));
		assertFalse(Game.m_pkNode.isVisible());
		assertFalse(Game.m_pkLoadingNode.isVisible());
		// The refused battle deducted nothing.
		assertEquals(0, serverPoints());
	}

	@Test
	public void storeAddsPaidPointsOnlyAndHintsWhenOffline() throws Exception
	{
		launch("store-device");
		openPKHome();
		host.tap(630, 449); // "+"
		assertTrue(Game.m_pkPhysicalStoreNode.isVisible());
		// (347, 215) is the 30-point pack. While payment is unpaid, the tap adds nothing and the
		// server stays at 5.
		host.tap(347, 215); // 30 points, unpaid
		waitForFrames(20);
		assertEquals(5, serverPoints());
		SmsPayFactory.setPaidForTest(true);
		host.tap(347, 215);
		// Once paid, the same tap adds 30: 5 + 30 = 35.
		assertTrue(host.waitFor(() -> MDS_User.getInstance().getPhysicalPoint() == 35, 300));
		assertEquals(35, serverPoints());

		PhysicalStoreView store = Game.m_pkPhysicalStoreView;
		// With no active network, the store shows a hint and hides its purchase button instead of
		// sending the add.
		shadowOf((ConnectivityManager) Game.context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		host.tap(187, 215); // 10 points
		assertTrue(node(store, "m_hintText").isVisible());
		assertFalse(node(store, "m_purchaseButton1").isVisible());
		waitForFrames(20);
		// The offline tap added nothing on the server.
		assertEquals(35, serverPoints());
		host.tap(171, 380); // "back"
		assertTrue(Game.m_pkNode.isVisible());
		assertFalse(Game.m_pkPhysicalStoreNode.isVisible());
	}

	@Test
	public void pointsWhoseAddFailedAreAddedOnTheNextPKHomeVisit() throws Exception
	{
		launch("failed-add-device");
		openPKHome();
		host.tap(630, 449);
		SmsPayFactory.setPaidForTest(true);
		// The server is stopped before paying, so the add for the paid 10 points fails.
		server.stop();
		host.tap(187, 215); // 10 points
		// The failed add is parked under WAITING as 10 points.
		assertTrue(host.waitFor(() -> DefaultPreferenceUtil.getInt(Game.context, WAITING, 0) == 10, 300));
		host.tap(171, 380); // back to the PK home: the server is still down
		waitForFrames(20);
		// The points stay parked while the server is unreachable.
		assertEquals(10, DefaultPreferenceUtil.getInt(Game.context, WAITING, 0));
		server.start(); // the same server (same sessions) on a new port
		// The relay delays the retried add, so user info answers before the add does.
		HttpServer relay = relayHoldingBackAdds();
		try
		{
			// (50, 450) goes back to the start menu, and (250, 60) reopens the PK home. That visit
			// retries the parked add and clears the key to 0.
			host.tap(50, 450);
			host.tap(250, 60);
			assertTrue(host.waitFor(() -> DefaultPreferenceUtil.getInt(Game.context, WAITING, 0) == 0, 300));
			// the home shows them, though the user info asked beside the add answered first
			assertTrue(host.waitFor(() -> "15".equals(GameHost.text(Game.m_pkView, "m_pkCurrentPhysicalPointsText")), 300));
			// The server's 5 points plus the 10 retried ones give 15.
			assertEquals(15, serverPoints());
		}
		finally
		{
			// The relay is stopped even when an assertion fails.
			relay.stop(0);
		}
	}

	@Test
	public void noticePopupShowsTheDownloadedImageAndCloses() throws Exception
	{
		launch("notice-device");
		MenuManager menu = Game.menu;
		host.tap(830, 455); // "event"
		assertTrue(GameHost.shown(menu, "m_detailNode"));
		// the notice image (400x300) replaces the 400x240 placeholder, fitted into the 600x360 popup
		assertTrue(host.waitFor(() -> Math.abs(node(menu, "m_detailImageView").width() - 480) < 0.1f, 300));
		host.tap(200, 300); // "play" under the popup: the dimmed menu takes no touch
		// The run did not start, because the popup blocks the menu under it.
		assertFalse(Game.gamingNode.isVisible());
		// (427, 100) is the popup's close.
		host.tap(427, 100); // "close"
		assertFalse(GameHost.shown(menu, "m_detailNode"));
		host.tap(830, 455);
		// Back closes the notice popup and does not raise the exit dialog that back on the bare
		// start menu shows.
		host.back();
		assertFalse(GameHost.shown(menu, "m_detailNode"));
		assertTrue(Game.menu.startMenuNode.isVisible());
		assertFalse(host.activity.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void noticeDataThatIsNoPictureLeavesThePlaceholder() throws Exception
	{
		launch("bad-notice-device");
		((Map<String, byte[]>) GameHost.field(server, "m_images")).put("notice.png", "no picture".getBytes());
		host.tap(830, 455); // "event"
		// The width is read before the download can finish, while the placeholder is still
		// showing.
		BaseNode2D image = node(Game.menu, "m_detailImageView");
		float placeholderWidth = image.width();
		waitForFrames(60);
		// After 60 frames the width is unchanged, so bytes that do not decode as a picture leave
		// the placeholder in place.
		assertEquals(placeholderWidth, image.width(), 0.1f);
		host.tap(427, 100); // "close"
		assertTrue(Game.menu.startMenuNode.isVisible());
	}
}
