/*
 * Builds and drives the PK screen: a back button, a battle-start button, a button to buy physical
 * points and a column of stat labels on one node, plus a detail popup on a sibling node that
 * starts hidden. updatePKInfo disables the start button and sends three server requests (PK image,
 * PK info, user info), and their callbacks fill the screen in whatever order they return. The PK
 * info callback starts a second download for the popup image. onGetUserInfoFinished copies the
 * user's counters into the labels and GameData, works out the physical points from elapsed server
 * time, and may start a countdown that calls updatePKInfo again when the next point is due.
 * Starting a battle first deducts one point; if that fails, the store screen opens instead.
 */
package com.solbelor.ninjarush.game.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;

import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.glengine3d.opengl.texture.TextureManager;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.solbelor.ninjarush.utils.Utils;
import com.telbevia.game.server.MDS_PK;
import com.telbevia.game.server.MDS_User;
import com.telbevia.game.server.MDS_Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for both the PK requests and the user-info request, so one instance
 * receives every server callback for this screen.
 */
public class PKView implements MDS_PK.MDS_PKListener, MDS_User.MDS_UserInfoListener {
	/**
	 * Size of the background texture region; the background is then placed at half of each value
	 * (404, 240).
	 */
	private final float m_pkBGWidth = 808;
	private final float m_pkBGHeight = 480;

	public GameNode2D m_Node;
	private GameNode2D m_detailNode;

	private Sprite2D m_backgroundView;
	private Sprite2D m_pkViewBackButton;
	private Sprite2D m_detailButton;
	private Sprite2D m_starPKButton;
	private Sprite2D m_addPhysicPointButton;

	private Sprite2D m_detailBG;
	private Sprite2D m_detailImageView;
	private NativeTextSprite m_detailTextLabel;
	private Sprite2D m_detailViewBackButton;
	private Sprite2D m_pkImageView;
	
	private NativeTextSprite m_pkCurrentPhysicalPointsText;
	private NativeTextSprite m_pkPhysicalTimeText;
	private NativeTextSprite m_downloadImageWaitingText;
	private NativeTextSprite m_onlineNumberText;
	private NativeTextSprite m_pkTimesText;
	private NativeTextSprite m_pkResultsText;
	private NativeTextSprite m_pkCurrentWinningStreakTimesText;
	private NativeTextSprite m_pkHighestWinningStreakTimesText;
	private NativeTextSprite m_pkExperienceText;
	
	/**
	 * Holds the single live regeneration countdown; it is cancelled before a new one is made and
	 * when leaving the screen.
	 */
	private CountDownTimer m_physicalCountDownTimer = null;
	/**
	 * Set false by updatePKInfo and true once user info arrives; closing the popup re-enables the
	 * start button only when this is true.
	 */
	private boolean m_userInfoLoaded = false;
	
	/**
	 * Both nodes are made as children of the given node, so the popup is a sibling of the main
	 * screen, not a child, and hiding the main node does not hide it. The back key on each node
	 * runs the same action as its on-screen back button, and returning true marks the key as
	 * handled.
	 */
	public PKView(GameNode2D node) {
		m_Node = node.createNode();
		m_Node.registeKeybackListener(new FkeybackListener() {
			@Override
			public boolean onKeyBack() {
				togglePKViewBackButton();
				return true;
			}
		});
		
		m_detailNode = node.createNode();
		m_detailNode.registeKeybackListener(new FkeybackListener() {
			
			@Override
			public boolean onKeyBack() {
				toggleDetailBackButton();
				return true;
			}
		});
		m_detailNode.setVisible(false);
		loadResources();
		setListeners();
	}

	/**
	 * Leaves the PK screen by showing the start menu and hiding the PK node; the regeneration
	 * countdown is cancelled so its onFinish does not call updatePKInfo after the screen is gone.
	 */
	private void togglePKViewBackButton() {
		// back to the menu
		Game.menu.startMenuNode.setVisible(true);
		Game.m_pkNode.setVisible(false);
		if(m_physicalCountDownTimer != null)
			m_physicalCountDownTimer.cancel();
	}
	
