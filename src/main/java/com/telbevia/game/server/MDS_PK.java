/*
 * Provides PK features on top of the login session. It fetches the player's PK record from
 * userpk.getPkUser. It also uses MDS_Notice.getPKNotice to find the active PK notice and then
 * either downloads that notice's image or hands its parsed extend JSON to the caller. getPKInfo
 * also keeps the last seen notice ID in a private file so the user's values are reset when the
 * notice changes. Every public method returns without any callback when login has not succeeded,
 * and results arrive asynchronously through listeners.
 */
package com.telbevia.game.server;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK单例类 <br>
 * <br>
 * 功能说明：<br>
 * 1.获取玩家PK信息(class PKUserInfo)<br>
 * 2.获取这场活动的PK图片<br>
 * <br>
 * 使用方法：<br>
 * 获取PK实例 ：MDS_PK.getInstance()<br>
 * 通过实例对象调用其它接口<br>
 * 
 */
public class MDS_PK {
	/**
	 * Holds the single instance; it is created on the first getInstance call.
	 */
	private static MDS_PK _singleton = null;

	public static MDS_PK getInstance() {
		if (_singleton == null) {
			_singleton = new MDS_PK();
		}
		return _singleton;
	}

	public interface PKUserSearchListener {
		public void onPKUserSearchFinished(PKUserInfo pkUserInfo);
		public void onPKUserSearchFailed();
	}

