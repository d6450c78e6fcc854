/*
 * Shows the outcome of a PK run, updates the PK statistics in GameData and uploads them through
 * MDS_User. The back button returns to the PK screen. showPKResult needs GameData.totalRunMeter
 * and the opponent's target and current meters set before it runs. If the opponent has not yet
 * reached its target, a provisional image shows first and the final result follows after up to 5
 * s. The back button stays hidden until the upload callback reports success or failure.
 */
package com.solbelor.ninjarush.game.ui;

import android.os.Handler;

import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.Utils;
import com.telbevia.game.server.MDS_User;

public class PKResultView {
	public GameNode2D m_Node;


	private Sprite2D m_backgroundView;
	private Sprite2D m_detailViewBackButton;

	private Sprite2D m_panelBG;
	private Sprite2D m_resultBG;


	private NativeTextSprite m_hintText;
	private NativeTextSprite m_myScoreText;
	private NativeTextSprite m_pkUserScoreText;


	private final float m_pkBGWidth = 808f;
	private final float m_pkBGHeight = 480f;


	public PKResultView(final GameNode2D node) {
		m_Node = node.createNode();
		m_Node.registeKeybackListener(new FkeybackListener() {
			@Override
			public boolean onKeyBack() {
				return true;
			}


		});
		loadResourses();
		setListeners();
	}

	/**
	 * Reverses the visibility switch made in showPKResult and refreshes the PK view so the new
	 * counts appear.
	 */
	private void togglePKResultViewBackButton() {

		Game.m_pkNode.setVisible(true);
		Game.m_pkResultNode.setVisible(false);
		Game.m_pkView.updatePKInfo();
	}


	private void loadResourses() {

		// background
		m_backgroundView = new Sprite2D(TextureRegionManager.getInstance()
				.createTextureRegion(ResourceManager.pkLoadingViewBg,
						2.0f, 2.0f, m_pkBGWidth, m_pkBGHeight, false));
		m_Node.addChild(m_backgroundView);
		m_backgroundView.moveTo(404, 240);
		// Halves the colour channels, dimming the background behind the result panel.
		m_backgroundView.setRGBA(0.5f,0.5f,0.5f,1.0f);

		m_panelBG = new Sprite2D(ResourceManager.textureMap.get("ui_blank"));
		m_Node.addChild(m_panelBG);
		m_panelBG.moveTo(404, 240);

		m_resultBG =  new Sprite2D(ResourceManager.textureMap.get("ui_pk_failed"));
		m_Node.addChild(m_resultBG);
		// The result image sits 20 units above the panel centre.
		m_resultBG.moveTo(m_panelBG.centerX(), m_panelBG.centerY() + 20);


		m_myScoreText = new NativeTextSprite(ResourceManager.font2, 50);
		m_myScoreText.setText("--");
		m_Node.addChild(m_myScoreText);
		// Both score labels share x = 444.4, with the opponent's label 24 units below the
		// player's.
		m_myScoreText.moveTo(555.5f-111.1f, 240-22.56f);

		m_pkUserScoreText = new NativeTextSprite(ResourceManager.font2, 50);
		m_pkUserScoreText.setText("--");
		m_Node.addChild(m_pkUserScoreText);
		m_pkUserScoreText.moveTo(555.5f - 111.1f, 240-46.56f);


		m_detailViewBackButton = new Sprite2D(
				ResourceManager.textureMap.get("ui_pk_confirm"));
		m_Node.addChild(m_detailViewBackButton);
		// Places the button below the panel edge, offset by half its height plus a 10-unit gap.
		m_detailViewBackButton.moveTo(m_panelBG.centerX(), m_panelBG.bottom() + m_detailViewBackButton.height() / 2 + 10); //下移10
		Utils.registerCommonListeners(m_detailViewBackButton);
		m_detailViewBackButton.setVisible(false);

		m_hintText = new NativeTextSprite(ResourceManager.font2, 50);
		m_hintText.setText("上传成绩中...");
		m_Node.addChild(m_hintText);
		m_hintText.moveTo(m_panelBG.left() + 10, m_detailViewBackButton.centerY());
		m_hintText.setVisible(false);
	}



	private void setListeners() {
		m_detailViewBackButton.registeClickListener(new FClickListener() {
			@Override
			public void onClick(float x, float y) {
				togglePKResultViewBackButton();
			}
		});
	}


