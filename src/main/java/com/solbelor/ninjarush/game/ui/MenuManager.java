/*
 * Builds the game's 2D menu screens under one parent node and wires up their buttons and back-key
 * handling: a start menu, a game-over menu, an event notice popup and a service-information popup.
 * The constructor must create all four nodes first, because loadResourses adds sprites to them.
 * setListeners runs last because it attaches clicks to the sprites that loadResourses created.
 * Both popups follow one pattern: opening shows the popup node, makes the start menu untouchable
 * and dims it to 0.2, and closing by button or back key reverses all three. setDistance refreshes
 * the game-over labels from GameData and AchievementManager.
 */
package com.solbelor.ninjarush.game.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import billingSDK.billingDemo.SmsPayFactory;

import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.glengine3d.opengl.texture.TextureManager;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;
import com.solbelor.ninjarush.AchievementActivity;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.Utils;
import com.telbevia.game.server.MDS_Notice;
import com.telbevia.game.server.MDS_Rank;
import com.telbevia.game.server.MDS_Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuManager
{
    public MenuManager(GameNode2D parent)
    {
        startMenuNode = parent.createNode();
        // Back on the start menu opens the billing SDK's exit confirmation; only confirming
        // finishes the activity, and cancelling leaves the menu as it is.
        startMenuNode.registeKeybackListener(new FkeybackListener() {
            
            @Override
            public boolean onKeyBack()
            {
                SmsPayFactory.getInstance().exitGame(Game.context, new SmsPayFactory.SmsExitGameListener() {
                    
                    @Override
                    public void onExitGameConfirmExit()
                    {
                        Game.context.finish();
                    }
                    
                    @Override
                    public void onExitGameCancelExit()
                    {
                        
                    }
                });
                return true;
            }
        });
        overMenuNode = parent.createNode();
        // Back on the game-over menu only returns true and changes nothing; leaving that screen
        // goes through its quit or retry buttons.
        overMenuNode.registeKeybackListener(new FkeybackListener() {
            
            @Override
            public boolean onKeyBack()
            {
                return true;
            }
        });
        m_serviceDetailNode = parent.createNode();
        // Back on each popup runs the same close routine as its close button, so both paths
        // restore the start menu in the same way.
        m_serviceDetailNode.registeKeybackListener(new FkeybackListener() {
            
            @Override
            public boolean onKeyBack()
            {
                toggleServiceDetailBackButton();
                return true;
            }
        });
        // Both popups start hidden; only the notice and service buttons reveal them.
        m_serviceDetailNode.setVisible(false);

        m_detailNode = parent.createNode();
        m_detailNode.registeKeybackListener(new FkeybackListener() {
            
            @Override
            public boolean onKeyBack()
            {
                toggleDetailBackButton();
                return true;
            }
        });
        m_detailNode.setVisible(false);
        loadResourses();

        setListeners();
    }

    /**
     * Notice popup fields: a background frame, a close button and an image view whose texture is
     * replaced by the downloaded notice image.
     */
    private GameNode2D m_detailNode;
    private Sprite2D m_detailViewBackButton;
    private Sprite2D m_detailBG;
    private Sprite2D m_detailImageView;
    
    /**
     * Service popup fields: a blank background and a close button; its text lines are created in
     * loadResourses and not kept as fields.
     */
    private GameNode2D m_serviceDetailNode;
    private Sprite2D m_serviceDetailViewBackButton;
    private Sprite2D m_serviceDetailBG;

    /**
     * Copies the last run's distance and the all-time best score into the game-over labels; the
     * labels change only here, so call this before showing the game-over menu with new values.
     */
    public void setDistance()
    {
        _distanceSprite.setText(String.valueOf(GameData.totalRunMeter));
        _bestHistoryScoreSprite.setText("" + AchievementManager.historyBestScore);
    }

    /**
     * Closes the notice popup and undoes what the notice button did: the start menu becomes
     * touchable again and returns to full colour (1, 1, 1, 1) from the 0.2 dimming.
     */
    private void toggleDetailBackButton()
    {
        m_detailNode.setVisible(false);
        startMenuNode.setTouchable(true);
        startMenuNode.setRGBA(1, 1, 1, 1f);
    }

    private void loadResourses()
    {

        // Background is an 845 by 480 region taken from (2, 2) of the menu texture, centred at
        // (427, 240), about the middle of the 854 by 480 layout used throughout.
        startmenubg = new Sprite2D(
                TextureRegionManager.getInstance().createTextureRegion(
                        ResourceManager.menuBg, 2, 2,
                 
                        845, 480,false));
        startMenuNode.addChild(startmenubg);
        startmenubg.moveTo(427, 480 / 2);
        begin = new Sprite2D(ResourceManager.textureMap.get("play1"));
        startMenuNode.addChild(begin);
        begin.moveTo(200, 300);
        achievement = new Sprite2D(ResourceManager.textureMap.get("ac1"));
        startMenuNode.addChild(achievement);
        achievement.moveTo(250, 220);

        m_rankButton = new Sprite2D(ResourceManager.textureMap.get("rank"));
        startMenuNode.addChild(m_rankButton);
        m_rankButton.moveTo(200, 140);

        m_pkButton = new Sprite2D(ResourceManager.textureMap.get("pk"));
        startMenuNode.addChild(m_pkButton);
        m_pkButton.moveTo(250, 60);
        
        m_noticeButton = new Sprite2D(ResourceManager.textureMap.get("event"));
        startMenuNode.addChild(m_noticeButton);
        // Corner buttons are offset by half their own size from the 854 and 480 edges, so a 100 by
        // 60 notice button lands at (804, 450), flush with both edges; the more and service
        // buttons use the same offset against their own corners.
        m_noticeButton.moveTo(854-m_noticeButton.width()/2, 480-m_noticeButton.height()/2);
        
        m_moreButton = new Sprite2D(ResourceManager.textureMap.get("more"));
        startMenuNode.addChild(m_moreButton);
        m_moreButton.moveTo(m_moreButton.width()/2, 480-m_moreButton.height()/2);
        
        m_serviceButton = new Sprite2D(ResourceManager.textureMap.get("call"));
        startMenuNode.addChild(m_serviceButton);
        m_serviceButton.moveTo(854-m_serviceButton.width()/2, m_serviceButton.height()/2);
        

        overmenubg = overMenuNode.createSprite(ResourceManager.overbg, 0, 0,
                854, 960);
        overmenubg.moveTRTo(854, 480);

        overretry = new Sprite2D(ResourceManager.textureMap.get("b_tryagain1"));
        overMenuNode.addChild(overretry);
        
        overretry.moveTo(430, 180);
        overachievement = new Sprite2D(ResourceManager.textureMap.get("b_ac1"));
        overMenuNode.addChild(overachievement);
        overachievement.moveTo(150, 80);
        overexit = new Sprite2D(ResourceManager.textureMap.get("b_quit1"));
        overMenuNode.addChild(overexit);
        overexit.moveTo(430, 80);
        overcommitScore = new Sprite2D(ResourceManager.textureMap.get("b_submit1"));
        overMenuNode.addChild(overcommitScore);
        overcommitScore.moveTRTo(820, 110);

        // The two score labels come from field initializers, which run before the constructor
        // body, so they already exist when they are added here.
        overMenuNode.addChild(_distanceSprite);
        overMenuNode.addChild(_bestHistoryScoreSprite);

        // Spanish and French shift the labels right, by 50 for the distance and by 60 for the best
        // score, compared with the default x of 400.
        if (ResourceManager.language.equalsIgnoreCase("es")
                || ResourceManager.language.equalsIgnoreCase("fr"))
        {
        	_distanceSprite.moveTo(450, 280);
            _bestHistoryScoreSprite.moveTo(460, 230);
        }
        else
        {
        	_distanceSprite.moveTo(400, 280);
            _bestHistoryScoreSprite.moveTo(400, 230);
        }

        // Each tappable sprite in this list gets the shared Utils listeners before setListeners
        // adds its own click handler.
        Utils.registerCommonListeners(begin);
        Utils.registerCommonListeners(overretry);
        Utils.registerCommonListeners(overexit);
        Utils.registerCommonListeners(overcommitScore);
        Utils.registerCommonListeners(achievement);
        Utils.registerCommonListeners(m_pkButton);
        Utils.registerCommonListeners(m_rankButton);
        Utils.registerCommonListeners(m_noticeButton);
        Utils.registerCommonListeners(m_moreButton);
        Utils.registerCommonListeners(m_serviceButton);
        
        
        m_detailBG = new Sprite2D(ResourceManager.textureMap.get("ui_rank_popup"));
        m_detailNode.addChild(m_detailBG);
        m_detailBG.moveTo(427, 240);
        
        m_detailViewBackButton = new Sprite2D(ResourceManager.textureMap.get("ui_rank_close"));
        m_detailNode.addChild(m_detailViewBackButton);
        // The close button is centred horizontally on the popup and placed 40 units from the
        // popup's bottom() value; the service popup reuses this placement.
        m_detailViewBackButton.moveTo(m_detailBG.centerX(), m_detailBG.bottom() + 40);
        Utils.registerCommonListeners(m_detailViewBackButton);
        
        m_detailImageView = new Sprite2D(ResourceManager.textureMap.get("ui_event3"));
        m_detailNode.addChild(m_detailImageView);
        // The placeholder event image sits at the popup's centre until a downloaded image replaces
        // it.
        m_detailImageView.moveTo(m_detailBG.centerX(), m_detailBG.centerY());
        
        m_serviceDetailBG = new Sprite2D(ResourceManager.textureMap.get("ui_blank"));
        m_serviceDetailNode.addChild(m_serviceDetailBG);
        m_serviceDetailBG.moveTo(427, 240);
        
        m_serviceDetailViewBackButton = new Sprite2D(ResourceManager.textureMap.get("ui_rank_close"));
        m_serviceDetailNode.addChild(m_serviceDetailViewBackButton);
        m_serviceDetailViewBackButton.moveTo(m_serviceDetailBG.centerX(), m_serviceDetailBG.bottom() + 40);
        Utils.registerCommonListeners(m_serviceDetailViewBackButton);
        
        // all lines share the left edge of the first line
        NativeTextSprite serviceText = new NativeTextSprite(ResourceManager.font2, 100);
        serviceText.setText("本游戏的版权归示例软件");
        m_serviceDetailNode.addChild(serviceText);
        // Subtracting half the first line's measured width centres that line on x = 427; its text
        // is set first so the width measured is its own.
        serviceText.moveTo(427 - serviceText.getTextWidth()/2, 296);
        
        NativeTextSprite serviceText2 = new NativeTextSprite(ResourceManager.font2, 100);
        serviceText2.setText("公司所有，游戏中的文字、图片等内容");
        m_serviceDetailNode.addChild(serviceText2);
        // Each following line sits 28 units lower than the one before: 296, 268, 240, 212, 184.
        serviceText2.moveTo(427 - serviceText.getTextWidth()/2, 268);
        
        NativeTextSprite serviceText3 = new NativeTextSprite(ResourceManager.font2, 100);
        serviceText3.setText("均为游戏版权所有者的个人态度或立场");
        m_serviceDetailNode.addChild(serviceText3);
        serviceText3.moveTo(427 - serviceText.getTextWidth()/2, 240);
        
        NativeTextSprite serviceText4 = new NativeTextSprite(ResourceManager.font2, 100);
        serviceText4.setText("，炫彩公司对此不承担任何法律责任。");
        m_serviceDetailNode.addChild(serviceText4);
        serviceText4.moveTo(427 - serviceText.getTextWidth()/2, 212);
        
        NativeTextSprite serviceText5 = new NativeTextSprite(ResourceManager.font2, 100);
        serviceText5.setText("客服电话：12345678900");
        m_serviceDetailNode.addChild(serviceText5);
        serviceText5.moveTo(427 - serviceText.getTextWidth()/2, 184);
    }
  
    /**
     * Handlers that leave the start menu hide it themselves; the game, rank and PK screens they
     * open belong to GameGlobalControl and Game.
     */
    private void setListeners()
    {

    	begin.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
            	// Start hides the start menu and hands over to GameGlobalControl in tutorial mode
            	// rather than a regular run.
            	startMenuNode.setVisible(false);
                GameGlobalControl.restartTutorialMode();
            }
        });
        begin.setIntercept(true);

        overretry.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                // Retry from the game-over menu goes straight to a regular game without the
                // tutorial.
                overMenuNode.setVisible(false);
                GameGlobalControl.restartRegularGame();

            }
        });
        overretry.setIntercept(true);
        overexit.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                // Quit returns to the start menu and stops background music; it does not finish
                // the activity.
                startMenuNode.setVisible(true);
                overMenuNode.setVisible(false);
                GameGlobalControl.stopAllBackgroundMusics();
            }
        });
        overexit.setIntercept(true);

        achievement.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                // Both achievement buttons open the same AchievementActivity on top of the game
                // activity.
                Intent it = new Intent(Game.context, AchievementActivity.class);
                Game.context.startActivity(it);
            }
        });

        overachievement.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                Intent it = new Intent(Game.context, AchievementActivity.class);
                Game.context.startActivity(it);
            }
        });

        overcommitScore.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                // Submits GameData.totalRunMeter, the last run's distance, not the best score
                // shown beside it; no result of the upload is handled here.
                MDS_Rank.getInstance().uploadMyScore(GameData.totalRunMeter);
            }
        });
        
        m_rankButton.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                // Rank and PK buttons hide the start menu, show nodes held statically on Game,
                // then ask their views to refresh, so those views must already exist.
                startMenuNode.setVisible(false);
                Game.m_rankListNode.setVisible(true);
                Game.m_rankListView.updateRankList();
            }
        });
        
        m_pkButton.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                startMenuNode.setVisible(false);
                Game.m_pkNode.setVisible(true);
                Game.m_pkView.updatePKInfo();
            }
        });
        
        m_noticeButton.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                // The popup opens and the menu is dimmed before the request goes out, so the
                // placeholder image shows until a download completes.
                m_detailNode.setVisible(true);
                startMenuNode.setTouchable(false);
                startMenuNode.setRGBA(0.2f, 0.2f, 0.2f, 1f);
                
                MDS_Notice.getInstance().getHomePageNoticeInfo(new MDS_Notice.MDS_HomePageNoticeListener() {
                    
                    @Override
                    public void onGetHomePageNoticeInfoFinished(MDS_Notice.MDS_NoticeInfoItem notice) throws JSONException
                    {
                        // The notice's extend field holds a JSON string; the image URL is read
                        // from the Image key of its NoticeInfo object, and a missing key makes
                        // org.json throw JSONException out of this callback.
                        String extendString = notice.getExtend();
                        JSONObject jsonObject = new JSONObject(extendString);
                        String imgURL = jsonObject.getJSONObject("NoticeInfo").getString("Image");
                        MDS_Util.downloadImage(Game.context, imgURL, true, new MDS_Util.DownloadImageListener() {
                            
                            @Override
                            public void onImageDownloadFinished(final byte[] data)
                            {
                                // Decoding happens in the download callback, while the texture
                                // work is posted to the activity's UI thread through
                                // runOnUiThread.
                                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                Game.context.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run()
                                    {
                                        // The image view gets a texture region covering the whole
                                        // bitmap and is then re-centred on the popup.
                                        m_detailImageView.setTextureRegion(TextureRegionManager.getInstance().createTextureRegion(
                                                TextureManager.getInstance().loadBitmap(bitmap), 0, 0, 
                                                bitmap.getWidth(), bitmap.getHeight()));
                                        m_detailImageView.moveTo(m_detailBG.centerX(), m_detailBG.centerY());
                                        // Taking the smaller of the width and height ratios keeps
                                        // the aspect ratio and fits inside the background: a 600
                                        // by 400 background and a 300 by 100 image give 2 and 4,
                                        // so the scale is 2 and the image becomes 600 by 200.
                                        float scaleX = m_detailBG.width()/bitmap.getWidth();
                                        float scaleY = m_detailBG.height()/bitmap.getHeight();
                                        m_detailImageView.setScaleSelf(Math.min(scaleX, scaleY));
                                    }
                                });
                            }
                            
                            // When the download or the notice request fails, nothing happens; the
                            // popup stays open with the image it already shows until it is closed.
                            @Override
                            public void onImageDownloadFailed()
                            {
                                
                            }
                        });
                    }
                    
                    @Override
                    public void onGetHomePageNoticeInfoFailed(String errInfo)
                    {
                        
                    }
                });
                
            }
        });
        
        m_moreButton.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                SmsPayFactory.getInstance().viewMoreGames(Game.context);
            }
        });
        
        m_serviceButton.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                // The service popup opens with the same dimming and touch lock as the notice
                // popup; its text is fixed.
                m_serviceDetailNode.setVisible(true);
                startMenuNode.setTouchable(false);
                startMenuNode.setRGBA(0.2f, 0.2f, 0.2f, 1f);
            }
        });
        
        m_serviceDetailViewBackButton.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                toggleServiceDetailBackButton();
            }
        });
        
        m_detailViewBackButton.registeClickListener(new FClickListener()
        {
            @Override
            public void onClick(float x, float y)
            {
                toggleDetailBackButton();
            }
        });
    }

    /**
     * Counterpart of toggleDetailBackButton for the service popup, shared by its close button and
     * its back key.
     */
    private void toggleServiceDetailBackButton()
    {
        m_serviceDetailNode.setVisible(false);
        startMenuNode.setTouchable(true);
        startMenuNode.setRGBA(1, 1, 1, 1f);
    }

    /**
     * Public so that other code can show or hide the start and game-over screens directly.
     */
    public GameNode2D startMenuNode, overMenuNode;

    private Sprite2D startmenubg, begin, achievement, overmenubg, overachievement,
            overexit, overretry, m_rankButton, m_pkButton, 
            m_noticeButton, m_moreButton, m_serviceButton,
            overcommitScore;

    /**
     * Filled only by setDistance.
     */
    private NativeTextSprite _distanceSprite = new NativeTextSprite(ResourceManager.font);
    private NativeTextSprite _bestHistoryScoreSprite = new NativeTextSprite(
            ResourceManager.font);
}