	/**
	 * Get the userpk from the server.
	 */
	public void getPkUser(final PKUserSearchListener listener) {
		// Without a successful login the method returns and no listener method is called.
		if (MDS_Login.getInstance().isLoginSucceed() == false) {
			return;
		}

		String requestURL = MDS_Util.getAbsoluteUrl("cmd=userpk.getPkUser"
				+ "&session_id=" + MDS_Login.getInstance().getSessionID());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(requestURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Any HTTP failure ends in onPKUserSearchFailed. The listener is called without a
				// null check here, so callers must pass one.
				listener.onPKUserSearchFailed();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) throws JSONException {
				String result = new String(response);
				MDS_JSONObject mdsObj = new MDS_JSONObject(result);
				// There are three outcomes: success with a data object, success with no data
				// object, and a server-reported failure.
				if (mdsObj.getResultSucceed() == true
						&& mdsObj.getDataObject() != null) {
					// 获取PK信息
					JSONObject data = mdsObj.getDataObject();
					int userID = data.getInt("user_id");
					int hitRecord = data.getInt("hit_record");
					// Win and loss counts come from the fields named kPropertyN2 and kPropertyN3
					// as they stand.
					int winTimes = data.getInt("kPropertyN2");
					int loseTimes = data.getInt("kPropertyN3");
					PKUserInfo pkUserInfo = new PKUserInfo(userID, hitRecord,
							winTimes, loseTimes);
					listener.onPKUserSearchFinished(pkUserInfo);
				}else if (mdsObj.getResultSucceed() && mdsObj.getDataObject() == null){
					System.err.print("没有PK信息");
					// When the server has no PK record, success is still reported, using values
					// held locally by MDS_User for the hit record and both property counts.
					PKUserInfo pkUserInfo = new PKUserInfo(MDS_User
							.getInstance().getUserID() + 5, MDS_User
							.getInstance().getHitRecord(),MDS_User
							.getInstance().getPropertyN2(),MDS_User
							.getInstance().getPropertyN3());
					listener.onPKUserSearchFinished(pkUserInfo);
				} 
				else {
					// The server's failure description goes to stderr before onPKUserSearchFailed
					// is called.
					String message = mdsObj.getResultDescription();
					System.err.print(message);
					listener.onPKUserSearchFailed();
				}
			}
		});
	}
	
	/**
	 * getPKImage uses only onPKImageDownloadFinished, and getPKInfo uses only onPKInfoFinished.
	 */
	public interface  MDS_PKListener {
		public void onPKImageDownloadFinished(byte[] data);
		public void onPKInfoFinished(JSONObject  extJsonObject);
	}
	
	/**
	 * PK用户信息<br>
	 * 属性：<br>
	 * int m_userID<br>
	 * int m_hitrecord<br>
	 * int m_winTimes<br>
	 * int m_loseTimes<br>
	 * 
	 */
	public class PKUserInfo {
		/**
		 * Stores the four values passed to the constructor and has no setters.
		 */
		private int m_userID = 0;
		private int m_hitrecord = 0;
		private int m_winTimes = 0;
		private int m_loseTimes = 0;
		
		public PKUserInfo(int userID, int hitrecord,int winTimes,int loseTimes) {
			m_userID = userID;
			m_hitrecord = hitrecord;
			m_winTimes = winTimes;
			m_loseTimes = loseTimes;
		}

		public int getUserID() {
			return m_userID;
		}
		
		/**
		 * Returns the stored hit record.
		 */
		public int getHirecord() {
			return m_hitrecord;
		}
		
		public int getWinTimes() {
			return m_winTimes;
		}
		
		public int getLoseTimes() {
			return m_loseTimes;
		}
		
		
		
	}
	
	
	/**
	 * 获取PK图片的方法
	 * @param context
	 * @param listener
	 */
	public void getPKImage(final Context context, final MDS_PKListener listener) {
		if (MDS_Login.getInstance().isLoginSucceed() == false) {
			return;
		}
		
		// The notice lookup runs first, and the image is fetched only if an active notice with
		// PkInfo is found. A failed lookup or a failed download produces no callback.
		MDS_Notice.getInstance().getPKNotice(new MDS_Notice.MDS_PKNoticeListener() {
			@Override
			public void onGetPKNoticeInfoFinished(MDS_Notice.MDS_NoticeInfoItem notice) throws JSONException{
				JSONObject extJsonObject= new JSONObject(notice.getExtend());
				// The lookup already ensured PkInfo is non-null, but getJSONObject and getString
				// still throw if PkInfo is not an object or has no "Image" string.
				String imageURL = extJsonObject.getJSONObject("PkInfo").getString("Image");
				//获取pk图片
				MDS_Util.downloadImage(context, imageURL, true, new MDS_Util.DownloadImageListener() {
					
					@Override
					public void onImageDownloadFinished(byte[] data) {
						// The downloaded bytes are forwarded only when a listener was given.
						if (listener != null) {
							listener.onPKImageDownloadFinished(data);
						}
					}
					
					@Override
					public void onImageDownloadFailed() {
						
					}
				});
			}
			
			@Override
			public void onGetPKNoticeInfoFailed(String errInfo) {
				
			}
		});
	}
	
	public void getPKInfo(final Context context, final MDS_PKListener listener){
		if (MDS_Login.getInstance().isLoginSucceed() == false) {
			return;
		}
		
		MDS_Notice.getInstance().getPKNotice(new MDS_Notice.MDS_PKNoticeListener() {
			@Override
			public void onGetPKNoticeInfoFinished(MDS_Notice.MDS_NoticeInfoItem notice)throws JSONException {
				
				// The caller receives the parsed extend JSON before the file bookkeeping below.
				// The listener is invoked unchecked, so it must not be null.
				JSONObject extJsonObject= new JSONObject(notice.getExtend());
				listener.onPKInfoFinished(extJsonObject);
		    	//每次进入时，若公告不一致，则重置之前自己设置的数据
		    	//把PKnoticeid存入本地文件
				File rootFilePath = context.getDir(MDS_Util.DOWNLOAD_DIR, Context.MODE_PRIVATE);
		    	File txtFile = new File(rootFilePath.getAbsolutePath() + "/PKNoticeID");
		    	//如果这个文件存在
		        if(txtFile.exists()){
					FileInputStream inputStream;
					try {
						inputStream = new FileInputStream(txtFile);
						// The stored text is read back as an integer, so the content "42" gives
						// 42.
						int oldNoticeID = Integer.valueOf(MDS_Util.inputStream2String(inputStream));
						//如果与旧公告不一致则重置之前自己设置的用户信息
						if (oldNoticeID != notice.getNoticeID()) {
							// The reset sends "0" for the numeric user fields. Both result
							// callbacks are empty, so the reset's outcome is not acted on.
							MDS_User.getInstance().updateUserInfo(null, null, null, "0", "0", "0", "0", "0", "",new MDS_User.MDS_UserInfoUpdateListener() {
								@Override
								public void onUpdateUserInfoSuccess() {}		
								@Override
								public void onUpdateUserInfoFailed() {}
							});
						}
	
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
		        }
	            //存入本地
				try {
					// The file is rewritten with the current notice ID on every call, so the next
					// call compares against this notice.
					FileOutputStream outputStream = new FileOutputStream(txtFile);
					outputStream.write(String.valueOf(notice.getNoticeID()).getBytes());
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onGetPKNoticeInfoFailed(String errInfo) {}
		});
	}
}