	//显示PK结果
	public void showPKResult() {
		m_detailViewBackButton.setVisible(false);
		Game.m_pkResultNode.setVisible(true);


		//计算成绩，更新统计数据
		if (GameData.totalRunMeter >= GameData.m_pkUserRunMeter) {
			// The image is set now only if the opponent already reached its target; otherwise the
			// check below replaces it with the concluded image.
			if(GameData.m_pkUserRunMeter <= GameData.m_pkUserCurrentMeter) //对手已跑完，直接显示结果
			{
				m_resultBG.setTextureRegion(ResourceManager.textureMap.get("ui_pk_win"));
			}
			GameData.m_pkWinTimes++;
			GameData.m_pkCurrentWinningStreakTimes++;
			// Experience grows with the streak: the 1st, 2nd and 3rd consecutive wins add 10, 20
			// and 30, which is 60 in total.
			GameData.m_pkExperience += GameData.m_pkCurrentWinningStreakTimes * 10;  //每次加10倍的连胜次数经验
			GameData.m_pkHighestWinningStreakTimes = Math.max(
					GameData.m_pkCurrentWinningStreakTimes,
					GameData.m_pkHighestWinningStreakTimes);

		} else {
			if(GameData.m_pkUserRunMeter <= GameData.m_pkUserCurrentMeter) //对手已跑完，直接显示结果
			{
				m_resultBG.setTextureRegion(ResourceManager.textureMap.get("ui_pk_failed"));
			}
			GameData.m_pkLoseTimes++;
			// A loss resets the current streak but leaves the highest streak unchanged.
			GameData.m_pkCurrentWinningStreakTimes = 0;
		}

		m_myScoreText.setText("" + GameData.totalRunMeter);
		// Counted for wins and losses alike, before the upload reads it.
		GameData.m_pkTimes++;


		// The opponent is still short of its target, so the final image is delayed.
		if (GameData.m_pkUserRunMeter > GameData.m_pkUserCurrentMeter) {
			m_resultBG.setTextureRegion(ResourceManager.textureMap.get("ui_pk_concluded"));
			m_myScoreText.setText("" + GameData.totalRunMeter);
			m_pkUserScoreText.setText("对手还在奔跑中..");


			Game.context.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run()
						{
							// Uses the same comparison as above, so the final image matches the
							// result already counted.
							if (GameData.totalRunMeter >= GameData.m_pkUserRunMeter) {
								m_resultBG.setTextureRegion(ResourceManager.textureMap.get("ui_pk_win"));
								m_pkUserScoreText.setText("" + GameData.m_pkUserRunMeter);
							} else {
								m_resultBG.setTextureRegion(ResourceManager.textureMap.get("ui_pk_failed"));
								// On a loss, this shows that the opponent went beyond the player's
								// distance, not the opponent's final target.
								m_pkUserScoreText.setText(">" + GameData.totalRunMeter);
							}
							uploadMyPKResult();
							handler.removeCallbacks(this);
						}
					};
					//按对手剩余距离估算等待时间，最多5秒
					long sleepms = Math.min((long) ((GameData.m_pkUserRunMeter - GameData.m_pkUserCurrentMeter) * 0.04f), 5) * 1000;
					// Worked values: 100 m remaining gives 4 and 4000 ms; 300 m gives 12, capped
					// to 5000 ms; under 25 m truncates to 0 and runs at once.
					handler.postDelayed(runnable, sleepms);
				}
			});


		} else {
			m_pkUserScoreText.setText("" + GameData.m_pkUserRunMeter);
			uploadMyPKResult();
		}

	}

	private void uploadMyPKResult()
	{
		// Shows the upload hint, then sends the statistics. The custom field is built with a
		// literal backslash before each quote: an experience of 40 produces
		// {\"pk_experience\":40}.
		Game.context.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				m_hintText.setText("上传成绩中...");
				m_hintText.setVisible(true);

				MDS_User.getInstance().updateUserInfo(
						null,
						null,
						null,
						"" + GameData.m_pkTimes, // total_pk_times
						"" + GameData.m_pkWinTimes, // total_win_times
						"" + GameData.m_pkLoseTimes, // total_lose_times
						"" + GameData.m_pkCurrentWinningStreakTimes, // current_winning_streak_times
						"" + GameData.m_pkHighestWinningStreakTimes, // highest_winning_streak_times
						// 自定义项
						"{"
								+ '\\' + '\"' +"pk_experience"+ '\\' + '\"' + ":"
								+ GameData.m_pkExperience + "}"
						,new MDS_User.MDS_UserInfoUpdateListener() {

							// Both callbacks show the back button, so the player can leave whether
							// or not the upload succeeds.
							@Override
							public void onUpdateUserInfoSuccess() {
								m_hintText.setText("上传成绩成功");
								m_detailViewBackButton.setVisible(true);
							}

							@Override
							public void onUpdateUserInfoFailed() {
								m_hintText.setText("上传成绩失败，请检查网络");
								m_detailViewBackButton.setVisible(true);
							}
						});
			}
		});
	}

}
