/*
 * Launches the whole game against GameServerStandIn. Checks that it logs in with the device id
 * given to GameHost, receives a server time, and ends on the start menu with the gameplay node
 * hidden.
 */
package com.solbelor.ninjarush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbelor.glengine3d.engine.scene.SceneManager;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.host.GameHost;
import com.telbevia.game.server.MDS_Login;
import com.telbevia.game.server.MDS_User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private final GameServerStandIn server = new GameServerStandIn();

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void launchShowsTheStartMenuAndLogsIn() throws Exception
	{
		server.start();
		GameHost host = new GameHost("launch-device");
		// Waits up to 300 for both a login and a positive server time, which shows that a server
		// reply was read.
		assertTrue(host.waitFor(() -> MDS_Login.getInstance().isLoginSucceed()
				&& MDS_User.getInstance().getServerTime() > 0, 300));
		assertEquals("launch-device", MDS_Login.getInstance().getLoginID());
		assertEquals(GameGlobalControl.START_MENU, GameGlobalControl.status);
		assertTrue(Game.menu.startMenuNode.isVisible());
		assertFalse(Game.gamingNode.isVisible());
		// the loading page was the scene's first node: only the game's node is left
		assertEquals(1, SceneManager.getInstance().getScene("NinjaRushActivity").size());
	}
}
