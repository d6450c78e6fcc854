/*
 * Shows a revive prompt that offers a paid continue. OK starts a tier-0 SMS payment. On success it
 * hides the prompt, resumes play, restores the game UI, clears addons, resets the ninja and
 * restarts the background music. A failed or cancelled payment, like the Cancel button, hides the
 * prompt, resumes the game node, shows the UI and then ends the game through GameGlobalControl.
 */
package com.solbelor.ninjarush.game.ui;

import billingSDK.billingDemo.SmsPayFactory;

import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.Utils;

public class ResurgenceView
{
	public  GameNode2D m_Node;
	
	private Sprite2D   m_panelBG;
	private Sprite2D   m_okButton, m_cancleButton;
	
	public ResurgenceView(GameNode2D node)
	{
		m_Node = node.createNode();
		m_Node.registeKeybackListener(new FkeybackListener() {
			
			@Override
			public boolean onKeyBack() 
			{
				// Consumes the back key without acting, so the prompt can only be left through one
				// of its two buttons.
				return true;
			}
		});
		
		loadResourses();
		setListeners();
	}
	
	private void toggleOKButton()
	{
		SmsPayFactory.getInstance().pay(Game.context, 0, new SmsPayFactory.SmsPurchaseListener() {
			
			@Override
			public void onPurchaseSucceed() 
			{
				// On success the prompt is hidden and play resumes before the ninja is reset and
				// sent into its dash, then the "bg" music starts again.
				Game.m_resurgenceNode.setVisible(false);
				
		    	Game.gamingNode.resume();
				Game.gamingUi.gameUiManager.setVisible(true);
				Game.gamingUi.clearAddons();
				
				Game.ninja.clearForRestart();
				Game.ninja.toDartAccerlerate();
				ResourceManager.musicsMap.get("bg").play();
			}
			
			@Override
			public void onPurchaseInfo(String info) 
			{
				
			}
			
			@Override
			public void onPurchaseFailed(String result) 
			{
				// A failed payment is handled the same way as a cancelled one.
				toggleCancleButton();
			}
			
			@Override
			public void onPurchaseCanceld() 
			{
				toggleCancleButton();
			}
		}, true);
	}
	
	private void toggleCancleButton()
	{
		Game.m_resurgenceNode.setVisible(false);
		Game.gamingNode.resume();
		Game.gamingUi.gameUiManager.setVisible(true);
		// The game node is resumed and the UI shown before GameOverImSure is called, on every path
		// that ends the game here.
		GameGlobalControl.GameOverImSure();
	}
	
	private void loadResourses()
	{
		m_panelBG = new Sprite2D(ResourceManager.textureMap.get("ui_wordRevive_bg"));
		m_Node.addChild(m_panelBG);
		m_panelBG.moveTo(427.0f, 240.0f);
		
		m_okButton = new Sprite2D(ResourceManager.textureMap.get("ui_wordRevive_ok"));
		m_Node.addChild(m_okButton);
		// OK is centred at 70% of the panel width from the left and Cancel at 30%, both on a row
		// 20% above the bottom; on a 500-wide panel that is 350 and 150.
		m_okButton.moveTo(m_panelBG.right() - m_panelBG.width() * 0.3f, m_panelBG.bottom() + m_panelBG.height() * 0.2f);
		Utils.registerCommonListeners(m_okButton);
		
		m_cancleButton = new Sprite2D(ResourceManager.textureMap.get("ui_wordRevive_cancel"));
		m_Node.addChild(m_cancleButton);
		m_cancleButton.moveTo(m_panelBG.left() + m_panelBG.width() * 0.3f, m_okButton.centerY());
		Utils.registerCommonListeners(m_cancleButton);
	}
	
	private void setListeners()
	{
		m_okButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				toggleOKButton();
			}
		});
		
		m_cancleButton.registeClickListener(new FClickListener() {
			
			@Override
			public void onClick(float x, float y) 
			{
				 toggleCancleButton();
			}
		});
	}
}
