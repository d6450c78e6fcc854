/*
 * Robolectric tests of the MDS client classes (MDS_Login, MDS_User, MDS_Rank, MDS_PK, MDS_Notice
 * and MDS_Util) talking HTTP to GameServerStandIn, without the game UI. setUp starts the server
 * and logs in device-1, so every test begins with a session. Client callbacks arrive on the main
 * looper. The helpers therefore pair each asynchronous call with await, which idles the looper
 * until a callback has stored its result in a one-element array or in m_events. Listeners record
 * outcomes as strings so that whole sequences of successes and failures can be compared in one
 * assertion.
 */
package com.telbevia.game.server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
	private final GameServerStandIn m_server = new GameServerStandIn();
	/**
	 * Callback outcomes are stored in arrival order, so a test can compare an exact sequence or,
	 * when requests run at once, a set.
	 */
	private final List<String> m_events = new ArrayList<String>();

	/**
	 * Failures record their message after a fixed prefix, so an assertion can check the exact
	 * error text.
	 */
	private final MDS_User.MDS_UserPhysicalListener m_physical = new MDS_User.MDS_UserPhysicalListener() {
		public void onUserPhysicalAddSuccess() { m_events.add("added"); }
		public void onUserPhysicalAddFailed(String errMsg) { m_events.add("add failed " + errMsg); }
		public void onUserPhysicalDeductSuccess() { m_events.add("deducted"); }
		public void onUserPhysicalDeductFailed(String errMsg) { m_events.add("deduct failed " + errMsg); }
	};

	private static class RankListener implements MDS_Rank.MDS_RankListListener {
		ArrayList<MDS_RankItem> list;
		MDS_Rank.RankInfo mine;
		JSONObject extend;
		/**
		 * The list is copied, so later changes to the client's own list cannot alter what the test
		 * inspects.
		 */
		public void onRankListUpdateFinished(ArrayList<MDS_RankItem> l) { list = new ArrayList<MDS_RankItem>(l); }
		public void onRankImageDownloadFinished(byte[] data) {}
		public void onMyRankInfo(MDS_Rank.RankInfo info) { mine = info; }
		public void onRankSummary(String summary) {}
		public void onRankExtendData(JSONObject extendData) { extend = extendData; }
	}

	@Before
	public void setUp() throws Exception {
		m_server.start();
		assertEquals("ok", login("device-1"));
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	/** Pumps the main looper (where the client's answers arrive) until done, 5 s at most. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// The five-second limit fails the test with "no answer in time" instead of letting it
		// hang.
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("no answer in time", System.currentTimeMillis() < deadline);
			// Idling runs the callbacks posted so far, and the 10 ms sleep leaves time between
			// polls.
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String login(String loginID) throws InterruptedException {
		final String[] result = { null };
		MDS_Login.init(1).login(loginID, new MDS_Login.MDS_LoginListener() {
			public void onLoginSuccess() { result[0] = "ok"; }
			public void onLoginFailed(String errMessage) { result[0] = "login failed " + errMessage; }
		});
		// Either callback sets a non-null result, so await ends on failure as well as on success.
		await(() -> result[0] != null);
		return result[0];
	}

	private static MDS_Rank.RankInfo myRank() throws InterruptedException {
		final RankListener listener = new RankListener();
		MDS_Rank.getInstance().getMyRankInfo(listener);
		await(() -> listener.mine != null);
		return listener.mine;
	}

	/** uploadMyScore reports nothing: ask for my rank until the score is in. */
	private static MDS_Rank.RankInfo uploadScore(int score) throws InterruptedException {
		MDS_Rank.getInstance().uploadMyScore(score);
		long deadline = System.currentTimeMillis() + 5000;
		MDS_Rank.RankInfo info;
		// Each pass sends a new my-rank request until the reported score equals the uploaded one
		// or five seconds pass.
		while ((info = myRank()).getScore() != score) {
			assertTrue("score not taken", System.currentTimeMillis() < deadline);
		}
		return info;
	}

	private static MDS_PK.PKUserInfo opponent() throws InterruptedException {
		final MDS_PK.PKUserInfo[] found = { null };
		MDS_PK.getInstance().getPkUser(new MDS_PK.PKUserSearchListener() {
			public void onPKUserSearchFinished(MDS_PK.PKUserInfo info) { found[0] = info; }
			// A failed search fails the test at once, because await would otherwise wait for an
			// answer that never comes.
			public void onPKUserSearchFailed() { fail("search failed"); }
		});
		await(() -> found[0] != null);
		return found[0];
	}

	private static byte[] download(String url, boolean useCache) throws InterruptedException {
		final byte[][] result = { null };
		MDS_Util.downloadImage(RuntimeEnvironment.getApplication(), url, useCache, new MDS_Util.DownloadImageListener() {
			public void onImageDownloadFinished(byte[] data) { result[0] = data; }
			// A failure is turned into an empty array, so await ends and callers can check for
			// length 0.
			public void onImageDownloadFailed() { result[0] = new byte[0]; }
		});
		await(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void requestDataRoundTripsAsBase64JsonFromLoginToUserInfo() throws Exception {
		assertEquals("device-1", MDS_Login.getInstance().getLoginID());
		// '?' and '>' give Base64 '+' and '/'; S1 has escaped quotes, as PKResultView sends it.
		String nick = "a?>?>?b&c=d";
		final boolean[] updated = { false };
		// After the nickname come level 3, hit record 1234, N1 to N5 and S1.
		MDS_User.getInstance().updateUserInfo(nick, "3", "1234", "7", "4", "3", "2", "5",
				"{\\\"pk_experience\\\":1030}", new MDS_User.MDS_UserInfoUpdateListener() {
					public void onUpdateUserInfoSuccess() { updated[0] = true; }
					public void onUpdateUserInfoFailed() { fail("update failed"); }
				});
		await(() -> updated[0]);
		final boolean[] read = { false };
		MDS_User.getInstance().getUserInfo(() -> read[0] = true);
		await(() -> read[0]);

		MDS_User user = MDS_User.getInstance();
		assertEquals(MDS_Login.getInstance().getUserID(), user.getUserID());
		assertEquals(nick, user.getNickName());
		assertEquals(3, user.getLevel());
		assertEquals(1234, user.getHitRecord());
		// N1 to N5 come back in the order they were sent.
		assertEquals(Arrays.asList(7, 4, 3, 2, 5), Arrays.asList(user.getPropertyN1(), user.getPropertyN2(),
				user.getPropertyN3(), user.getPropertyN4(), user.getPropertyN5()));
		// S1 was sent with backslash-escaped quotes, yet it reads back as JSON that parses.
		assertEquals(1030, new JSONObject(user.getPropertyS1()).getInt("pk_experience"));
	}

	@Test
	public void deductFailsByCodeOncePointsRunOutAndAddedPointsCount() throws Exception {
		// Each deduct is awaited before the next starts, so the events keep their order. From a
		// fresh user's 5 points, the sixth deduct fails.
		for (int i = 0; i < 6; i++) {
			final int n = m_events.size();
			MDS_User.getInstance().deductPhysical(1, m_physical);
			await(() -> m_events.size() > n);
		}
		// The server's refusal reaches onUserPhysicalDeductFailed with the message "Code: 0".
		assertEquals(Arrays.asList("deducted", "deducted", "deducted", "deducted", "deducted",
				"deduct failed Code: 0"), m_events);
		assertEquals(0, MDS_User.getInstance().getPhysicalPoint());

		// Adding to 0 points gives exactly the 3 added.
		MDS_User.getInstance().addPhysical(3, m_physical);
		await(() -> m_events.size() == 7);
		assertEquals("added", m_events.get(6));
		assertEquals(3, MDS_User.getInstance().getPhysicalPoint());
	}

	@Test
	public void activeEntriesAreChosenByTimeAndStatusAndOpponentsAreOtherUsers() throws Exception {
		// Listed: an ended rank, a switched-off one, the running one (3).
		final RankListener listener = new RankListener();
		MDS_Rank.getInstance().getExtendData(listener);
		await(() -> listener.extend != null);
		// Only entry 3 is both running and switched on, so its detail image is the one chosen.
		assertTrue(listener.extend.getJSONObject("RankInfo").getString("Detail").endsWith("/rank_detail3.png"));

		// No score yet: the client fills in ranking 0 itself.
		assertEquals(0, myRank().getRanking());
		// The only score on the list ranks 1.
		assertEquals(1, uploadScore(900).getRanking());
		// Alone, the client makes up an opponent from the user's own ID.
		assertEquals(MDS_User.getInstance().getUserID() + 5, opponent().getUserID());
		int firstUser = MDS_Login.getInstance().getUserID();
		// Logging in as device-2 switches the client to a second user, whose opponent is the first
		// user.
		assertEquals("ok", login("device-2"));
		assertEquals(firstUser, opponent().getUserID());
		// 1500 beats 900, so the new score ranks 1 and the first user's drops to 2.
		assertEquals(1, uploadScore(1500).getRanking());
		MDS_Rank.getInstance().getRankTopList(listener);
		await(() -> listener.list != null);
		assertEquals(2, listener.list.size());
		assertEquals(Arrays.asList(1500, 1, 900, 2), Arrays.asList(listener.list.get(0).getScore(),
				listener.list.get(0).getRanking(), listener.list.get(1).getScore(), listener.list.get(1).getRanking()));

		// Listed: ended PK notice 1, home notice 2, switched-off PK notice 3, running PK notice 4.
		final MDS_Notice.MDS_NoticeInfoItem[] found = { null, null };
		MDS_Notice.getInstance().getPKNotice(new MDS_Notice.MDS_PKNoticeListener() {
			public void onGetPKNoticeInfoFinished(MDS_Notice.MDS_NoticeInfoItem notice) { found[0] = notice; }
			public void onGetPKNoticeInfoFailed(String errInfo) { fail(errInfo); }
		});
		MDS_Notice.getInstance().getHomePageNoticeInfo(new MDS_Notice.MDS_HomePageNoticeListener() {
			public void onGetHomePageNoticeInfoFinished(MDS_Notice.MDS_NoticeInfoItem notice) { found[1] = notice; }
			public void onGetHomePageNoticeInfoFailed(String errInfo) { fail(errInfo); }
		});
		// Both notice requests are in flight at once, and await waits for both answers.
		await(() -> found[0] != null && found[1] != null);
		assertEquals(4, found[0].getNoticeID());
		assertEquals(2, found[1].getNoticeID());
	}

	@Test
	public void downloadedImageIsServedFromTheCacheFileWhenTheServerIsGone() throws Exception {
		final String[] url = { null };
		MDS_Notice.getInstance().getPKNotice(new MDS_Notice.MDS_PKNoticeListener() {
			public void onGetPKNoticeInfoFinished(MDS_Notice.MDS_NoticeInfoItem notice) {
				// The image URL sits in the notice's extend JSON under PkInfo.Image.
				url[0] = new JSONObject(notice.getExtend()).getJSONObject("PkInfo").getString("Image");
			}
			public void onGetPKNoticeInfoFailed(String errInfo) { fail(errInfo); }
		});
		await(() -> url[0] != null);
		byte[] image = download(url[0], true);
		// The decoded bitmap is 404 wide, the same width ServerScreensTest expects of the PK
		// image.
		assertEquals(404, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

		m_server.stop();
		// With the server stopped, a cached download still returns identical bytes.
		assertArrayEquals(image, download(url[0], true));
		// With the cache turned off, the same URL fails and download returns an empty array.
		assertEquals("without the cache it fails", 0, download(url[0], false).length);
	}

	@Test
	public void serverDownReachesEachFailureCallback() throws Exception {
		m_server.stop();
		// Three requests are started together against the stopped server, and each must reach its
		// own failure callback.
		MDS_User.getInstance().updateUserInfo(null, null, "10", null, null, null, null, null, null,
				new MDS_User.MDS_UserInfoUpdateListener() {
					public void onUpdateUserInfoSuccess() { m_events.add("updated"); }
					public void onUpdateUserInfoFailed() { m_events.add("update failed"); }
				});
		MDS_User.getInstance().addPhysical(1, m_physical);
		MDS_PK.getInstance().getPkUser(new MDS_PK.PKUserSearchListener() {
			public void onPKUserSearchFinished(MDS_PK.PKUserInfo pkUserInfo) { m_events.add("opponent"); }
			public void onPKUserSearchFailed() { m_events.add("search failed"); }
		});
		await(() -> m_events.size() == 3);
		// The answers may arrive in any order, so a set is compared. The add failure carries the
		// message "0".
		assertEquals(new HashSet<String>(Arrays.asList("update failed", "add failed 0", "search failed")),
				new HashSet<String>(m_events));
		// Login without a server reports "Http status: 0".
		assertEquals("login failed Http status: 0", login("device-1"));
	}

	@Test
	public void failedAnswerWithoutDataIsAFailedSearch() throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", ex -> {
			// This answer has ret 0 and null data.
			byte[] body = "{\"ret\":0,\"message\":\"busy\",\"server_time\":1,\"data\":null}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		failing.start();
		// Client requests now go to this server, which answers every command with the same failed
		// body.
		System.setProperty(GameServerStandIn.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort() + "/api");
		try {
			MDS_PK.getInstance().getPkUser(new MDS_PK.PKUserSearchListener() {
				public void onPKUserSearchFinished(MDS_PK.PKUserInfo pkUserInfo) { m_events.add("opponent"); }
				public void onPKUserSearchFailed() { m_events.add("search failed"); }
			});
			await(() -> !m_events.isEmpty());
			// A failed answer gives only the failure callback. The client does not make up an
			// opponent, as it does when the user is alone.
			assertEquals(Arrays.asList("search failed"), m_events);
		} finally {
			// The server is stopped even when an assertion fails.
			failing.stop(0);
		}
	}
}
