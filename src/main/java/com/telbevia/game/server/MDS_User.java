/*
 * Keeps a cached copy of the logged-in player's profile and keeps it in step with a game server
 * through asynchronous HTTP GET requests. Each request first asks MDS_Login whether login
 * succeeded, then builds a query string with a command and the session ID and passes it to
 * MDS_Util.getAbsoluteUrl. Write requests also carry a JSON payload that is Base64-encoded and
 * then URL-encoded. Responses are parsed through MDS_JSONObject; on success the cached fields are
 * overwritten from its data object and the caller's listener is notified. The getters only read
 * the cache, so they return the defaults until a request has completed.
 */
package com.telbevia.game.server;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MDS_User {

	/**
	 * Created lazily by getInstance; the constructor is public, so any instance made with new
	 * keeps its own separate state.
	 */
	private static MDS_User _singleton = null;
	
	public MDS_User(){}
	
	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static MDS_User getInstance() {
		
		if (_singleton == null) {
			_singleton = new MDS_User();
		}
		
		return _singleton;
	}
	
	/**
	 * Cached profile values start at zero or empty and keep those values until a successful
	 * response fills them in.
	 */
	private int m_userID 			= 0;
	private int m_gameID 			= 0;
	private String m_loginID 		= "";
	private String m_userName		= "";
	private String m_nickName		= "";
	private int m_loginDays	 		= 0;
	private int m_level				= 0;
	private int m_money 			= 0;
	private int m_gold				= 0;
	private int m_physicalPoint		= 0;
	private long m_physicalTime		= 0;
	private int m_hitRecord			= 0;
	 
	private int m_propertyN1		= 0; 
	private int m_propertyN2		= 0; 
	private int m_propertyN3 		= 0; 	
	private int m_propertyN4 		= 0; 	
	private int m_propertyN5 		= 0; 	
	private String m_propertyS1 	= "";
	
	/**
	 * Server clock taken from the last response that set it. getUserInfo, deductPhysical and
	 * addPhysical set it; the update request sets it only through the getUserInfo call it starts
	 * afterwards.
	 */
	private long m_serverTime		= 0;
	
	public int getUserID() {
		return m_userID;
	}
	
	public int getGameID() {
		return m_gameID;
	}
	
	public String getLoginID() {
		return m_loginID;
	}
	
	public String getUserName() {
		return m_userName;
	}
	
	public int getLoginDays() {
		return m_loginDays;
	}
	
	public String getNickName() {
		return m_nickName;
	}
	
	public int getMoney() {
		return m_money;
	}
	
	public int getLevel() {
		return m_level;
	}
	
	public int getPhysicalPoint() {
		return m_physicalPoint;
	}
	
	public int getGold() {
		return m_gold;
	}
	
	public long getPhysicalTime() {
		return m_physicalTime;
	}
	
	public int getHitRecord() {
		return m_hitRecord;
	}
	
	public int getPropertyN1() {
		return m_propertyN1;
	}
	
	public int getPropertyN2() {
		return m_propertyN2;
	}
	
	public int getPropertyN3() {
		return m_propertyN3;
	}
	
	public int getPropertyN4() {
		return m_propertyN4;
	}
	
	public int getPropertyN5() {
		return m_propertyN5;
	}
	
	public String getPropertyS1() {
		return m_propertyS1;
	}
	
	public long getServerTime() {
		return m_serverTime;
	}
	
	
	/**
	 * Copies each key that is present and not JSON null into its field. A missing or null key
	 * leaves its field unchanged, so a partial response merges into the cache. If a value cannot
	 * be converted, JSONException stops the copy, and the fields assigned before that key keep
	 * their new values.
	 */
	private void updateUserInfo(JSONObject data) throws JSONException {
		if (!data.isNull("user_id"))			m_userID = data.getInt("user_id");
		if (!data.isNull("game_id"))			m_gameID = data.getInt("game_id");
		if (!data.isNull("login_id"))			m_loginID = data.getString("login_id");
		if (!data.isNull("user_name"))			m_userName = data.getString("user_name");
		if (!data.isNull("nickname"))			m_nickName = data.getString("nickname");
		if (!data.isNull("login_days"))			m_loginDays = data.getInt("login_days");
		if (!data.isNull("level"))				m_level = data.getInt("level");
		if (!data.isNull("money"))				m_money	= data.getInt("money");
		if (!data.isNull("gold"))				m_gold = data.getInt("gold");
		if (!data.isNull("physical_point"))		m_physicalPoint	= data.getInt("physical_point");
		if (!data.isNull("physical_time"))		{
			m_physicalTime = data.getLong("physical_time");
		}
		
		if (!data.isNull("hit_record"))			m_hitRecord	= data.getInt("hit_record");
		
		if (!data.isNull("kPropertyN1"))		m_propertyN1 = data.getInt("kPropertyN1");
		if (!data.isNull("kPropertyN2"))		m_propertyN2 = data.getInt("kPropertyN2");
		if (!data.isNull("kPropertyN3"))		m_propertyN3 = data.getInt("kPropertyN3");
		if (!data.isNull("kPropertyN4"))		m_propertyN4 = data.getInt("kPropertyN4");
		if (!data.isNull("kPropertyN5"))		m_propertyN5 = data.getInt("kPropertyN5");
		if (!data.isNull("kPropertyS1"))		m_propertyS1 = data.getString("kPropertyS1");
	}

	/**
	 * Called only when a fetch succeeds; there is no failure callback.
	 */
	public interface MDS_UserInfoListener {
		public void onGetUserInfoFinished();
	}
	
	/**
	 * If login has not succeeded, nothing is sent and the listener is never called. A server-side
	 * failure is only printed to stderr, and an HTTP failure is ignored, so the listener hears
	 * only about success. A null listener is allowed.
	 */
	public void getUserInfo(final MDS_UserInfoListener listener) {
		
		if (MDS_Login.getInstance().isLoginSucceed()) {
			
			String requestParam = "cmd=user.getUserInfo&session_id=" + MDS_Login.getInstance().getSessionID();
			
			String requestURL = MDS_Util.getAbsoluteUrl(requestParam);
			
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.get(requestURL, new AsyncHttpResponseHandler() {
				
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			    	
			    	String result = new String(response);
			    	
			    	MDS_JSONObject mdsObj = new MDS_JSONObject(result);
			    	
			    	if ((mdsObj.getResultSucceed())
			    		&& (mdsObj.getDataObject() != null)) {
			    		
			    		// Set before the merge, so the server time is already updated even if the
			    		// merge below throws.
			    		m_serverTime = mdsObj.getServerTime();
			    		
			    		try {
			    			updateUserInfo(mdsObj.getDataObject());
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    			// Returning here skips the listener, so a badly typed field leaves the
			    			// caller with no callback at all.
			    			return;
			    		}
			    		
			    		//Succeed!
			    		if (listener != null) {
			    			listener.onGetUserInfoFinished();
			    		}
			    	}
			    	else {
			    		String message = mdsObj.getResultDescription();
			    		System.err.print(message);
			    	}
			       
			    }

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
				}
			});
		}
	}
	

	public interface MDS_UserInfoUpdateListener {
		public void onUpdateUserInfoSuccess();
		public void onUpdateUserInfoFailed();
	}
	
	/**
	 * Each non-null argument becomes one JSON key and each null one is left out, so only the
	 * supplied fields are sent. Every value is sent as a JSON string, including numbers. For
	 * example, nickName "Al", level "3" and all others null give {"nickname":"Al","level":"3"}.
	 */
	public void updateUserInfo(String nickName,	String level,
							String hitRecord,
							String pN1, String pN2, String pN3, String pN4, String pN5,
							String pS1,
							final MDS_UserInfoUpdateListener listener) {
		
		// Unlike getUserInfo, a missing login is reported at once through the failure callback.
		if (!MDS_Login.getInstance().isLoginSucceed()) {
			if (listener != null) {
				listener.onUpdateUserInfoFailed();
			}
			return;
		}

		String requestParam1 = "cmd=user.updateUserInfo&data=";
		String requestParam2 = "{";
		// Tracks whether a pair has already been written, so a comma goes only between pairs and
		// never before the first one.
		boolean hasField = false;
		if (nickName != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"nickname\":" + JSONObject.quote(nickName);
			hasField = true;
		}
		
		if (level != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"level\":" + JSONObject.quote(level);
			hasField = true;
		}
		
		if (hitRecord != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"hit_record\":" + JSONObject.quote(hitRecord);
			hasField = true;
		}
		
		if (pN1 != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"kPropertyN1\":" + JSONObject.quote(pN1);
			hasField = true;
		}
		if (pN2 != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"kPropertyN2\":" + JSONObject.quote(pN2);
			hasField = true;
		}
		if (pN3 != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"kPropertyN3\":" + JSONObject.quote(pN3);
			hasField = true;
		}
		if (pN4 != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"kPropertyN4\":" + JSONObject.quote(pN4);
			hasField = true;
		}
		if (pN5 != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			requestParam2 += "\"kPropertyN5\":" + JSONObject.quote(pN5);
			hasField = true;
		}
		if (pS1 != null) {
			if (hasField) {
				requestParam2 += ",";
			}
			// hasField is not set here because no pair follows; if every argument is null, the
			// payload is just "{}".
			requestParam2 += "\"kPropertyS1\":" + JSONObject.quote(pS1);
		}
		requestParam2 += "}";

		String requestParam3 = "&session_id=" + MDS_Login.getInstance().getSessionID();
		// getBytes uses the platform default charset. The Base64 text is then URL-encoded so it
		// travels as a single query value.
		String param2Base64 = MDS_Base64Util.encode(requestParam2.getBytes());
		String encodeURLparam2 = "";
		try {
			// If encoding were to throw, encodeURLparam2 would stay empty and the request would go
			// out with an empty data value. UTF-8 is a charset every Java platform must support.
			encodeURLparam2 = URLEncoder.encode(param2Base64, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String requestURL = MDS_Util.getAbsoluteUrl(requestParam1 + encodeURLparam2 + requestParam3);
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(requestURL, new AsyncHttpResponseHandler() {
			
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		    	
		    	String result = new String(response);
		    	
		    	MDS_JSONObject mdsObj = new MDS_JSONObject(result);
		    	
		    	// A result reported as succeeded but carrying no data object is also treated as a
		    	// failure here.
		    	if ((mdsObj.getResultSucceed())
		    		&& (mdsObj.getDataObject() != null)) {
		    		
		    		try {
		    			updateUserInfo(mdsObj.getDataObject());
		    		} catch (JSONException e) {
		    			e.printStackTrace();
		    			return;
		    		}
		    		
		    		//Succeed!
		    		if (listener != null) {
		    			listener.onUpdateUserInfoSuccess();
		    		}
		    		// Re-fetches the whole profile with no listener, which also refreshes
		    		// m_serverTime. The success callback above has already fired before this
		    		// refresh finishes.
		    		MDS_User.this.getUserInfo(null);
		    	}
		    	else {
		    		String message = mdsObj.getResultDescription();
		    		System.err.print(message);
		    		if (listener != null) {
		    			listener.onUpdateUserInfoFailed();
		    		}
		    	}
		       
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		    	// Transport-level failure is reported without any message, because this listener's
		    	// failure method takes no argument.
		    	if (listener != null) {
	    			listener.onUpdateUserInfoFailed();
	    		}
		    }
		});
		
	}
	
	
	
	/**
	 * deductPhysical and addPhysical share this interface, and each calls only its own success and
	 * failure pair.
	 */
	public interface MDS_UserPhysicalListener {
		public void onUserPhysicalAddSuccess();
		public void onUserPhysicalAddFailed(String errMsg);
		
		public void onUserPhysicalDeductSuccess();
		public void onUserPhysicalDeductFailed(String errMsg);
	}
	
	/**
	 * The point count is sent as a JSON string; for example, 5 becomes {"point":"5"}. Without a
	 * successful login nothing is sent and no callback fires.
	 */
	public void deductPhysical(int physicalPoint, final MDS_UserPhysicalListener listener) {
		
		if (MDS_Login.getInstance().isLoginSucceed()) {
			
			String requestParam1 = "cmd=user.DeductPhysical&data=";
			String requestParam2 = "{\"point\":\"" + physicalPoint + "\"}";
			String requestParam3 = "&session_id=" + MDS_Login.getInstance().getSessionID();
			
			String param2Base64 = MDS_Base64Util.encode(requestParam2.getBytes());
			//encode because the base64 string include '+' '/', these characters are special in URL
			String encodeURLparam2 = "";
			try {
				encodeURLparam2 = URLEncoder.encode(param2Base64, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String requestURL = MDS_Util.getAbsoluteUrl(requestParam1 + encodeURLparam2 + requestParam3);
			
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.get(requestURL, new AsyncHttpResponseHandler() {
				
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			    	
			    	String result = new String(response);
			    	
			    	MDS_JSONObject mdsObj = new MDS_JSONObject(result);
			    	
			    	if ((mdsObj.getResultSucceed())
			    		&& (mdsObj.getDataObject() != null)) {
			    		//Succeed!
			    		JSONObject jsonObject = mdsObj.getDataObject();
			    		
			    		// Stays -1 if "code" is missing or not an int, which then goes to the
			    		// failure branch as "Code: -1".
			    		int code = -1;
			    		try {
			    			code = jsonObject.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
			    		
			    		// Only code 1 counts as success; any other value is passed back as "Code:
			    		// " plus the number.
			    		if (code == 1) {	//deduct successful
				    		try {
			    				// Both values are read from the nested "userInfo" object. If it is
			    				// missing, the exception is printed and the success callback still
			    				// runs. m_serverTime, assigned last, keeps its old value in that
			    				// case.
			    				MDS_User.this.m_physicalPoint = jsonObject.getJSONObject("userInfo").getInt("physical_point");
								MDS_User.this.m_physicalTime = jsonObject.getJSONObject("userInfo").getLong("physical_time");
								MDS_User.this.m_serverTime = mdsObj.getServerTime();
							} catch (JSONException e) {
								e.printStackTrace();
							}
			    			if (listener != null) {
				    			listener.onUserPhysicalDeductSuccess();
				    		}
			    		}
			    		else {
			    			if (listener != null) {
				    			listener.onUserPhysicalDeductFailed("Code: " + code);
				    		}
			    		}
			    		
			    		
			    	}
			    	else {
			    		// A server-side failure here is only logged; the listener is not called,
			    		// and onFailure below does nothing either.
			    		String message = mdsObj.getResultDescription();
			    		Log.e("MDS_User", message);
			    	}
			       
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			    }
			});
		}
		
	}
	/**
	 * Same request and parsing as deductPhysical but with the AddPhysical command. It differs in
	 * that every failure path reaches the listener: a server-side failure passes the server's
	 * description, and an HTTP failure passes the status code.
	 */
	public void addPhysical(int physicalPoint, final MDS_UserPhysicalListener listener) {
		
		if (MDS_Login.getInstance().isLoginSucceed()) {
			
			String requestParam1 = "cmd=user.AddPhysical&data=";
			String requestParam2 = "{\"point\":\"" + physicalPoint + "\"}";
			String requestParam3 = "&session_id=" + MDS_Login.getInstance().getSessionID();
			
			String param2Base64 = MDS_Base64Util.encode(requestParam2.getBytes());
			//encode because the base64 string include '+' '/', these characters are special in URL
			String encodeURLparam2 = "";
			try {
				encodeURLparam2 = URLEncoder.encode(param2Base64, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String requestURL = MDS_Util.getAbsoluteUrl(requestParam1 + encodeURLparam2 + requestParam3);
			
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.get(requestURL, new AsyncHttpResponseHandler() {
				
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			    	
			    	String result = new String(response);
			    	
			    	MDS_JSONObject mdsObj = new MDS_JSONObject(result);
			    	
			    	if ((mdsObj.getResultSucceed())
			    		&& (mdsObj.getDataObject() != null)) {
			    		//Succeed!
			    		JSONObject jsonObject = mdsObj.getDataObject();
			    		
			    		int code = -1;
			    		try {
			    			code = jsonObject.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
			    		
			    		// As with deduct, only code 1 is success; a missing code gives "Code: -1".
			    		if (code == 1) {	//add successful
				    		try {
			    				// These fields and the server time are updated only when
			    				// "userInfo" parses; otherwise the success callback still follows
			    				// with the cache partly or fully unchanged.
			    				MDS_User.this.m_physicalPoint = jsonObject.getJSONObject("userInfo").getInt("physical_point");
								MDS_User.this.m_physicalTime = jsonObject.getJSONObject("userInfo").getLong("physical_time");
								MDS_User.this.m_serverTime = mdsObj.getServerTime();
							} catch (JSONException e) {
								e.printStackTrace();
							}
			    			if (listener != null) {
				    			listener.onUserPhysicalAddSuccess();
				    		}
			    		}
			    		else {
			    			if (listener != null) {
				    			listener.onUserPhysicalAddFailed("Code: " + code);
				    		}
			    		}
			    	}
			    	else {
			    		String message = mdsObj.getResultDescription();
			    		Log.e("MDS_User", message);
			    		if (listener != null) {
			    			listener.onUserPhysicalAddFailed(message);
			    		}
			    	}
			       
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			    	if (listener != null) {
		    			// The status code is passed as text; for example, 500 becomes "500".
		    			listener.onUserPhysicalAddFailed("" + statusCode);
		    		}
			    }
			});
		}
		
	}
}
