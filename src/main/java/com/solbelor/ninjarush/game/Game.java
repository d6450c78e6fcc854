/*
 * Builds and holds the whole game scene as static globals. initGame creates a root node in the
 * registered scene and hangs the environment, ninja, darts, gaming UI, menus and hidden overlay
 * views under it. It then wires achievement notices, a per-frame achievement check and the back
 * key. Other classes reach every part through these static fields, so initGame must run before any
 * of them is touched. destroy drops the references again.
 */
package com.solbelor.ninjarush.game;

import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.scene.Scene2D;
import com.solbelor.glengine3d.engine.scene.SceneManager;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.ninjarush.achievement.Achievement;
import com.solbelor.ninjarush.achievement.AchievementListener;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.constants.AppConstants;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.environment.Environment;
import com.solbelor.ninjarush.game.role.Ninja;
import com.solbelor.ninjarush.game.ui.GamingUiManager;
import com.solbelor.ninjarush.game.ui.MenuManager;
import com.solbelor.ninjarush.game.ui.Notice;
import com.solbelor.ninjarush.game.ui.PKLoadingView;
import com.solbelor.ninjarush.game.ui.PKResultView;
import com.solbelor.ninjarush.game.ui.PKView;
import com.solbelor.ninjarush.game.ui.PhysicalStoreView;
import com.solbelor.ninjarush.game.ui.RankListView;
import com.solbelor.ninjarush.game.ui.ResurgenceView;
import com.solbelor.ninjarush.game.weapon.DartManager;
import com.solbelor.ninjarush.hd2.NinjaRushActivity;

public class Game {
	public static Environment environment = null;

	public static Ninja ninja = null;

	public static DartManager dart = null;

	public static GamingUiManager gamingUi = null;

	public static MenuManager menu = null;
	
	public static RankListView m_rankListView = null;
	public static GameNode2D m_rankListNode = null;

	public static PKView m_pkView = null;
	public static GameNode2D m_pkNode = null;
	
	public static PKLoadingView m_pkLoadingView = null;
	public static GameNode2D m_pkLoadingNode = null;
	
	public static PKResultView m_pkResultView = null;
	public static GameNode2D m_pkResultNode = null;
	
	public static PhysicalStoreView m_pkPhysicalStoreView = null;
	public static GameNode2D m_pkPhysicalStoreNode = null;
	
	public static ResurgenceView m_resurgenceView = null;
	public static GameNode2D m_resurgenceNode = null;

	public static GameNode2D gamingNode;

	public static GameData gameData;

	// context
	public static NinjaRushActivity context;

	public static Notice notice;

	public static TutorialMode tutorialMode;

	/**
	 * Order matters here: gamingNode is assigned inside the Environment constructor argument, and
	 * Ninja, Notice and TutorialMode all attach to it afterwards. DartManager instead attaches to
	 * the environment's own node.
	 */
	static public void initGame(NinjaRushActivity c) {
		Scene2D scene = SceneManager.getInstance().getScene(AppConstants.Scene2DTag);

		final GameNode2D gameNode = scene.createNode();

		gameData = new GameData();

		environment = new Environment(gamingNode = gameNode.createNode());

		ninja = new Ninja(gamingNode);

		dart = new DartManager(environment.enviromentNode);

		gamingUi = new GamingUiManager(gameNode);

		menu = new MenuManager(gameNode);
		
		// Initial screen: the start menu is shown, while the play area, in-game UI and game-over
		// menu stay hidden.
		gamingNode.setVisible(false);
		menu.startMenuNode.setVisible(true);
		gamingUi.gameUiManager.setVisible(false);
		menu.overMenuNode.setVisible(false);
		
		// Each overlay view gets its own child node, hidden before the view is built, and is shown
		// later by toggling that node.
		m_rankListNode = gameNode.createNode();
		m_rankListNode.setVisible(false);
		m_rankListView = new RankListView(m_rankListNode);
		
		m_pkNode = gameNode.createNode();
		m_pkNode.setVisible(false);
		m_pkView = new PKView(m_pkNode);
		
		m_pkLoadingNode = gameNode.createNode();
		m_pkLoadingNode.setVisible(false);
		m_pkLoadingView = new PKLoadingView(m_pkLoadingNode);
		
		m_pkResultNode = gameNode.createNode();
		m_pkResultNode.setVisible(false);
		m_pkResultView = new PKResultView(m_pkResultNode);
		
		m_pkPhysicalStoreNode = gameNode.createNode();
		m_pkPhysicalStoreNode.setVisible(false);
		m_pkPhysicalStoreView = new PhysicalStoreView(m_pkPhysicalStoreNode);
		
		m_resurgenceNode = gameNode.createNode();
		m_resurgenceNode.setVisible(false);
		m_resurgenceView = new ResurgenceView(m_resurgenceNode);
		

		context = c;

		notice = new Notice(gamingNode);

		tutorialMode = new TutorialMode(gamingNode);

		// Every finished achievement is shown through the shared Notice, which is why notice must
		// exist before any check can fire.
		AchievementManager.setAchievementListener(new AchievementListener() {

			@Override
			public void onFinish(Achievement achievement) {
				Game.notice.display(achievement);
			}
		});

		// Runs every frame, but achievements are checked only in regular mode, so tutorial and PK
		// runs never unlock them.
		gameNode.registeUpdate(new IUpdateHandler() {

			@Override
			public void onUpdate() {
				if (GameData.GameMode == GameData.REGULAR_GAME_MODE) {
					AchievementManager.check(GameData.platformsJumpedNum,
							GameData.highSpeedRunMeter, GameData.totalEnemyKilled, GameData.totalJumpTimes,
							GameData.totalRunMeter, GameData.ninjaHighFlyBambooCnt);
				}
			}
		});
		
		// Always returns true, so the back key is consumed in every mode. It pauses the game
		// unless a PK match is running, where it does nothing.
		gamingNode.registeKeybackListener(new FkeybackListener() {
			
			@Override
			public boolean onKeyBack() {
				if(GameData.GameMode!=GameData.PK_GAME_MODE){
					Game.gamingUi.goinPause();
				}
				return true;
			}
		});
	}

	/**
	 * After this, any access through these fields throws NullPointerException until initGame runs
	 * again.
	 */
	static public void destroy() {
		environment = null;
		ninja = null;
		dart = null;
		gamingUi = null;
		menu = null;
		gamingNode = null;
		gameData = null;
		context = null;
		notice = null;
		tutorialMode = null;
	}

	static public void DebugPrint(final GameNode2D g) {
		System.out.println("Ground X " + g.centerX());
		System.out.println("Ground Y " + g.centerY());
		System.out.println("Ground Width " + g.width());
		System.out.println("Ground Height " + g.height());
	}
}
