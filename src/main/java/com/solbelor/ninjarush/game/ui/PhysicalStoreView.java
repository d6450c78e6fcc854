/*
 * Builds a store panel that sells physical-strength points in four tiers and plugs it into the
 * game's shared node tree. The constructor lays out the background, back button, four purchase
 * buttons and a hidden hint line, then wires the click and back-key handlers. A purchase click
 * checks connectivity first. When online it starts an SMS payment for that tier; on success it
 * credits points through MDS_User, which either refreshes the PK view or queues the points in
 * preferences. When offline the buttons are replaced by the hint until showView restores them.
 */
package com.solbelor.ninjarush.game.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import billingSDK.billingDemo.SmsPayFactory;

import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;
import com.solbelor.ninjarush.utils.Utils;
import com.telbevia.game.server.MDS_User;

public class PhysicalStoreView
{
	/**
	 * Root node created under the parent passed to the constructor; every sprite of the panel is
	 * attached to it.
	 */
	public  GameNode2D m_Node;
	
	private Sprite2D m_panelBG;
	private Sprite2D m_storeViewBackButton;
	
	private Sprite2D m_purchaseButton1, m_purchaseButton2, m_purchaseButton3, m_purchaseButton4;
	private NativeTextSprite m_hintText;
	
	public PhysicalStoreView(GameNode2D node)
	{
		m_Node = node.createNode();
		// The back key does the same as the back button, and returns true to report the key as
		// handled.
		m_Node.registeKeybackListener(new FkeybackListener() {
			
			@Override
			public boolean onKeyBack() 
			{
				togglePhysicalStoreViewBackButton();
				return true;
			}
		});
		
		// Must run before setListeners, because the listeners are registered on sprites created
		// here; in the other order those fields would still be null.
		loadResourses();
		setListeners();
	}
	
	/**
	 * Leaves the store by swapping the static store node for the PK node, then refreshes the PK
	 * view's info on the way back.
	 */
	private void togglePhysicalStoreViewBackButton()
	{
		Game.m_pkNode.setVisible(true);
		Game.m_pkPhysicalStoreNode.setVisible(false);
		Game.m_pkView.updatePKInfo();
	}
	
	private void loadResourses()
	{
		m_panelBG = new Sprite2D(ResourceManager.textureMap.get("ui_physical_strengthbg"));
		m_Node.addChild(m_panelBG);
		// The panel is centred at (427, 240); every other position is derived from its edges, so
		// moving it moves the whole layout.
		m_panelBG.moveTo(427.0f, 240.0f);
		
		m_storeViewBackButton = new Sprite2D(ResourceManager.textureMap.get("ui_rank_back"));
		m_Node.addChild(m_storeViewBackButton);
		// Insets the button from the panel's top-left corner by 0.8 of its own size; for example,
		// a 50-wide button is centred 40 units right of the left edge.
		m_storeViewBackButton.moveTo(m_panelBG.left() + 0.8f * m_storeViewBackButton.width(),
				m_panelBG.top() - 0.8f * m_storeViewBackButton.height());
		Utils.registerCommonListeners(m_storeViewBackButton);
		
		m_purchaseButton1 = new Sprite2D(ResourceManager.textureMap.get("ui_physical_strength1"));
		m_Node.addChild(m_purchaseButton1);
		// The four buttons are centred at 1/8, 3/8, 5/8 and 7/8 of the panel width, which gives
		// four equal columns; an 800-wide panel puts them 100, 300, 500 and 700 units from its
		// left edge, on a row 43% of the height above the bottom.
		m_purchaseButton1.moveTo(m_panelBG.left() + m_panelBG.width()/8, m_panelBG.bottom() + m_panelBG.height()*0.43f);
		Utils.registerCommonListeners(m_purchaseButton1);
		
		m_purchaseButton2 = new Sprite2D(ResourceManager.textureMap.get("ui_physical_strength2"));
		m_Node.addChild(m_purchaseButton2);
		m_purchaseButton2.moveTo(m_panelBG.left() + m_panelBG.width() * 3/8, m_purchaseButton1.centerY());
		Utils.registerCommonListeners(m_purchaseButton2);
		
		m_purchaseButton3 = new Sprite2D(ResourceManager.textureMap.get("ui_physical_strength3"));
		m_Node.addChild(m_purchaseButton3);
		m_purchaseButton3.moveTo(m_panelBG.left() + m_panelBG.width() * 5/8, m_purchaseButton1.centerY());
		Utils.registerCommonListeners(m_purchaseButton3);
		
		m_purchaseButton4 = new Sprite2D(ResourceManager.textureMap.get("ui_physical-strength41"));
		m_Node.addChild(m_purchaseButton4);
		m_purchaseButton4.moveTo(m_panelBG.left() + m_panelBG.width() * 7/8, m_purchaseButton1.centerY());
		Utils.registerCommonListeners(m_purchaseButton4);
		
		m_hintText = new NativeTextSprite(ResourceManager.font2);
		m_hintText.setText("当前设备没有联网，请联网后再进行购买！");
		m_Node.addChild(m_hintText);
		// The hint is centred across the panel by subtracting half its measured width, and sits on
		// the button row so it takes their place when they are hidden.
		m_hintText.moveTo(m_panelBG.centerX() - m_hintText.getTextWidth() / 2, m_purchaseButton1.centerY());
	}
	
