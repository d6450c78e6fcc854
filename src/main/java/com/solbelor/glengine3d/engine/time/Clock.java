/*
 * Keeps static timing state that is updated once per frame from the uptime clock, which does not
 * count deep sleep; frameDuration returns the gap measured by the most recent update, and 0 after
 * the first.
 */
package com.solbelor.glengine3d.engine.time;

import android.os.SystemClock;

public class Clock
{
	private static long _last = -1;
	private static long _duration;

	/**
	 * Starts timing afresh, so the next frame reports 0 ms.
	 */
	public static void reset()
	{
		_last = -1;
		_duration = 0;
	}

	public static void update()
	{
		long now = SystemClock.uptimeMillis();
		// _last < 0 means there is no previous frame to measure from.
		_duration = _last < 0 ? 0 : now - _last;
		_last = now;
	}

	/**
	 * Milliseconds between the last two frames.
	 */
	public static long frameDuration()
	{
		return _duration;
	}
}
