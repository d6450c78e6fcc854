/*
 * Starts GameServerStandIn, launches the game through GameHost, and prints the first screen. It
 * then runs each non-blank line of the script property as a host command and prints the screen
 * after each one. The server is stopped after the test even when a command fails.
 */
package com.solbelor.ninjarush.host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServerStandIn;

/**
 * The start: runs the game in Robolectric against the game-server stand-in on loopback.
 * mvn -q test -Dtest=NinjaRushStart -Dscript="tap 200 300; wait 60" (lines split on ';').
 * With no script it launches and prints the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NinjaRushStart
{
	private final GameServerStandIn server = new GameServerStandIn();

	@Test
	public void start() throws Exception
	{
		server.start();
		GameHost host = new GameHost();
		// The condition is never true, so this always waits the whole span of 30 before the first
		// description.
		host.waitFor(() -> false, 30);
		System.out.println("start        -> " + host.describe());
		for (String line : System.getProperty("script", "").split("[;\n]"))
		{
			if (!line.trim().isEmpty())
			{
				host.run(line);
				System.out.println(String.format("%-12s -> %s", line.trim(), host.describe()));
			}
		}
	}

	@After
	public void stop()
	{
		server.stop();
	}
}