	/**
	 * Undoes the offline state set by purchase. It must be called each time the panel is opened,
	 * or an earlier offline attempt leaves the buttons hidden.
	 */
	public void showView()
	{
		m_hintText.setVisible(false);
		m_purchaseButton1.setVisible(true);
		m_purchaseButton2.setVisible(true);
		m_purchaseButton3.setVisible(true);
		m_purchaseButton4.setVisible(true);
	}
	
	private void setListeners()
	{
		m_storeViewBackButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				togglePhysicalStoreViewBackButton();
			}
		});
		
		m_purchaseButton1.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				purchase(1);
			}
		});
		
		m_purchaseButton2.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				purchase(2);
			}
		});
		
		m_purchaseButton3.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				purchase(3);
			}
		});
		
		m_purchaseButton4.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				purchase(4);
			}
	});
	}
	
	/**
	 * The index is passed straight to the pay call and is reused in the success callback, which is
	 * why it is final. A value outside 1..4 matches no case, so no points are credited.
	 */
	private void purchase(final int index)
	{
		// Offline, no payment is attempted; instead the whole button row is swapped for the hint
		// text.
		if(isNetworkConnected(Game.context))
		{
		SmsPayFactory.getInstance().pay(Game.context, index, new SmsPayFactory.SmsPurchaseListener() 
		{	
			@Override
			public void onPurchaseSucceed() 
			{
				// Tier table: 1 gives 10 points, 2 gives 30, 3 gives 50 and 4 gives 9999.
				switch (index)
				{
				case 1:
				{
				    addPhysicalPoints(10);		
					break;
				}
				case 2:
				{
					addPhysicalPoints(30);					
					break;
				}
				case 3:
				{
					addPhysicalPoints(50);					
					break;
				}
				case 4:
				{					
					addPhysicalPoints(9999);
					break;
				}
				}
			}
				
			@Override
			public void onPurchaseInfo(String info) 
			{
				
			}
			
			@Override
			public void onPurchaseFailed(String result) 
			{
				
			}
			
			@Override
			public void onPurchaseCanceld() 
			{

			}
		}, true);
		}
		else
		{
			m_hintText.setVisible(true);
			m_purchaseButton1.setVisible(false);
			m_purchaseButton2.setVisible(false);
			m_purchaseButton3.setVisible(false);
			m_purchaseButton4.setVisible(false);
		}
	}
	
	private void addPhysicalPoints(final int addPoints)
	{
		// The server result arrives asynchronously, and only the add callbacks act on it.
		MDS_User.getInstance().addPhysical(addPoints, new MDS_User.MDS_UserPhysicalListener() {
			
			@Override
			public void onUserPhysicalDeductSuccess() 
			{
				
			}
			
			@Override
			public void onUserPhysicalDeductFailed(String errInfo) 
			{
				
			}
			
			@Override
			public void onUserPhysicalAddSuccess() 
			{
				// Refetches the user info with the PK view as listener, so that view can show the
				// new total.
				MDS_User.getInstance().getUserInfo(Game.m_pkView);
			}
			
			@Override
			public void onUserPhysicalAddFailed(String errInfo) 
			{
				// keep the points so they can be added later
				int remainPoints = DefaultPreferenceUtil.getInt(Game.context, AchievementManager.PREFERENCE_WAITING_ADD_PK_PHYSICAL_POINTS, 0);
				// Pending points accumulate across failures; with 30 already stored, a failed
				// 10-point add leaves 40.
				remainPoints += addPoints;
				DefaultPreferenceUtil.setInt(Game.context, AchievementManager.PREFERENCE_WAITING_ADD_PK_PHYSICAL_POINTS, remainPoints);	
			}
		});
	}
	
	/**
	 * Returns true only when the context is non-null, an active network exists and it reports
	 * itself available; every other path falls through to false.
	 */
	private boolean isNetworkConnected(Context context) 
	{       
        if (context != null) 
        {     
                   ConnectivityManager   mConnectivityManager = (ConnectivityManager) context     
                                   .getSystemService(Context.CONNECTIVITY_SERVICE);     
                   // getActiveNetworkInfo returns null when there is no default network, and the
                   // check below covers that case.
                   NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();     
                    
                   if (mNetworkInfo != null)      
                   {                                                       
                           return mNetworkInfo.isAvailable();                            
                    }                            
        }      
        
    return false;    
  }  
}
