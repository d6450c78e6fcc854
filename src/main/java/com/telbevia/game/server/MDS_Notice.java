/*
 * Fetches the server's notice list for the logged-in session and picks out one notice per call.
 * All three public fetch methods send the same notice.getNoticeList request with the session ID
 * from MDS_Login and parse the reply through MDS_JSONObject. They then scan the data array for the
 * first matching entry: either by notice ID, or as the game_id 1 entry that is active at server
 * time and whose extend JSON holds a "PkInfo" or "NoticeInfo" key. The match is copied into an
 * MDS_NoticeInfoItem and passed to the caller's listener. The only shared state is the lazily
 * created singleton.
 */
package com.telbevia.game.server;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDS_Notice {
	/**
	 * Holds the one instance that getInstance hands out; it stays null until the first call.
	 */
	private static MDS_Notice _singleton = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MDS_Notice getInstance(){
		if (_singleton == null) {
			_singleton = new MDS_Notice();
		}
		return _singleton;
	}
	
	/**
	 * Get notice info from the server.
	 */
	public void getNotice(final int noticeID, final MDS_NoticeListener listener) {
		// Without a successful login no request is sent and the listener is never called, so the
		// caller gets no signal in this case.
		if (MDS_Login.getInstance().isLoginSucceed() == false) {
			return;
		}
		// The query text carries the command and the current session ID, and MDS_Util turns it
		// into the absolute URL. The other two fetch methods send this identical request and
		// differ only in how they choose an entry.
		String requestURL = MDS_Util.getAbsoluteUrl("cmd=notice.getNoticeList" + "&session_id=" + MDS_Login.getInstance().getSessionID());
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler runs asynchronously, so getNotice returns before any listener call.
		client.get(requestURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException {
				// The response bytes are decoded with the platform default charset.
				String result = new String(response);
		    	MDS_JSONObject mdsObj = new MDS_JSONObject(result);
		    	// This path needs both a success flag and a non-null data array. Otherwise the
		    	// server's description is printed to stderr and the listener is not called.
		    	if (mdsObj.getResultSucceed() == true && mdsObj.getDataArray() != null) {
		    		JSONArray dataArray = mdsObj.getDataArray();
		    		JSONObject pkObject = null;
		    		// The scan is linear and the first entry whose notice_id equals the requested
		    		// ID wins. Any later entries with the same ID are ignored.
		    		for(int i = 0; i <dataArray.length(); i++){
		    			if (dataArray.getJSONObject(i).getInt("notice_id")==noticeID){
		    				pkObject = dataArray.getJSONObject(i);	
		    				break;
		    			}
		    		}
		    		//没有找到活动
		    		if (pkObject == null) {
		    			// If no entry has the requested ID, the method returns silently without
		    			// notifying the listener.
		    			return;
		    		}
			    	// All eight fields are copied here. getInt, getLong and getString throw
			    	// JSONException when a key is absent or has the wrong type, and that exception
			    	// propagates out of onSuccess.
			    	MDS_NoticeInfoItem item = new MDS_NoticeInfoItem(pkObject.getInt("notice_id"), pkObject.getInt("game_id"), pkObject.getString("notice_name"), pkObject.getLong("begin_time"), pkObject.getLong("end_time"), pkObject.getString("summary"), pkObject.getString("extend"), pkObject.getInt("status"));
			    	listener.onGetNoticeInfoFinished(item);
		    	}else {	    		
			    	String message = mdsObj.getResultDescription();
			    	System.err.print(message);
		    	}
			}
		});
	}
	
	/**
	 * Holds one notice entry's fields exactly as the server sent them. It has only getters, so its
	 * values are fixed once it is built.
	 */
	public class MDS_NoticeInfoItem {
		private int m_noticeID;
		private int m_gameID;
		private String m_noticeName;
		private long m_beginTime;
		private long m_endTime;
		private String m_summary;
		private String m_extend;
		private int m_status;
		
		public MDS_NoticeInfoItem(int noticeID,int gameID,String noticeName,long beginTime,long endTime,String summary,String extend,int status){
			m_noticeID = noticeID;
			m_gameID = gameID;
			m_noticeName = noticeName;
			m_beginTime = beginTime;
			m_endTime = endTime;
			m_summary = summary;
			m_extend = extend;
			m_status = status;
		}
		
		public int getNoticeID() {
			return m_noticeID;
		}
		
		public int getGameID() {
			return m_gameID;
		}
		
		public String getNoticeName() {
			return m_noticeName;
		}
		
		public long getBeginTime() {
			return m_beginTime;
		}
		
		public long getEndTime() {
			return m_endTime;
		}
		
		public String getSummary() {
			return m_summary;
		}
		
		public String getExtend() {
			return m_extend;
		}
		
		public int getStatus() {
			return m_status;
		}
	}
	
	/**
	 * Callback for getNotice, which only ever reports success.
	 */
	public interface MDS_NoticeListener {
		public void onGetNoticeInfoFinished(MDS_NoticeInfoItem notice);
	}
	
	 /**
	 * Get PKnotice info from the server.
	 * if get PKnotice info success, you can get the PK image.
	 */
	public void getPKNotice(final MDS_PKNoticeListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == false) {
			return;
		}
		
		String requestURL = MDS_Util.getAbsoluteUrl("cmd=notice.getNoticeList" + "&session_id=" + MDS_Login.getInstance().getSessionID());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(requestURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException {
				String result = new String(response);
		    	MDS_JSONObject mdsObj = new MDS_JSONObject(result);
		    	if (mdsObj.getResultSucceed() == true && mdsObj.getDataArray() != null) {
		    		JSONArray dataArray = mdsObj.getDataArray();
		    		JSONObject pkObject = null;
		    		for(int i = 0; i <dataArray.length(); i++)
		    		{
		    			
		    			// Only entries with game_id 1 are considered. They must also have status 1
		    			// and a server time inside [begin_time, end_time], with both bounds
		    			// inclusive. For example, server time 1000 with begin 900 and end 1000
		    			// matches.
		    			if (dataArray.getJSONObject(i).getInt("game_id")==1) {
		    				// 如果当前时间在PK活动中
		    				if (dataArray.getJSONObject(i).getInt("status")==1
		    						&&mdsObj.getServerTime()>=dataArray.getJSONObject(i).getInt("begin_time")
		    						&&mdsObj.getServerTime()<=dataArray.getJSONObject(i).getInt("end_time")) 
		    				{
			    				// The extend field is itself JSON text, and it is parsed here only
			    				// to test for the "PkInfo" key.
			    				String extendString=dataArray.getJSONObject(i).getString("extend");
			    				try {
									JSONObject extenJsonObject= new JSONObject(extendString);
									// isNull is true for an absent key or a JSON null, so an entry
									// qualifies only when PkInfo holds a real value.
									if (!extenJsonObject.isNull("PkInfo")) {
										pkObject = dataArray.getJSONObject(i);	
						    			break;
									}
								} catch (JSONException e) {
									// An extend string that is not valid JSON just skips this
									// entry, and the scan continues.
									e.printStackTrace();
								}	
								
			    			}
		    			}
		    			
		    		}
		    		//没有找到活动
		    		if (pkObject == null) {
		    			// The failure is reported, and the log line written, only when a listener
		    			// was given.
		    			if (listener!=null) {
							listener.onGetPKNoticeInfoFailed("未查询到PK公告");
							Log.e("MDS","未查询到PK公告");
						}
		    			return;
		    		}
			    	// Built the same way as in getNotice, from the first entry that passed every
			    	// check.
			    	MDS_NoticeInfoItem item = new MDS_NoticeInfoItem(pkObject.getInt("notice_id"), pkObject.getInt("game_id"), pkObject.getString("notice_name"), pkObject.getLong("begin_time"), pkObject.getLong("end_time"), pkObject.getString("summary"), pkObject.getString("extend"), pkObject.getInt("status"));
			    	if (listener!=null) {
			    		listener.onGetPKNoticeInfoFinished(item);
					}
			    	
		    	}else {	    		
			    	// When the server reports failure or returns no data array, its description
			    	// goes to onGetPKNoticeInfoFailed.
			    	String message = mdsObj.getResultDescription();
			    	if (listener!=null) {
			    		listener.onGetPKNoticeInfoFailed(message);
				    	Log.e("MDS",message);
					}
		    	}
			}
		});
	}
	
	/**
	 * The finished callback may throw JSONException, so implementations can parse the extend JSON
	 * without catching. Anything they throw propagates back into onSuccess.
	 */
	public interface MDS_PKNoticeListener {
		public void onGetPKNoticeInfoFinished(MDS_NoticeInfoItem notice) throws JSONException;
		public void onGetPKNoticeInfoFailed(String errInfo);
	}
	
	 /**
	 * Get homepagenotice info from the server.
	 * if get homepagenotice info success, you can get the homepagenotice image.
	 */
	public void getHomePageNoticeInfo(final MDS_HomePageNoticeListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == false) {
			return;
		}
	
		String requestURL = MDS_Util.getAbsoluteUrl("cmd=notice.getNoticeList" + "&session_id=" + MDS_Login.getInstance().getSessionID());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(requestURL, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException {
				String result = new String(response);
		    	MDS_JSONObject mdsObj = new MDS_JSONObject(result);
		    	if (mdsObj.getResultSucceed() == true && mdsObj.getDataArray() != null) {
		    		JSONArray dataArray = mdsObj.getDataArray();
		    		JSONObject pkObject = null;
		    		// The selection rules match getPKNotice, except that the extend JSON must hold
		    		// "NoticeInfo" instead of "PkInfo".
		    		for(int i = 0; i <dataArray.length(); i++) {
		    			//获取游戏公告
		    			if (dataArray.getJSONObject(i).getInt("game_id")==1) {
		    				// 如果当前时间在notice活动中				
		    				if (dataArray.getJSONObject(i).getInt("status")==1
		    						&&mdsObj.getServerTime()>=dataArray.getJSONObject(i).getInt("begin_time")
		    						&&mdsObj.getServerTime()<=dataArray.getJSONObject(i).getInt("end_time"))	{
			    				String extendString = dataArray.getJSONObject(i).getString("extend");
			    				try {
									JSONObject extenJsonObject= new JSONObject(extendString);
									// An absent key or a JSON null "NoticeInfo" leaves the entry
									// unselected.
									if (!extenJsonObject.isNull("NoticeInfo")) {
										pkObject = dataArray.getJSONObject(i);	
						    			break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}	
			    			}
		    			}
		    		}
		    		//没有找到活动
		    		if (pkObject == null) {
		    			if (listener!=null) {
							listener.onGetHomePageNoticeInfoFailed("未查询到首页公告");
							Log.e("MDS","未查询到首页公告");
						}
		    			return;
		    		}
			    	// Built from the first entry that is active for game_id 1 and has a non-null
			    	// NoticeInfo.
			    	MDS_NoticeInfoItem item = new MDS_NoticeInfoItem(pkObject.getInt("notice_id"), pkObject.getInt("game_id"), pkObject.getString("notice_name"), pkObject.getLong("begin_time"), pkObject.getLong("end_time"), pkObject.getString("summary"), pkObject.getString("extend"), pkObject.getInt("status"));
			    	if (listener!=null) {
			    		listener.onGetHomePageNoticeInfoFinished(item);
					}
		    	}else {	    		
			    	String message = mdsObj.getResultDescription();
			    	if (listener!=null) {
			    		listener.onGetHomePageNoticeInfoFailed(message);
				    	Log.e("MDS",message);
					}
		    	}
			}
		});
	}
	
	/**
	 * Same shape as the PK listener, with the same rule that the finished callback may throw
	 * JSONException into the response handler.
	 */
	public interface MDS_HomePageNoticeListener{
		public void onGetHomePageNoticeInfoFinished(MDS_NoticeInfoItem notice)throws JSONException;
		public void onGetHomePageNoticeInfoFailed(String errInfo);
	}
}
