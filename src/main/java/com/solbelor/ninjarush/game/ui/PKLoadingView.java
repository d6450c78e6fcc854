/*
 * Shows the matchmaking screen for a PK run: the player's avatar, ID and win/loss record on the
 * left, and an opponent placeholder on the right. searchPKUser resets the labels and asks MDS_PK
 * for an opponent. On success, a self-reposting runnable steps through the reveal, status and
 * countdown messages, stores the opponent's ID and target distance in GameData, and starts PK
 * mode. On failure, it records a pending point and returns to the PK screen. The searchStep field
 * is shared between searchPKUser, which resets it, and the runnable, which advances it.
 */
package com.solbelor.ninjarush.game.ui;

import android.os.Handler;

import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.telbevia.game.server.MDS_PK;
import com.telbevia.game.server.MDS_User;
import com.telbevia.game.server.MDS_Util;

import java.util.Random;

public class PKLoadingView {
	public GameNode2D m_Node;

	/**
	 * Size of the background region. The 404 and 240 used below are its halves, so anything placed
	 * there sits at the background's centre.
	 */
	private final float m_pkBGWidth = 808f;
	private final float m_pkBGHeight = 480f;

	private Sprite2D m_backgroundView;
	private Sprite2D m_myAvatar;
	private Sprite2D m_pkAvatar;
	private Sprite2D m_pkSprite;

	private NativeTextSprite m_hintText;

	private NativeTextSprite m_myIDText;
	private NativeTextSprite m_myVictoryText;
	private NativeTextSprite m_pkIDText;
	private NativeTextSprite m_pkVictoryText;

	//搜索阶段
	private int searchStep = 0;

	/**
	 * Builds every sprite once, under a child of the given node. searchPKUser must be called each
	 * time the view is shown to reset the labels and start a search.
	 */
	public PKLoadingView(final GameNode2D node) {
		m_Node = node.createNode();
		m_Node.registeKeybackListener(new FkeybackListener() {
			@Override
			public boolean onKeyBack() {
				return true;
			}
		});

		loadResourses();
	}

	private void loadResourses() {
	
		// background
		m_backgroundView = new Sprite2D(TextureRegionManager.getInstance()
				.createTextureRegion(ResourceManager.pkLoadingViewBg,
						2.0f, 2.0f, m_pkBGWidth, m_pkBGHeight, false));
		m_Node.addChild(m_backgroundView);
		m_backgroundView.moveTo(404, 240);


		m_hintText = new NativeTextSprite(ResourceManager.fontPKSearching, 50);
		m_hintText.setText("正在搜索PK对手...");
		m_Node.addChild(m_hintText);
		// Horizontal centring: x is 404 minus half the text width. This is redone after every text
		// change because the width changes with the text.
		m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, 336);



		// sprite
		m_myAvatar = new Sprite2D(ResourceManager.textureMap.get("ui_pk_red"));
		m_Node.addChild(m_myAvatar);
		// 161.6 and 646.4 are 20% and 80% of 808, so the two avatars sit symmetrically around the
		// VS sprite at 404.
		m_myAvatar.moveTo(161.6f, 240);

		m_pkAvatar = new Sprite2D(ResourceManager.textureMap.get("ui_pk_black"));
		m_Node.addChild(m_pkAvatar);
		m_pkAvatar.moveTo(646.4f, 240);



		m_pkSprite = new Sprite2D(ResourceManager.textureMap.get("ui_pk_vs"));
		m_Node.addChild(m_pkSprite);
		m_pkSprite.moveTo(404, 240);


		m_myIDText = new NativeTextSprite(ResourceManager.font2, 50);
		// The displayed ID is the server user ID plus 8510000. The same offset is applied to the
		// opponent at step 1 and to GameData.m_pkUserID at step 9.
		m_myIDText.setText("ID:" + (MDS_User.getInstance().getUserID() + 8510000));
		m_Node.addChild(m_myIDText);
		m_myIDText.moveTo(m_myAvatar.centerX() - m_myIDText.getTextWidth() / 2, 120);

		m_myVictoryText = new NativeTextSprite(ResourceManager.font2);
		m_myVictoryText.setText(GameData.m_pkWinTimes + "胜" + GameData.m_pkLoseTimes + "负");
		m_Node.addChild(m_myVictoryText);
		m_myVictoryText.moveTo(m_myAvatar.centerX() - m_myVictoryText.getTextWidth() / 2, 86.4f);


		m_pkIDText = new NativeTextSprite(ResourceManager.font2, 50);
		m_pkIDText.setText("ID:????");
		m_Node.addChild(m_pkIDText);
		// The opponent's labels take their y from the player's labels so both columns line up.
		m_pkIDText.moveTo(m_pkAvatar.centerX() - m_pkIDText.getTextWidth() / 2, m_myIDText.centerY());

		m_pkVictoryText = new NativeTextSprite(ResourceManager.font2);
		m_pkVictoryText.setText("?胜?负");
		m_Node.addChild(m_pkVictoryText);
		m_pkVictoryText.moveTo(m_pkAvatar.centerX() - m_pkVictoryText.getTextWidth() / 2, m_myVictoryText.centerY());

