/*
 * Holds one login session per process: init creates the singleton with a game ID, and getInstance
 * returns null until it has run. login sends an asynchronous GET whose data parameter is JSON
 * carrying the login ID, Base64-encoded and then URL-encoded. A successful reply fills the
 * session, user and time fields and notifies the listener; any other outcome reports failure.
 * isLoginSucceed just checks that a session ID has been stored.
 */
package com.telbevia.game.server;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MDS_Login {
	// 游戏ID。
	private int m_gameID = 0;
	// 会话ID
	private String m_sessionID = "";
	private String m_userName = "";
	private long m_loginTime = 0;
	private String m_loginID = "";
	private int m_userID = 0;

	private MDS_Login(final int gameID) {
		m_gameID = gameID;
	}

	private static MDS_Login _singleton;

	/**
	 * Later calls return the existing instance and ignore their gameID.
	 */
	public static MDS_Login init(final int gameID) {
		if (_singleton == null) {
			_singleton = new MDS_Login(gameID);
		}
		return _singleton;
	}

	public static MDS_Login getInstance() {
		return _singleton;
	}

	public boolean isLoginSucceed() {
		return !"".equals(m_sessionID);
	}

	public String getSessionID() {
		return m_sessionID;
	}

	public String getUserName() {
		return m_userName;
	}

	public long getLoginTime() {
		return m_loginTime;
	}

	public String getLoginID() {
		return m_loginID;
	}

	public int getUserID() {
		return m_userID;
	}

	public interface MDS_LoginListener {
		void onLoginSuccess();
		void onLoginFailed(final String errMessage);
	}

	public void login(final String loginID, final MDS_LoginListener listener) {
		final String requestParam1 = "cmd=login.login&game_id=" + m_gameID + "&data=";
		final String requestParam2 = "{\"login_id\":\"" + loginID + "\"}";
		final String param2Base64 = MDS_Base64Util.encode(requestParam2.getBytes());
		// If URL encoding fails, the request goes out with an empty data value.
		String encodeURLparam2 = "";
		try {
			encodeURLparam2 = URLEncoder.encode(param2Base64, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String loginURL = MDS_Util.getAbsoluteUrl(requestParam1 + encodeURLparam2);
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get(loginURL, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onRetry(final int retryNo) {
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) throws JSONException {
				final String result = new String(response);
				final MDS_JSONObject mdsObj = new MDS_JSONObject(result);
				// Fails when the outer ret is not 1 or data is absent; the message comes from the
				// outer reply.
				if (!mdsObj.getResultSucceed() || mdsObj.getDataObject() == null) {
					final String message = mdsObj.getResultDescription();
					System.err.print(message);
					if (listener != null) {
						listener.onLoginFailed(message);
					}
				} else {
					final JSONObject data = mdsObj.getDataObject();
					// Success also needs a ret of 1 inside data; fields missing from data keep
					// their previous values.
					if (data.getInt("ret") == 1) {
						if (!data.isNull("session_id")) {
							m_sessionID = data.getString("session_id");
							// Fetches user info, with no listener, once a session ID exists.
							MDS_User.getInstance().getUserInfo(null);
						}
						if (!data.isNull("user_name")) {
							m_userName = data.getString("user_name");
						}
						if (!data.isNull("login_id")) {
							m_loginID = data.getString("login_id");
						}
						if (!data.isNull("user_id")) {
							m_userID = data.getInt("user_id");
						}
						// Login time comes from the reply's server_time field, not the device
						// clock.
						m_loginTime = mdsObj.getServerTime();
						if (listener != null) {
							listener.onLoginSuccess();
						}
					} else {
						final String message = data.getString("message");
						System.err.print(message);
						if (listener != null) {
							listener.onLoginFailed(message);
						}
					}
				}
			}

			// Transport-level failures report only the HTTP status code.
			@Override
			public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, final Throwable e) {
				if (listener != null) {
					listener.onLoginFailed("Http status: " + statusCode);
				}
			}
		});
	}
}
