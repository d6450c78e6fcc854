/*
 * Client for the server's ranking commands. Each request method first checks MDS_Login for a
 * successful login and otherwise does nothing. It then sends an asynchronous GET, built by
 * MDS_Util.getAbsoluteUrl with the session ID, and reports parsed results through an
 * MDS_RankListListener. Several methods fetch rank.getRankConfigList and pick the active
 * configuration entry. getRankTopList, getMyRankInfo and uploadMyScore go through getCurrentRankID
 * to learn the rank ID before their second request, which carries a JSON payload that is
 * Base64-encoded and then URL-encoded into the data parameter. The instance keeps the latest top
 * list and the active ranking's end date, both written from network callbacks.
 */
package com.telbevia.game.server;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDS_Rank 
{
	/**
	 * Shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static MDS_Rank _singleton = null;
	
	/**
	 * Holds the latest top list. getRankTopList clears and refills this same object, so references
	 * obtained from getRankListItems or onRankListUpdateFinished see later refreshes.
	 */
	private ArrayList<MDS_RankItem> m_rankList = new ArrayList<MDS_RankItem>(0);
	/**
	 * EndDate read from the active entry's extend JSON by getCurrentRankID and compared with the
	 * login time in uploadMyScore. It keeps its last value (0 at first) when no active entry is
	 * found.
	 */
	private int m_currentRankEndDate = 0;
	
	public static MDS_Rank getInstance()
	{
		if (_singleton == null)
		{
			_singleton = new MDS_Rank();
		}
		
		return _singleton;
	}
	
	
	/**
	 * Returns the live list, not a copy. It is empty until a top-list response succeeds and is
	 * cleared again when each later response arrives.
	 */
	public ArrayList<MDS_RankItem> getRankListItems()
	{
		return m_rankList;
	}
	
	
	/**
	 * Two requests in sequence: getCurrentRankID resolves the active rank ID, and only when it
	 * finds one does the nested callback request rank.getRankTOPList for that ID.
	 */
	public void getRankTopList(final MDS_RankListListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == true)
		{
			getCurrentRankID(new MDS_GetCurrentRankIDListener()
			{
				public void onGetCurrentRankID(int rankID)
				{
					String requestParam1 = "cmd=rank.getRankTOPList&data=";
					// The rank ID is sent as a quoted string here, e.g. rankID 7 gives
					// {"rank_id":"7"}, whereas uploadMyScore sends it as a number.
					String requestParam2 = "{\"rank_id\":\"" + rankID + "\"}";
					String requestParam3 = "&session_id=" + MDS_Login.getInstance().getSessionID();
					
					String param2Base64 = MDS_Base64Util.encode(requestParam2.getBytes());
					// utf-8 를 %EC%95%88 같은 형태로 변경시킨다.
					String encodeURLparam2 = "";
					try 
					{
						// Base64 output can contain +, / and =, which would otherwise be misread
						// inside a query string.
						encodeURLparam2 = URLEncoder.encode(param2Base64, "utf-8");
					}
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
					String requestURL = MDS_Util.getAbsoluteUrl(requestParam1 + encodeURLparam2 + requestParam3);
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(requestURL, new AsyncHttpResponseHandler() 
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException 
						{
							// Cleared before the result flag is checked, so a response reporting
							// failure leaves the list empty and the listener is not called.
							m_rankList.clear();
							
							String result = new String(response);
							MDS_JSONObject mdsObj = new MDS_JSONObject(result);
							if (mdsObj.getResultSucceed() == true)
							{
								JSONArray array = mdsObj.getDataArray();
								for (int i = 0; i < array.length(); i++)
								{
									// A JSONException from a malformed entry propagates out of
									// onSuccess after the earlier entries were added, and the
									// listener is not called.
									MDS_RankItem item = createRankItem(array.getJSONObject(i));
									m_rankList.add(item);
								}
								
								// The listener receives the same list object held in m_rankList.
								listener.onRankListUpdateFinished(m_rankList);
							}
							else
							{
								String message = mdsObj.getResultDescription();
								System.err.print(message);
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
						{
						
						}
					});
				}
			});
		}
	}
	
	
	/**
	 * Every key must be present with a convertible value, otherwise getInt, getString or getLong
	 * throws JSONException to the caller's onSuccess.
	 */
	private MDS_RankItem createRankItem(JSONObject data) throws JSONException
	{
		MDS_RankItem newItem = new MDS_RankItem(data.getInt("user_id")
				, data.getString("login_id")
				, data.getString("user_name")
				, data.getString("nickname")
				, data.getInt("score")
				, data.getString("content")
				, data.getLong("create_time")
				, data.getInt("ranking"));
		return newItem;
	}
	
	
	/**
	 * Fetches the configuration list, picks the active entry, downloads its img_url through
	 * MDS_Util and hands the bytes to the listener. Nothing is reported when no entry is active.
	 */
	public void getRankImage(final Context context, final MDS_RankListListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == true)
		{
			String requestURL = MDS_Util.getAbsoluteUrl("cmd=rank.getRankConfigList&session_id=" + MDS_Login.getInstance().getSessionID());
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(requestURL, new AsyncHttpResponseHandler() 
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException 
				{
					String result = new String(response);
					MDS_JSONObject mdsObj = new MDS_JSONObject(result);
					if (mdsObj.getResultSucceed() == true && mdsObj.getDataArray() != null)
					{
						JSONArray data = mdsObj.getDataArray();
						JSONObject rankObject = null;
						for (int i = 0; i < data.length(); i++)
						{
							// Active entry: the first one with game_id 1, status 1 and begin_time
							// <= server time <= end_time, both ends inclusive. E.g. server time
							// 500 matches begin 400 / end 500 but not end 499.
							if (data.getJSONObject(i).getInt("game_id") == 1 &&
									data.getJSONObject(i).getInt("begin_time") <= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("end_time") >= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("status") == 1)
							{
								rankObject = data.getJSONObject(i);
								break;
							}
						}
						
						// No active ranking, so no download and no listener call.
						if(rankObject == null)
							return;
						
						String imageURL = rankObject.getString("img_url");
						MDS_Util.downloadImage(context, imageURL, true, new MDS_Util.DownloadImageListener() 
						{
							@Override
							public void onImageDownloadFinished(byte[] data)
							{
								if (listener != null)
									listener.onRankImageDownloadFinished(data);
							}
							
							@Override
							public void onImageDownloadFailed()
							{
								
							}
						});
					}
					else
					{
						String message = mdsObj.getResultDescription();
						System.err.print(message);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
				{
				
				}
			});
		}
	}
	
	
	/**
	 * Same configuration lookup as getRankImage, but reports the active entry's summary string
	 * instead of an image.
	 */
	public void getSummary(final MDS_RankListListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == true)
		{
			String requestURL = MDS_Util.getAbsoluteUrl("cmd=rank.getRankConfigList&session_id=" + MDS_Login.getInstance().getSessionID());
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(requestURL, new AsyncHttpResponseHandler() 
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException 
				{
					String result = new String(response);
					MDS_JSONObject mdsObj = new MDS_JSONObject(result);
					if (mdsObj.getResultSucceed() == true && mdsObj.getDataArray() != null)
					{
						JSONArray data = mdsObj.getDataArray();
						JSONObject rankObject = null;
						for (int i = 0; i < data.length(); i++)
						{
							// Same selection rule as getRankImage: the first entry with game_id 1
							// and status 1 whose begin/end window contains the server time.
							if (data.getJSONObject(i).getInt("game_id") == 1 &&
									data.getJSONObject(i).getInt("begin_time") <= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("end_time") >= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("status") == 1)
							{
								rankObject = data.getJSONObject(i);
								break;
							}
						}
						
						if(rankObject == null)
							return;
						
						String summary = rankObject.getString("summary");
						if(listener != null)
							listener.onRankSummary(summary);
					}
					else
					{
						String message = mdsObj.getResultDescription();
						System.err.print(message);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
				{
				
				}
			});
		}
	}
	
	
	/**
	 * Callbacks for the request methods. Each public request method calls exactly one of these
	 * five, and only after a successful, parseable response.
	 */
	public interface MDS_RankListListener
	{
		public void onRankListUpdateFinished(ArrayList<MDS_RankItem> list);
		public void onRankImageDownloadFinished(byte[] data);
		public void onMyRankInfo(RankInfo info);
		public void onRankSummary(String summary);
		public void onRankExtendData(JSONObject extendData);
	}
	
	
	/**
	 * Internal callback used to chain a second request once the active rank ID is known.
	 */
	private interface MDS_GetCurrentRankIDListener
	{
		public void onGetCurrentRankID(int rankID);
	}
	
	
	/**
	 * Stores the active entry's end date before invoking the listener, so a callback such as
	 * uploadMyScore's reads the value from this same response. If no entry matches, the listener
	 * is never called and the dependent request is not sent.
	 */
	private void getCurrentRankID(final MDS_GetCurrentRankIDListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == true)
		{
			String requestURL = MDS_Util.getAbsoluteUrl("cmd=rank.getRankConfigList&session_id=" + MDS_Login.getInstance().getSessionID());
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(requestURL, new AsyncHttpResponseHandler() 
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException 
				{
					String result = new String(response);
					MDS_JSONObject mdsObj = new MDS_JSONObject(result);
					if (mdsObj.getResultSucceed() == true && mdsObj.getDataArray() != null)
					{
						JSONArray data = mdsObj.getDataArray();
						for (int i = 0; i < data.length(); i++)
						{
							if (data.getJSONObject(i).getInt("game_id") == 1 &&
									data.getJSONObject(i).getInt("begin_time") <= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("end_time") >= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("status") == 1)
							{
								// extend holds a JSON object as a string, so it is parsed again to
								// reach RankInfo.EndDate. A missing key throws before the listener
								// is reached.
								m_currentRankEndDate = new JSONObject(data.getJSONObject(i).getString("extend")).getJSONObject("RankInfo").getInt("EndDate");
								if(listener != null)
									listener.onGetCurrentRankID(data.getJSONObject(i).getInt("rank_id"));
								// Only the first matching entry is used.
								break;
							}
						}
					}
					else
					{
						String message = mdsObj.getResultDescription();
						System.err.print(message);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
				{
				
				}
			});
		}
	}
	
	
	/**
	 * Reports the active entry's extend string, parsed into a JSONObject. The listener must not be
	 * null, as it is called without a check.
	 */
	public void getExtendData(final MDS_RankListListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == true)
		{
			String requestURL = MDS_Util.getAbsoluteUrl("cmd=rank.getRankConfigList&session_id=" + MDS_Login.getInstance().getSessionID());
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(requestURL, new AsyncHttpResponseHandler() 
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException 
				{
					String result = new String(response);
					MDS_JSONObject mdsObj = new MDS_JSONObject(result);
					if (mdsObj.getResultSucceed() == true && mdsObj.getDataArray() != null)
					{
						JSONArray data = mdsObj.getDataArray();
						JSONObject rankObject = null;
						for (int i = 0; i < data.length(); i++)
						{
							if (data.getJSONObject(i).getInt("game_id") == 1 &&
									data.getJSONObject(i).getInt("begin_time") <= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("end_time") >= mdsObj.getServerTime() &&
									data.getJSONObject(i).getInt("status") == 1)
							{
								rankObject = data.getJSONObject(i);
								break;
							}
						}
						
						if(rankObject == null)
							return;
						
						String extendDataString = rankObject.getString("extend");
						listener.onRankExtendData(new JSONObject(extendDataString));
					}
					else
					{
						String message = mdsObj.getResultDescription();
						System.err.print(message);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
				{
				
				}
			});
		}
	}
	
	
	/**
	 * Resolves the active rank ID, then requests rank.getRankInfo for the current user's entry in
	 * that ranking.
	 */
	public void getMyRankInfo(final MDS_RankListListener listener)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == true)
		{
			getCurrentRankID(new MDS_GetCurrentRankIDListener()
			{
				public void onGetCurrentRankID(int rankID)
				{
					String requestParam1 = "cmd=rank.getRankInfo&data=";
					String requestParam2 = "{\"rank_id\":\"" + rankID + "\"}";
					String requestParam3 = "&session_id=" + MDS_Login.getInstance().getSessionID();
					
					String param2Base64 = MDS_Base64Util.encode(requestParam2.getBytes());
					// utf-8 를 %EC%95%88 같은 형태로 변경시킨다.
					String encodeURLparam2 = "";
					try 
					{
						encodeURLparam2 = URLEncoder.encode(param2Base64, "utf-8");
					}
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
					String requestURL = MDS_Util.getAbsoluteUrl(requestParam1 + encodeURLparam2 + requestParam3);
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(requestURL, new AsyncHttpResponseHandler() 
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) throws JSONException 
						{
							String result = new String(response);
							MDS_JSONObject mdsObj = new MDS_JSONObject(result);
							// When the result succeeds but carries no data object, this condition
							// fails, so the else branch also prints the description before the
							// placeholder below is sent.
							if (mdsObj.getResultSucceed() == true && mdsObj.getDataObject() != null)
							{
								JSONObject data = mdsObj.getDataObject();
								// Same keys as createRankItem, plus the server time carried by
								// this response.
								RankInfo rankInfo = new RankInfo(data.getInt("user_id")
																, data.getString("login_id")
																, data.getString("user_name")
																, data.getString("nickname")
																, data.getInt("score")
																, data.getString("content")
																, data.getLong("create_time")
																, data.getInt("ranking")
																, mdsObj.getServerTime());
								listener.onMyRankInfo(rankInfo);
															
							}
							else
							{
								String message = mdsObj.getResultDescription();
								System.err.print(message);
							}
							
							// A success with no data object sends a placeholder built from
							// MDS_User: score 0, ranking 0, empty content.
							if(mdsObj.getResultSucceed() && mdsObj.getDataObject() == null)
							{
								RankInfo rankInfo = new RankInfo(MDS_User.getInstance().getUserID()
																, MDS_User.getInstance().getLoginID()
																, MDS_User.getInstance().getUserName()
																, MDS_User.getInstance().getNickName()
																, 0
																, ""
																, MDS_User.getInstance().getServerTime()
																, 0
																, mdsObj.getServerTime());
								listener.onMyRankInfo(rankInfo);
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
						{
						
						}
					});
				}
			});
		}
	}
	
	/**
	 * The current user's entry: the MDS_RankItem fields plus the response's server time. As a
	 * non-static inner class it is created only through an MDS_Rank instance, here inside the
	 * request callbacks.
	 */
	public class RankInfo
	{
		private int m_userID = 0;
		private String m_loginID = "";
		private String m_userName = "";
		private String m_nickName = "";
		private int m_score = 0;
		private String m_content = "";
		private long m_createTime = 0;
		private int m_ranking = 0;
		private long m_serverTime = 0;
		
		
		public RankInfo(int userID, String loginID, String userName, String nickName, int score,
				String content, long createTime, int ranking, long serverTime) 
		{
			m_userID = userID;
			m_loginID = loginID;
			m_userName = userName;
			m_nickName = nickName;
			m_score = score;
			m_content = content;
			m_createTime = createTime;
			m_ranking = ranking;
			m_serverTime = serverTime;
		}
		public int getUserID() {
			return m_userID;
		}
		public String getLoginID() {
			return m_loginID;
		}
		public String getUserName() {
			return m_userName;
		}
		public String getNickName() {
			return m_nickName;
		}
		public int getScore() {
			return m_score;
		}
		public String getContent() {
			return m_content;
		}
		public long getCreateTime() {
			return m_createTime;
		}
		public int getRanking() {
			return m_ranking;
		}
		public long getServerTime() {
			return m_serverTime;
		}
	}
	
	
	/**
	 * Submits a score via rank.addRank. The rank ID lookup runs first, so the end-date check uses
	 * the value just stored by getCurrentRankID.
	 */
	public void uploadMyScore(final long score)
	{
		if (MDS_Login.getInstance().isLoginSucceed() == true)
		{
			getCurrentRankID(new MDS_GetCurrentRankIDListener()
			{
				public void onGetCurrentRankID(int rankID)
				{
					// Example: with EndDate 1000, a login time of 900 or 1000 sends the score,
					// while 1001 skips the request.
					if(m_currentRankEndDate >= MDS_Login.getInstance().getLoginTime())
					{
						String requestParam1 = "cmd=rank.addRank&data=";
						// Numbers are unquoted here, e.g. rankID 7 and score 1200 give
						// {"rank_id":7,"score":1200}.
						String requestParam2 = "{\"rank_id\":" + rankID + ",\"score\":" + score + "}";
						String requestParam3 = "&session_id=" + MDS_Login.getInstance().getSessionID();
						
						String param2Base64 = MDS_Base64Util.encode(requestParam2.getBytes());
						// utf-8 를 %EC%95%88 같은 형태로 변경시킨다.
						String encodeURLparam2 = "";
						try 
						{
							encodeURLparam2 = URLEncoder.encode(param2Base64, "utf-8");
						}
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
						String requestURL = MDS_Util.getAbsoluteUrl(requestParam1 + encodeURLparam2 + requestParam3);
						AsyncHttpClient client = new AsyncHttpClient();
						client.get(requestURL, new AsyncHttpResponseHandler() 
						{
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] response) 
							{
							
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
							{
							
							}
						});
					}
				}
			});
		}
	}
}
