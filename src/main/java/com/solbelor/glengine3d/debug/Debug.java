/*
 * Holds one global flag, debugMode, which is off by default.
 */
package com.solbelor.glengine3d.debug;

public class Debug
{
	public static boolean debugMode = false;
}