	/**
	 * Undoes toggleDetailButton: it hides the popup and restores touch and full brightness on the
	 * main node.
	 */
	private void toggleDetailBackButton() {
		m_detailNode.setVisible(false);
		m_Node.setTouchable(true);
		m_Node.setRGBA(1, 1, 1, 1);
		
		// The start button is brought back only when user info has loaded; otherwise
		// onGetUserInfoFinished enables it later.
		if (m_userInfoLoaded) {
			m_starPKButton.setRGBA(1, 1, 1, 1);
			m_starPKButton.setTouchable(true);
		}
	}

	/**
	 * Builds every sprite and label. Order matters: the detail close button and detail label are
	 * placed from m_detailBG's centre and bottom, so m_detailBG must be positioned first.
	 */
	private void loadResources() {
		m_backgroundView = new Sprite2D(TextureRegionManager.getInstance()
				.createTextureRegion(ResourceManager.pkViewBg,
						2, 2, m_pkBGWidth, m_pkBGHeight, false));
		m_Node.addChild(m_backgroundView);
		m_backgroundView.moveTo(404, 240);

		m_pkImageView = new Sprite2D();
		m_Node.addChild(m_pkImageView);
		m_pkImageView.moveTo(404, 240);
		
		m_downloadImageWaitingText = new NativeTextSprite(ResourceManager.font2, 50);
		m_downloadImageWaitingText.setText("努力加载中...");
		m_Node.addChild(m_downloadImageWaitingText);
		// Offsets by half the measured text width so the loading text is centred horizontally on x
		// = 214.12.
		m_downloadImageWaitingText.moveTo(214.12f - m_downloadImageWaitingText.getTextWidth() / 2, 225.6f);
		
		m_pkViewBackButton = new Sprite2D(
				ResourceManager.textureMap.get("ui_rank_back"));
		m_Node.addChild(m_pkViewBackButton);
		m_pkViewBackButton.moveTo(50, 450);
		Utils.registerCommonListeners(m_pkViewBackButton);

		m_detailButton = new Sprite2D(
				ResourceManager.textureMap.get("ui_rank_more"));
		m_Node.addChild(m_detailButton);
		m_detailButton.moveTo(347.44f, 33.6f);
		Utils.registerCommonListeners(m_detailButton);
		
		m_addPhysicPointButton = new Sprite2D(
				ResourceManager.textureMap.get("ui_pk_plus"));
		m_Node.addChild(m_addPhysicPointButton);
		m_addPhysicPointButton.moveTo(630.24f, 448.8f);
		Utils.registerCommonListeners(m_addPhysicPointButton);
		// detail view
		m_detailBG = new Sprite2D(
				ResourceManager.textureMap.get("ui_rank_popup"));
		m_detailNode.addChild(m_detailBG);
		m_detailBG.moveTo(404, 240);
		
		m_detailViewBackButton = new Sprite2D(ResourceManager.textureMap.get("ui_rank_close"));
		m_detailNode.addChild(m_detailViewBackButton);
		// Placed 40 units from the popup background's bottom edge, horizontally centred on it.
		m_detailViewBackButton.moveTo(m_detailBG.centerX(), m_detailBG.bottom() + 40);
		Utils.registerCommonListeners(m_detailViewBackButton);
		
		m_pkCurrentPhysicalPointsText = new NativeTextSprite(ResourceManager.font2, 40);
		m_pkCurrentPhysicalPointsText.setText("--");
		m_Node.addChild(m_pkCurrentPhysicalPointsText);
		m_pkCurrentPhysicalPointsText.moveTo(614.08f, 427.2f);
		
		m_pkPhysicalTimeText = new NativeTextSprite(ResourceManager.fontPKRemainTime, 40);
		m_pkPhysicalTimeText.setText("00:00");
		m_Node.addChild(m_pkPhysicalTimeText);
		m_pkPhysicalTimeText.moveTo(702.96f, 427.2f);
		
		m_detailTextLabel = new NativeTextSprite(ResourceManager.font2, 1000);
		m_detailTextLabel.setText("努力加载中...");
		m_detailNode.addChild(m_detailTextLabel);
		// The label is sized to its measured text first, because the next line centres it using
		// width() and height().
		m_detailTextLabel.setSize(m_detailTextLabel.getTextWidth(), m_detailTextLabel.getTextHeight());
		m_detailTextLabel.moveTo(m_detailBG.centerX() - m_detailTextLabel.width() / 2, m_detailBG.centerY() - m_detailTextLabel.height() / 2);
		
		m_detailImageView = new Sprite2D(ResourceManager.textureMap.get("ui_event2"));
		m_detailNode.addChild(m_detailImageView);
		m_detailImageView.moveTo(404, 240);

		m_onlineNumberText = new NativeTextSprite(ResourceManager.font2, 50);
		m_onlineNumberText.setText("加载中...");
		m_Node.addChild(m_onlineNumberText);
		m_onlineNumberText.moveTo(654.48f, 364.8f);

		m_pkTimesText = new NativeTextSprite(ResourceManager.font2, 40);
		m_pkTimesText.setText("加载中...");
		m_Node.addChild(m_pkTimesText);
		m_pkTimesText.moveTo(654.48f, 326.4f);

		m_pkResultsText = new NativeTextSprite(ResourceManager.font2, 50);
		m_pkResultsText.setText("加载中...");
		m_Node.addChild(m_pkResultsText);
		m_pkResultsText.moveTo(654.48f, 290.4f);

		m_pkCurrentWinningStreakTimesText = new NativeTextSprite(ResourceManager.font2,
				50);
		m_pkCurrentWinningStreakTimesText.setText("加载中...");
		m_Node.addChild(m_pkCurrentWinningStreakTimesText);
		m_pkCurrentWinningStreakTimesText.moveTo(654.48f, 254.4f);

		
		m_pkHighestWinningStreakTimesText = new NativeTextSprite(ResourceManager.font2, 50);
		m_pkHighestWinningStreakTimesText.setText("加载中...");
		m_Node.addChild(m_pkHighestWinningStreakTimesText);
		m_pkHighestWinningStreakTimesText.moveTo(654.48f, 216.0f);
		
		m_pkExperienceText = new NativeTextSprite(ResourceManager.font2, 50);
		m_pkExperienceText.setText("加载中...");
		m_Node.addChild(m_pkExperienceText);
		m_pkExperienceText.moveTo(654.48f, 182.4f);

		m_starPKButton = new Sprite2D(
				ResourceManager.textureMap.get("ui_pk_battle"));
		m_Node.addChild(m_starPKButton);
		
		m_starPKButton.moveTo(606f, 86.4f);
		Utils.registerCommonListeners(m_starPKButton);
		// The start button begins dimmed and untouchable, and stays so until user info has loaded.
		m_starPKButton.setRGBA(0.3f, 0.3f, 0.3f, 1);
		m_starPKButton.setTouchable(false);
	}
	
