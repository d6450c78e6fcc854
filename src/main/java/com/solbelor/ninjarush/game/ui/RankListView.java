/*
 * Runs the leaderboard screen: the top-entry list, a banner image, the player's own rank, score,
 * ID and online count, and a "more" popup holding a detail image. The layout is built once on two
 * sibling nodes, the main node and a detail node that starts hidden. updateRankList sends four
 * requests to MDS_Rank with this object as the listener. The results come back through the
 * listener methods, which fill the list, the labels and both images. The image callbacks decode
 * the bytes, then post texture creation and sprite updates through runOnUiThread. Opening the
 * popup locks and dims the main node, and closing it restores both.
 */
package com.solbelor.ninjarush.game.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.ui.ListView;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.glengine3d.opengl.texture.TextureManager;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.Utils;
import com.telbevia.game.server.MDS_Rank;
import com.telbevia.game.server.MDS_RankItem;
import com.telbevia.game.server.MDS_Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance receives all four kinds of result requested in updateRankList.
 */
public class RankListView implements MDS_Rank.MDS_RankListListener
{
	public GameNode2D m_Node;
	
	/**
	 * Created as a sibling of m_Node under the same parent rather than as its child, so it is
	 * shown and hidden separately from the main screen.
	 */
	private GameNode2D m_detailNode;
	private ListView m_listView;
	
	private NativeTextSprite m_listWaitingText;
	private NativeTextSprite m_detailTextLabel;
	private NativeTextSprite m_onlineNumberText;
	private NativeTextSprite m_myRankText, m_myScoreText, m_myIDText;
	
	private Sprite2D m_backgroundView, m_rankViewBackButton, m_detailViewBackButton, m_detailButton;
	private Sprite2D m_detailImageView, m_rankImageView ,m_detailBG;
	
	/**
	 * Size of the region cut from rankListViewBg, starting at offset (2, 2).
	 */
	private final float m_rankBGWidth = 808;
	private final float m_rankBGHeight = 480;
	
	public RankListView (GameNode2D parent)
	{
		m_Node = parent.createNode();
		m_Node.registeKeybackListener(new FkeybackListener() {
			
			@Override
			public boolean onKeyBack() 
			{
				toggleRankViewBackButton();
				return true;
			}
		});
		m_detailNode = parent.createNode();
		m_detailNode.registeKeybackListener(new FkeybackListener() {
			
			@Override
			public boolean onKeyBack() 
			{
				toggleDetailBackButton();
				return true;
			}
		});
		// The popup starts hidden; only the detail button shows it.
		m_detailNode.setVisible(false);
		
		loadResourses();
		setListeners();
	}
	
	private void toggleRankViewBackButton()
	{
		Game.menu.startMenuNode.setVisible(true);
		Game.m_rankListNode.setVisible(false);
	}
	
	/**
	 * Reverses exactly what the detail button does: hides the popup, re-enables touch on the main
	 * node and restores full colour and alpha.
	 */
	private void toggleDetailBackButton()
	{
		m_detailNode.setVisible(false);
		m_Node.setTouchable(true);
		m_Node.setRGBA(1, 1, 1, 1);
	}
	