		// The opponent's record stays hidden until step 1 reveals the opponent.
		m_pkVictoryText.setVisible(false);
	}

	//开始搜索对手
	public void searchPKUser() {
		// Reset so a repeated search replays the whole sequence from the start; the runnable below
		// reads and advances this field.
		searchStep = 0;

		//初始化UI(显示状态)
		m_hintText.setText("正在搜索PK对手...");
		// Re-centres horizontally for the new text while keeping the current vertical position.
		m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
		m_myIDText.setText("ID:" + (MDS_User.getInstance().getUserID() + 8510000));
		m_myIDText.moveTo(m_myAvatar.centerX() - m_myIDText.getTextWidth() / 2, m_myIDText.centerY());
		m_myVictoryText.setText(GameData.m_pkWinTimes + "胜" + GameData.m_pkLoseTimes + "负");
		m_myVictoryText.moveTo(m_myAvatar.centerX() - m_myVictoryText.getTextWidth() / 2, m_myVictoryText.centerY());
		// Restores the black placeholder, because step 1 of an earlier search switched this avatar
		// to the blue texture.
		m_pkAvatar.setTextureRegion(ResourceManager.textureMap.get("ui_pk_black"));
		m_pkIDText.setText("ID:????");
		m_pkIDText.moveTo(m_pkAvatar.centerX() - m_pkIDText.getTextWidth() / 2, m_myIDText.centerY());
		m_pkVictoryText.setText("?胜?负");
		m_pkVictoryText.moveTo(m_pkAvatar.centerX() - m_pkVictoryText.getTextWidth() / 2, m_myVictoryText.centerY());


		MDS_PK.getInstance().getPkUser(new MDS_PK.PKUserSearchListener() {


			public void onPKUserSearchFinished(final MDS_PK.PKUserInfo userInfo) {

				// new Handler() binds to the Looper of the thread running this callback. Every
				// step the runnable reposts therefore runs on that same thread.
				final Handler handler = new Handler();
				final Runnable runnable = new Runnable() {
					@Override
					public void run()
					{

						// Trace: step 0 matches no case and waits 3000 ms. Step 1 reveals the
						// opponent, steps 2 to 4 change the status text, steps 5 to 8 show 3, 2, 1
						// and Go, and step 9 starts the match.
						switch(searchStep)
						{
							case 1:
								m_hintText.setText("确定对手");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());

								m_pkAvatar.setTextureRegion(ResourceManager.textureMap.get("ui_pk_blue"));
								m_pkIDText.setText("ID:"+String.valueOf(userInfo.getUserID()+8510000));
								m_pkIDText.moveTo(m_pkAvatar.centerX() - m_pkIDText.getTextWidth() / 2, m_myIDText.centerY());
								m_pkVictoryText.setText(userInfo.getWinTimes() + "胜" + userInfo.getLoseTimes() + "负");
								m_pkVictoryText.setVisible(true);
								break;
							case 2:
								m_hintText.setText("准备中...");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
								break;
							case 3:
								m_hintText.setText("同步等待...");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
								break;
							case 4:
								m_hintText.setText("PK开始！倒计时...");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
								break;
							case 5:
								m_hintText.setText("3");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
								break;
							case 6:
								m_hintText.setText("2");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
								break;
							case 7:
								m_hintText.setText("1");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
								break;
							case 8:
								m_hintText.setText("Go!");
								m_hintText.moveTo(404 - m_hintText.getTextWidth() / 2, m_hintText.centerY());
								break;
							case 9:
								m_hintText.setText("");
								Game.m_pkLoadingNode.setVisible(false);
								GameData.m_pkUserID = String.valueOf(userInfo.getUserID()+8510000);
								// The opponent's target distance for this match, computed by
								// MDS_Util from the player's record and best score and the
								// opponent's record. PKResultView compares GameData.totalRunMeter
								// against it.
								GameData.m_pkUserRunMeter = MDS_Util.getPKUserResult(GameData.m_pkWinTimes,GameData.m_pkLoseTimes,AchievementManager.historyBestScore, userInfo.getHirecord());
								GameGlobalControl.restartPKMode();
								// Returning here skips the repost below, which ends the chain;
								// removeCallbacks also drops any copy still queued.
								handler.removeCallbacks(this);
								return;
						}


						//下一步
						if(searchStep == 0) {
							//等待3秒
							handler.postDelayed(this, 3000);
						}
						else if(searchStep >=4)
						{
							// From step 4 on, each step lasts exactly 1000 ms, so 3, 2, 1 and Go
							// tick once a second. For example, step 4's text shows for 1 s before
							// "3" appears.
							handler.postDelayed(this, 1000);
						}
						else {
							//每0~3秒切换一次
							Random r =  new Random();
							// The delays after steps 1 to 3 vary between 0 and 2999 ms.
							int delayms = Math.abs(r.nextInt()) % 3000;
							handler.postDelayed(this, delayms);
						}

						searchStep++;
					}
				};
				handler.post(runnable);
			}
			public void onPKUserSearchFailed() {

				final Handler handler = new Handler();
				final Runnable runnable = new Runnable() {
					@Override
					public void run()
					{
						Game.context.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								m_hintText.setText("没有搜索到对手，请稍后重试");
								// Each failed search adds 1 to the stored count of points waiting to be
								// added, which starts at 0.
								int waitPoint = DefaultPreferenceUtil.getInt(Game.context,
										AchievementManager.PREFERENCE_WAITING_ADD_PK_PHYSICAL_POINTS, 0);
								DefaultPreferenceUtil.setInt(Game.context, AchievementManager.PREFERENCE_WAITING_ADD_PK_PHYSICAL_POINTS,
										waitPoint + 1);
								//返回PK界面
								Game.m_pkLoadingNode.setVisible(false);
								Game.m_pkNode.setVisible(true);
								// Refreshes the PK screen so it shows current data after the
								// failed search.
								Game.m_pkView.updatePKInfo();
							}
						});
						handler.postDelayed(this, 2000);
						handler.removeCallbacks(this);
					}
				};
				handler.post(runnable);
			}
		});

	}
}