	/**
	 * Opens the popup, then greys out the main node and blocks its touches so only the popup
	 * responds.
	 */
	public void toggleDetailButton() {
		m_detailNode.setVisible(true);
		m_Node.setTouchable(false);
		m_Node.setRGBA(0.2f, 0.2f, 0.2f, 1);
	}

	/**
	 * Wires each button to its action. setIntercept is set on the start and purchase buttons.
	 */
	private void setListeners() {
		m_pkViewBackButton.registeClickListener(new FClickListener() {
			@Override
			public void onClick(float x, float y) {
				togglePKViewBackButton();
			}
		});
		m_detailButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) {
				toggleDetailButton();
			}
		});
		m_detailViewBackButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) {
				toggleDetailBackButton();
			}
		});
		m_starPKButton.registeClickListener(new FClickListener() {

			@Override
			public void onClick(float x, float y) {
				// Disabled at once so repeated taps cannot send more deduct requests while one is
				// pending.
				m_starPKButton.setTouchable(false);
				// Deducts one physical point on the server. Success hides the PK node and starts
				// the opponent search on the loading screen; failure opens the store instead. The
				// add callbacks are empty because this call only deducts.
				MDS_User.getInstance().deductPhysical(1, new MDS_User.MDS_UserPhysicalListener() {
					
					@Override
					public void onUserPhysicalDeductSuccess() {
						Game.m_pkLoadingNode.setVisible(true);
						Game.m_pkNode.setVisible(false);
						Game.m_pkLoadingView.searchPKUser();
						// Re-enabled in both outcomes, so the button can be tapped again when the
						// player returns to this screen.
						m_starPKButton.setTouchable(true);
					}
					
					@Override
					public void onUserPhysicalDeductFailed(String errInfo) {
						purchasePhysical();
						m_starPKButton.setTouchable(true);
					}
					
					@Override
					public void onUserPhysicalAddSuccess() {
					}
					
					@Override
					public void onUserPhysicalAddFailed(String errInfo) {
					}
				});
			}
		});
		m_starPKButton.setIntercept(true);
		m_addPhysicPointButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) {
				purchasePhysical();
			}
		});
		m_addPhysicPointButton.setIntercept(true);
	}

	/**
	 * Resets the screen to a not-loaded state, then sends the requests whose callbacks fill it.
	 * onGetUserInfoFinished may run twice here: once for the direct request and once after pending
	 * points are added.
	 */
	public void updatePKInfo() {
		m_starPKButton.setRGBA(0.5f, 0.5f, 0.5f, 1);
		m_starPKButton.setTouchable(false);
		m_userInfoLoaded = false;
		// Points saved locally while waiting to be added to the server, stored under an
		// AchievementManager preference key with a default of 0.
		int remainPoints = DefaultPreferenceUtil.getInt(Game.context, AchievementManager.PREFERENCE_WAITING_ADD_PK_PHYSICAL_POINTS, 0);
		if(remainPoints > 0)
		{
			// The saved points are cleared only after the server confirms the add, so a failed add
			// keeps them for the next call. User info is then fetched again so the shown count
			// includes them.
			MDS_User.getInstance().addPhysical(remainPoints, new MDS_User.MDS_UserPhysicalListener() {
				
				@Override
				public void onUserPhysicalDeductSuccess() { }
				
				@Override
				public void onUserPhysicalDeductFailed(String errInfo) { }
				
				@Override
				public void onUserPhysicalAddSuccess() {
					DefaultPreferenceUtil.setInt(Game.context, AchievementManager.PREFERENCE_WAITING_ADD_PK_PHYSICAL_POINTS, 0);
					MDS_User.getInstance().getUserInfo(PKView.this);
				}
				
				@Override
				public void onUserPhysicalAddFailed(String errInfo) { }
			});
		}
		
		// The image request and info request run alongside the user-info request below; nothing
		// here orders their callbacks.
		MDS_PK.getInstance().getPKImage(Game.context, this);
		
		MDS_PK.getInstance().getPKInfo(Game.context, this);
		
		MDS_User.getInstance().getUserInfo(this);
	}
	
	/**
	 * Shows the physical-point store and hides the PK screen; used by both the purchase button and
	 * a failed deduction.
	 */
	private void purchasePhysical() {
		Game.m_pkPhysicalStoreNode.setVisible(true);
		Game.m_pkPhysicalStoreView.showView();
		Game.m_pkNode.setVisible(false);
	}
	
	@Override
	public void onPKImageDownloadFinished(byte[] data) {
		final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
				data.length);
		Game.context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_pkImageView.setTextureRegion(TextureRegionManager.getInstance()
						.createTextureRegion(
								TextureManager.getInstance().loadBitmap(
										bitmap), 0f, 0f,
								bitmap.getWidth(), bitmap.getHeight()));
				m_pkImageView.moveTo(210.08f, 218.4f);
				// Fits the image inside a 404 by 408 box while keeping its aspect ratio. For
				// example, an 808 by 600 bitmap gives scales 0.5 and 0.68, and the smaller one,
				// 0.5, is used.
				float widthScale = 404f / bitmap.getWidth();
				float heightScale = 408f / bitmap.getHeight();
				m_pkImageView.setScaleSelf(Math.min(widthScale, heightScale));
				m_downloadImageWaitingText.setVisible(false);
			}
		});
	}

	@Override
	public void onPKInfoFinished(JSONObject info) {
		try {
			// Reads the Detail image address from the PkInfo object. If either key is missing, a
			// JSONException skips the rest, and the popup keeps showing its loading label.
			JSONObject pkInfoObj = info
					.getJSONObject("PkInfo");
			
			String detailImageURL = pkInfoObj.getString("Detail");
			
			// The popup image is scaled with the same smaller-of-two-ratios rule, this time
			// against the popup background's width and height.
			MDS_Util.downloadImage(Game.context, detailImageURL, true, new MDS_Util.DownloadImageListener() {
				
				@Override
				public void onImageDownloadFinished(byte[] data) {
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					Game.context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							m_detailImageView.setTextureRegion(
									TextureRegionManager.getInstance()
									   .createTextureRegion(
									   		TextureManager.getInstance().loadBitmap(bitmap),
									   			0, 0, bitmap.getWidth(), bitmap.getHeight()));
							m_detailImageView.moveTo(m_detailBG.centerX(), m_detailBG.centerY());
							
							float widthScale = m_detailBG.width() / bitmap.getWidth();
							float heightScale = m_detailBG.height() / bitmap.getHeight();
							m_detailImageView.setScaleSelf(Math.min(widthScale, heightScale));

						}
					});
					
				}
				
				@Override
				public void onImageDownloadFailed() {
				}
			});
			// Runs right after the download starts, not when it finishes, so the loading label
			// hides even if the download later fails.
			m_detailTextLabel.setVisible(false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetUserInfoFinished() {
		m_userInfoLoaded = true;
		m_onlineNumberText.setText(
				MDS_Util.getOnlineNumber(MDS_User.getInstance().getServerTime()));
		if (MDS_User.getInstance().getPropertyN1() == 0) {
			m_pkTimesText.setText("0");
			GameData.m_pkTimes = 0;
		} else {
			m_pkTimesText.setText(MDS_User.getInstance().getPropertyN1() + "");
			GameData.m_pkTimes = MDS_User.getInstance().getPropertyN1();
		}
		
		// Builds the win/lose text. For example, 7 wins and 0 losses gives "7/0".
		String wl = "";
		if (MDS_User.getInstance().getPropertyN2() == 0) {
			wl += "0/";
			GameData.m_pkWinTimes = 0;
		} else {
			wl += MDS_User.getInstance().getPropertyN2();
			wl += "/";
			GameData.m_pkWinTimes = MDS_User.getInstance().getPropertyN2();
		}
		if (MDS_User.getInstance().getPropertyN3() == 0) {
			wl += "0";
			GameData.m_pkLoseTimes = 0;
		} else {
			wl += MDS_User.getInstance().getPropertyN3();
			GameData.m_pkLoseTimes = MDS_User.getInstance().getPropertyN3();
		}
		
		m_pkResultsText.setText(wl);
		
		if (MDS_User.getInstance().getPropertyN4() == 0) {
			m_pkCurrentWinningStreakTimesText.setText("0");
			GameData.m_pkCurrentWinningStreakTimes = 0;
		} else {
			m_pkCurrentWinningStreakTimesText.setText(MDS_User.getInstance().getPropertyN4() + "");
			GameData.m_pkCurrentWinningStreakTimes = MDS_User.getInstance().getPropertyN4();
		}

		if (MDS_User.getInstance().getPropertyN5() == 0) {
			m_pkHighestWinningStreakTimesText.setText("0");
			GameData.m_pkHighestWinningStreakTimes = 0;
		} else {
			m_pkHighestWinningStreakTimesText.setText(MDS_User.getInstance()
					.getPropertyN5() + "");
			GameData.m_pkHighestWinningStreakTimes = MDS_User.getInstance().getPropertyN5();
		}
		
		// While the detail popup is open the start button stays disabled. toggleDetailBackButton
		// re-enables it when the popup closes, once the user info has loaded.
		if(!m_detailNode.isVisible())
		{
			m_starPKButton.setRGBA(1, 1, 1, 1);
			m_starPKButton.setTouchable(true);
		}
		
		// one physical point regenerates every 600 seconds, up to 5
		long time = MDS_User.getInstance().getServerTime() - MDS_User.getInstance().getPhysicalTime();
		// Whole points earned since the stored physical time at one point per 600 seconds. For
		// example, 1450 elapsed seconds gives (int)(1450 / 600f) = 2.
		int points = (int)(time / 600f);
		int currentPoints = MDS_User.getInstance().getPhysicalPoint() + points;
		// This branch tests only the stored count, without the regenerated points; above 5, the
		// stored value is shown and the timer label is hidden.
		if(MDS_User.getInstance().getPhysicalPoint() > 5)
		{
			Game.context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					m_pkCurrentPhysicalPointsText.setText(MDS_User.getInstance().getPhysicalPoint() + "");
					m_pkPhysicalTimeText.setText("00:00");
					m_pkPhysicalTimeText.setVisible(false);
				}
			});
			
		}
		else if(currentPoints >= 5)
		{
			Game.context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					m_pkCurrentPhysicalPointsText.setText("5");
					m_pkPhysicalTimeText.setText("00:00");
					m_pkPhysicalTimeText.setVisible(false);
				}
			});
		}
		else
		{
			// Below the cap, the sum is shown and a countdown runs to the next point. Any earlier
			// timer is cancelled so only one is alive.
			m_pkCurrentPhysicalPointsText.setText(currentPoints + "");
			if(m_physicalCountDownTimer != null)
				m_physicalCountDownTimer.cancel();
			
			Game.context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					m_pkPhysicalTimeText.setVisible(true);
				}
			});
			// Length of the countdown is the time left in the current 600-second cycle. For
			// example, 1450 elapsed seconds leaves 600 - 250 = 350 seconds, so 350000 ms with 1000
			// ms ticks.
			m_physicalCountDownTimer = new CountDownTimer((600 - (time) % 600) * 1000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Whole seconds left, shown as zero-padded mm:ss. For example, 125000 ms gives
					// 125 seconds, which shows as "02:05".
					final int seconds = (int)(millisUntilFinished / 1000);
					Game.context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int minite = seconds / 60;
							int second = seconds % 60;
							String timeText = "";
							if(minite < 10)
								timeText += "0";
							timeText += minite;
							timeText += ":";
							if(second < 10)
								timeText += "0";
							timeText += second;
							m_pkPhysicalTimeText.setText(timeText);
						}
					});
				}
				
				@Override
				public void onFinish() {
					// When the cycle ends, a full refresh is run so the new point comes from the
					// server and the next countdown starts from fresh times.
					updatePKInfo();
				}
			};
			m_physicalCountDownTimer.start();
		}
		
		// Experience is read from a JSON string in the user's first string property; if the
		// pk_experience key is missing or null, GameData keeps its current value.
		String extensionContent = MDS_User.getInstance().getPropertyS1();
		if(extensionContent != null && !extensionContent.equals(""))
		{
			try {
				JSONObject extensionObject = new JSONObject(extensionContent);
				if(!extensionObject.isNull("pk_experience"))
				{
					GameData.m_pkExperience = extensionObject.getInt("pk_experience");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// With no extension string, a starting value is sent through updateUserInfo, and the
			// local experience is set to 1000 straight away without waiting for the server.
			MDS_User.getInstance().updateUserInfo(null, null, null, null, null, null, null,
					null, "{\\\"pk_experience\\\":1000}", null);
			GameData.m_pkExperience = 1000;
		}
		m_pkExperienceText.setText(GameData.m_pkExperience + "");
	}
}