	private void loadResourses()
	{
		m_backgroundView = new Sprite2D(TextureRegionManager.getInstance().createTextureRegion(ResourceManager.rankListViewBg, 
				2f, 2f, m_rankBGWidth, m_rankBGHeight, false));
		m_Node.addChild(m_backgroundView);
		// Centred at (404, 240), which is half of 808 by 480, so the background spans 0..808 by
		// 0..480.
		m_backgroundView.moveTo(404.0f, 240.0f);
		

		// Starts with no texture; it is filled in when onRankImageDownloadFinished delivers the
		// banner.
		m_rankImageView = new Sprite2D();
		m_Node.addChild(m_rankImageView);
		m_rankImageView.moveTo(404.0f, 240.0f);
		
		m_listView = new ListView();
		m_Node.addChild(m_listView);
		m_listView.setOrientation(true);
		m_listView.setSize(390.264f, 359.52f);
		m_listView.moveTo(209.272f, 187.2f);
		
		m_listWaitingText = new NativeTextSprite(ResourceManager.font2, 50);
		m_listWaitingText.setText("努力加载中...");
		m_Node.addChild(m_listWaitingText);
		// Centred over the list area. It is shown again on every updateRankList and hidden when
		// the list arrives.
		m_listWaitingText.moveTo(m_listView.centerX() - m_listWaitingText.getTextWidth() / 2 , m_listView.centerY()); 
		
		m_rankViewBackButton = new Sprite2D(ResourceManager.textureMap.get("ui_rank_back"));
		m_Node.addChild(m_rankViewBackButton);
		m_rankViewBackButton.moveTo(50, 450);
		Utils.registerCommonListeners(m_rankViewBackButton);
		
		m_detailButton = new Sprite2D(ResourceManager.textureMap.get("ui_rank_more"));
		m_Node.addChild(m_detailButton);
		m_detailButton.moveTo(743.36f, 398.4f);
		Utils.registerCommonListeners(m_detailButton);
		
		m_detailBG = new Sprite2D(ResourceManager.textureMap.get("ui_rank_popup"));
		m_detailNode.addChild(m_detailBG);
		m_detailBG.moveTo(404.0f, 240.0f);
		
		m_detailViewBackButton = new Sprite2D(ResourceManager.textureMap.get("ui_rank_close"));
		m_detailNode.addChild(m_detailViewBackButton);
		m_detailViewBackButton.moveTo(m_detailBG.centerX(), 
				m_detailBG.bottom() + 40);
		Utils.registerCommonListeners(m_detailViewBackButton);
		
		m_detailTextLabel = new NativeTextSprite(ResourceManager.font2, 1000);
		m_detailTextLabel.setText("努力加载中...");
		m_detailNode.addChild(m_detailTextLabel);
		// Sizes the sprite to its measured text, so the width() and height() used for centring
		// below match the text.
		m_detailTextLabel.setSize(m_detailTextLabel.getTextWidth(), m_detailTextLabel.getTextHeight());
		m_detailTextLabel.moveTo(m_detailBG.centerX() - m_detailTextLabel.width() / 2, 
				m_detailBG.centerY() - m_detailTextLabel.height() / 2);
		
		// The placeholder texture is replaced once the detail image from the extend data has
		// downloaded.
		m_detailImageView = new Sprite2D(ResourceManager.textureMap.get("ui_event1"));
		m_detailNode.addChild(m_detailImageView);
		m_detailImageView.moveTo(404.0f, 240.0f);
		
		m_onlineNumberText = new NativeTextSprite(ResourceManager.font2, 50);
		m_onlineNumberText.setText("加载中...");
		m_Node.addChild(m_onlineNumberText);
		// The four info labels form a column at x 616.504, spaced 33.6 apart: 118.08, 84.48, 50.88
		// and 17.28.
		m_onlineNumberText.moveTo(616.504f, 118.08f);		
		
		m_myRankText = new NativeTextSprite(ResourceManager.font2, 50);
		m_myRankText.setText("加载中...");
		m_Node.addChild(m_myRankText);
		m_myRankText.moveTo(616.504f, 84.479996f);
		
		m_myScoreText = new NativeTextSprite(ResourceManager.font2, 50);
		m_myScoreText.setText("加载中...");
		m_Node.addChild(m_myScoreText);
		m_myScoreText.moveTo(616.504f, 50.88f);
		
		m_myIDText = new NativeTextSprite(ResourceManager.font2, 50);
		m_myIDText.setText("加载中...");
		m_Node.addChild(m_myIDText);
		m_myIDText.moveTo(616.504f, 17.279999f);
	}
	
