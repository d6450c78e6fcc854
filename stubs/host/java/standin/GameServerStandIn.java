/*
 * Stand-in for the game's server, the one behind com.telbevia.game.server.MDS_* (login, user info,
 * physical points, rank, notices, PK), which is not rebuilt here. A loopback HTTP server for the
 * start and the tests, with its state in memory.
 *
 * Protocol, the client's: GET <base>?cmd=<name>[&game_id=..][&session_id=..][&data=..], data being
 * the URL-encoded Base64 of a JSON object. Every answer is
 * {"ret":1|0,"message":..,"server_time":<seconds>,"data":..}. The images its answers name are small
 * PNGs served under <root>/img/ as application/octet-stream.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServerStandIn {
	/** The client reads its server base address from this system property. */
	public static final String SERVER_PROPERTY = "ninjarush.server";

	private static final long DAY = 24 * 3600;
	private static final int PHYSICAL_MAX = 5;
	private static final int PHYSICAL_SECONDS = 600;
	/** The one rank that is running; ranks 1 (ended) and 2 (switched off) are listed beside it. */
	private static final int ACTIVE_RANK = 3;

	private static class User {
		int id;
		int gameId;
		String loginId;
		String nickname = "";
		int level = 1;
		int hitRecord = 0;
		/** kPropertyN1..N5 at 1..5. */
		int[] n = new int[6];
		String s1 = "";
		int physicalPoint = PHYSICAL_MAX;
		long physicalTime;
		/** Best score in the active rank, -1 before the first one. */
		int score = -1;
		long scoreTime;
	}

	private HttpServer m_server;
	private String m_imageBase;
	private long m_startTime;
	private final Map<String, byte[]> m_images = new HashMap<String, byte[]>();
	private final Map<String, User> m_users = new LinkedHashMap<String, User>();
	private final Map<String, User> m_sessions = new HashMap<String, User>();

	/**
	 * Listens on a free loopback port, points the client at it and returns the base address.
	 */
	public String start() throws IOException {
		m_startTime = System.currentTimeMillis() / 1000;
		m_images.put("rank3.png", png(new Color(200, 60, 30), 380, 254));
		m_images.put("rank_detail3.png", png(new Color(30, 90, 200), 400, 300));
		m_images.put("pk.png", png(new Color(40, 160, 60), 404, 408));
		m_images.put("pk_detail.png", png(new Color(220, 180, 30), 400, 300));
		m_images.put("notice.png", png(new Color(150, 50, 170), 400, 300));
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
		String root = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/ninjarush";
		m_imageBase = root + "/img/";
		System.setProperty(SERVER_PROPERTY, root + "/api");
		return root + "/api";
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.startsWith("/ninjarush/img/")) {
			body = m_images.get(path.substring("/ninjarush/img/".length()));
			if (body == null) {
				status = 404;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private synchronized String answer(Map<String, String> query) {
		long now = System.currentTimeMillis() / 1000;
		String cmd = String.valueOf(query.get("cmd"));
		Object data;
		try {
			JSONObject in = new JSONObject();
			if (query.containsKey("data")) {
				// AsyncHttpClient decodes the URL and encodes it again, which leaves Base64's '+'
				// bare, and a bare '+' in a query reads as a space. Base64 has no spaces.
				String base64 = query.get("data").replace(' ', '+');
				in = new JSONObject(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
			}
			if (cmd.equals("login.login")) {
				data = login(in.getString("login_id"), Integer.parseInt(query.getOrDefault("game_id", "1")));
				return reply(1, "ok", data, now);
			}
			User user = m_sessions.get(query.get("session_id"));
			if (user == null) {
				return reply(0, "unknown session", new JSONObject(), now);
			}
			switch (cmd) {
			case "user.getUserInfo":
				data = info(user, now);
				break;
			case "user.updateUserInfo":
				data = updateUser(user, in, now);
				break;
			case "user.DeductPhysical":
			case "user.AddPhysical":
				data = physical(user, in.getInt("point"), cmd.equals("user.AddPhysical"), now);
				break;
			case "rank.getRankConfigList":
				data = rankConfigs();
				break;
			case "rank.getRankTOPList":
			case "rank.getRankInfo":
			case "rank.addRank":
				if (in.getInt("rank_id") != ACTIVE_RANK) {
					return reply(0, "rank " + in.getInt("rank_id") + " is not running", new JSONObject(), now);
				}
				data = rank(user, cmd, in, now);
				break;
			case "notice.getNoticeList":
				data = notices();
				break;
			case "userpk.getPkUser":
				data = opponent(user);
				break;
			default:
				return reply(0, "unknown command: " + cmd, new JSONObject(), now);
			}
		} catch (RuntimeException e) {
			// org.json and Base64 errors: a request the server cannot read.
			return reply(0, "bad request: " + e, new JSONObject(), now);
		}
		return reply(1, "ok", data, now);
	}

	private JSONObject login(String loginId, int gameId) {
		User user = m_users.get(loginId);
		if (user == null) {
			user = new User();
			user.id = m_users.size() + 1;
			user.loginId = loginId;
			user.physicalTime = System.currentTimeMillis() / 1000;
			m_users.put(loginId, user);
		}
		user.gameId = gameId;
		String session = UUID.randomUUID().toString().replace("-", "");
		m_sessions.put(session, user);
		return new JSONObject().put("ret", 1).put("session_id", session).put("user_name", "user" + user.id)
				.put("login_id", loginId).put("user_id", user.id);
	}

	/**
	 * One point comes back every 600 s while there are fewer than 5; the clock of a full account
	 * stays at now, so the wait for the next point starts at the next deduct.
	 */
	private void regenerate(User user, long now) {
		if (user.physicalPoint >= PHYSICAL_MAX) {
			user.physicalTime = now;
			return;
		}
		long gained = (now - user.physicalTime) / PHYSICAL_SECONDS;
		user.physicalPoint = (int) Math.min(PHYSICAL_MAX, user.physicalPoint + gained);
		user.physicalTime = user.physicalPoint >= PHYSICAL_MAX ? now : user.physicalTime + gained * PHYSICAL_SECONDS;
	}

	private JSONObject info(User user, long now) {
		regenerate(user, now);
		JSONObject info = new JSONObject().put("user_id", user.id).put("game_id", user.gameId)
				.put("login_id", user.loginId).put("user_name", "user" + user.id).put("nickname", user.nickname)
				.put("login_days", 1).put("level", user.level).put("money", 0).put("gold", 0)
				.put("physical_point", user.physicalPoint).put("physical_time", user.physicalTime)
				.put("hit_record", user.hitRecord).put("kPropertyS1", user.s1);
		for (int i = 1; i <= 5; i++) {
			info.put("kPropertyN" + i, user.n[i]);
		}
		return info;
	}

	/** Every value arrives as a JSON string; the numbers must parse. */
	private JSONObject updateUser(User user, JSONObject in, long now) {
		if (in.has("nickname")) user.nickname = in.getString("nickname");
		if (in.has("level")) user.level = in.getInt("level");
		if (in.has("hit_record")) user.hitRecord = in.getInt("hit_record");
		for (int i = 1; i <= 5; i++) {
			if (in.has("kPropertyN" + i)) user.n[i] = in.getInt("kPropertyN" + i);
		}
		// The client sends kPropertyS1 with its quotes escaped ({\"pk_experience\":30}); it is kept
		// unescaped, so the client can read its JSON back.
		if (in.has("kPropertyS1")) user.s1 = in.getString("kPropertyS1").replace("\\\"", "\"");
		return info(user, now);
	}

	/**
	 * Adds or deducts points. Both answer ret 1 ("code" is what the client checks): code 1 when
	 * done, 0 when a deduct finds too few points or the count is not positive. Added points may
	 * go above 5 (bought ones).
	 */
	private JSONObject physical(User user, int point, boolean add, long now) {
		regenerate(user, now);
		int code = point > 0 && (add || user.physicalPoint >= point) ? 1 : 0;
		if (code == 1) {
			user.physicalPoint += add ? point : -point;
		}
		return new JSONObject().put("code", code).put("userInfo", new JSONObject()
				.put("physical_point", user.physicalPoint).put("physical_time", user.physicalTime));
	}

	private String image(String name) {
		return m_imageBase + name + ".png";
	}

	private JSONArray rankConfigs() {
		return new JSONArray()
				.put(rankConfig(1, 1, m_startTime - 30 * DAY, m_startTime - DAY))
				.put(rankConfig(2, 0, m_startTime - DAY, m_startTime + 30 * DAY))
				.put(rankConfig(ACTIVE_RANK, 1, m_startTime - DAY, m_startTime + 30 * DAY));
	}

	private JSONObject rankConfig(int rankId, int status, long begin, long end) {
		JSONObject extend = new JSONObject().put("RankInfo",
				new JSONObject().put("EndDate", end).put("Detail", image("rank_detail" + rankId)));
		return new JSONObject().put("rank_id", rankId).put("game_id", 1).put("begin_time", begin)
				.put("end_time", end).put("status", status).put("img_url", image("rank" + rankId))
				.put("summary", "Rank " + rankId + ": run as far as you can").put("extend", extend.toString());
	}

	/** Best score per user; the list is sorted by score, the earlier score first on a tie. */
	private Object rank(User user, String cmd, JSONObject in, long now) {
		if (cmd.equals("rank.addRank") && in.getInt("score") > user.score) {
			user.score = in.getInt("score");
			user.scoreTime = now;
		}
		List<User> ranked = new ArrayList<User>();
		for (User u : m_users.values()) {
			if (u.score >= 0) ranked.add(u);
		}
		ranked.sort((a, b) -> a.score != b.score ? b.score - a.score : Long.compare(a.scoreTime, b.scoreTime));
		if (cmd.equals("rank.getRankTOPList")) {
			JSONArray top = new JSONArray();
			for (int i = 0; i < ranked.size() && i < 50; i++) {
				top.put(rankRow(ranked.get(i), i + 1));
			}
			return top;
		}
		int index = ranked.indexOf(user);
		return index < 0 ? JSONObject.NULL : rankRow(user, index + 1);
	}

	private JSONObject rankRow(User user, int ranking) {
		return new JSONObject().put("user_id", user.id).put("login_id", user.loginId)
				.put("user_name", "user" + user.id).put("nickname", user.nickname).put("score", user.score)
				.put("content", "").put("create_time", user.scoreTime).put("ranking", ranking);
	}

	/** An ended PK notice, the home notice, a switched-off PK notice and the running PK notice. */
	private JSONArray notices() {
		JSONObject pkInfo = new JSONObject().put("Image", image("pk")).put("Detail", image("pk_detail"));
		return new JSONArray()
				.put(notice(1, 1, m_startTime - 30 * DAY, m_startTime - DAY, "PkInfo", pkInfo))
				.put(notice(2, 1, m_startTime - DAY, m_startTime + 30 * DAY, "NoticeInfo",
						new JSONObject().put("Image", image("notice"))))
				.put(notice(3, 0, m_startTime - DAY, m_startTime + 30 * DAY, "PkInfo", pkInfo))
				.put(notice(4, 1, m_startTime - DAY, m_startTime + 30 * DAY, "PkInfo", pkInfo));
	}

	private JSONObject notice(int noticeId, int status, long begin, long end, String kind, JSONObject info) {
		return new JSONObject().put("notice_id", noticeId).put("game_id", 1).put("notice_name", kind + " " + noticeId)
				.put("begin_time", begin).put("end_time", end).put("summary", "Notice " + noticeId)
				.put("extend", new JSONObject().put(kind, info).toString()).put("status", status);
	}

	/** The other user whose best distance is nearest; no data when there is none. */
	private Object opponent(User user) {
		User best = null;
		for (User u : m_users.values()) {
			if (u != user && (best == null
					|| Math.abs(u.hitRecord - user.hitRecord) < Math.abs(best.hitRecord - user.hitRecord))) {
				best = u;
			}
		}
		if (best == null) {
			return JSONObject.NULL;
		}
		return new JSONObject().put("user_id", best.id).put("hit_record", best.hitRecord)
				.put("kPropertyN2", best.n[2]).put("kPropertyN3", best.n[3]);
	}

	private static String reply(int ret, String message, Object data, long now) {
		return new JSONObject().put("ret", ret).put("message", message).put("server_time", now).put("data", data)
				.toString();
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static byte[] png(Color color, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