	private void setListeners()
	{
		m_rankViewBackButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				toggleRankViewBackButton();
			}
		});
		
		m_detailButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				// Opening the popup blocks touches on the main screen and dims it to half colour
				// and alpha, until toggleDetailBackButton undoes both.
				m_detailNode.setVisible(true);
				m_Node.setTouchable(false);
				m_Node.setRGBA(0.5f, 0.5f, 0.5f, 0.5f);
			}
		});
		
		m_detailViewBackButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				toggleDetailBackButton();
			}
		});
	}
	
	/**
	 * Nothing here waits; each result is handled by its own listener method below.
	 */
	public void updateRankList()
	{
		MDS_Rank.getInstance().getRankTopList(this);
		MDS_Rank.getInstance().getRankImage(Game.context, this);
		MDS_Rank.getInstance().getExtendData(this);
		
		MDS_Rank.getInstance().getMyRankInfo(this);
		m_listWaitingText.setVisible(true);
	}

	@Override
	public void onRankListUpdateFinished(ArrayList<MDS_RankItem> rankList) 
	{
		// Old rows are cleared first, so repeated updates do not stack. Each row shows ranking,
		// displayed ID and score, separated by three spaces.
		m_listView.removeAll();
		m_listWaitingText.setVisible(false);
		for (int i = 0; i < rankList.size(); i++)
		{
			NativeTextSprite textSprite = new NativeTextSprite(ResourceManager.font2, 100);
			
			// The displayed ID is the user ID plus 8510000, so user 42 shows as 8510042;
			// onMyRankInfo applies the same offset, so both places agree.
			String userIDString = String.valueOf(rankList.get(i).getUserID() + 8510000);
			
			textSprite.setText(rankList.get(i).getRanking() + "   " + userIDString + "   " + rankList.get(i).getScore());
			m_listView.addItem(textSprite);
			textSprite.setSize(textSprite.getTextWidth(), textSprite.getTextHeight());
			// Row i is centred at top minus height times (i + 0.5); with 30-unit rows, the first
			// sits 15 below the top and the second 45 below.
			textSprite.moveTo(m_listView.left() + 30, m_listView.top() - textSprite.height() * (i + 0.5f));
		}
	}

	@Override
	public void onRankImageDownloadFinished(byte[] data) 
	{
		// The bitmap is decoded on the calling thread, while texture creation and the sprite
		// changes are posted through runOnUiThread.
		final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		Game.context.runOnUiThread(new Runnable(){  
	           @Override  
	           public void run() {  
	               m_rankImageView.setTextureRegion(TextureRegionManager.getInstance().createTextureRegion(
	            	TextureManager.getInstance().loadBitmap(bitmap), 
	            	0, 
	            	0,
	            	bitmap.getWidth(),
	            	bitmap.getHeight()));
	               m_rankImageView.moveTo(607.61597f, 297.6f);
	               // Fits the image inside a 379.76 by 254.4 box while keeping its aspect ratio,
	               // by taking the smaller ratio. For a 760 by 254 image the ratios are about
	               // 0.4997 and 1.0016, so it scales by 0.4997.
	               float widthScale = 379.76f / bitmap.getWidth();
	               float heightScale = 254.4f / bitmap.getHeight();
	               m_rankImageView.setScaleSelf(Math.min(widthScale, heightScale));
	           } 
		});
	} 
	
	@Override
	public void onRankSummary(String summary) 
	{
		
	}

	/**
	 * Expects RankInfo.Detail to hold the image URL. A missing key throws JSONException, which is
	 * printed, and the loading label stays visible.
	 */
	@Override
	public void onRankExtendData(JSONObject extendData)
	{
		try 
		{
			String detailImageURL = extendData.getJSONObject("RankInfo").getString("Detail");
			
			MDS_Util.downloadImage(Game.context, detailImageURL, true, new MDS_Util.DownloadImageListener() {
				
				@Override
				public void onImageDownloadFinished(byte[] data) 
				{
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					
					Game.context.runOnUiThread(new Runnable(){  
				           @Override  
				           public void run() {  
					           m_detailImageView.setTextureRegion(TextureRegionManager.getInstance().createTextureRegion(
					               	TextureManager.getInstance().loadBitmap(bitmap), 
					               	0, 
					               	0,
					               	bitmap.getWidth(),
					               	bitmap.getHeight()));
					           m_detailImageView.moveTo(m_detailBG.centerX(), m_detailBG.centerY());
					           // Uses the same smaller-ratio rule as the banner, but the box is
					           // the popup background's own size.
					           float widthScale = m_detailBG.width() / bitmap.getWidth();
					           float heightScale = m_detailBG.height() / bitmap.getHeight();
					           m_detailImageView.setScaleSelf(Math.min(widthScale, heightScale));
				           } 
					});
				}
				
				@Override
				public void onImageDownloadFailed() 
				{
					
				}
			});
			// The loading label is hidden as soon as the download starts, not when it finishes.
			m_detailTextLabel.setVisible(false);
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onMyRankInfo(MDS_Rank.RankInfo rankInfo) 
	{
		m_myScoreText.setText("" + rankInfo.getScore());
		// A ranking of zero or below is shown as "--"; the score is always shown as it comes.
		if(rankInfo.getRanking() > 0)
		{
			m_myRankText.setText("" + rankInfo.getRanking());
		}
		else
		{
			m_myRankText.setText("--");
		}
		
		String userIDString = String.valueOf(rankInfo.getUserID() + 8510000);
		m_myIDText.setText(userIDString);		
		// The online count shown is the text MDS_Util derives from the server time.
		String numberStr = MDS_Util.getOnlineNumber(rankInfo.getServerTime());
		m_onlineNumberText.setText(numberStr);
	}
}
