/*
 * Holds game-wide state in static fields: per-run counters, the current mode, PK match statistics
 * and preference keys. cleanForRestart zeroes the per-run counters between runs. The two
 * preference lookups read through Game.context, so they only work after Game.initGame has set it.
 */
package com.solbelor.ninjarush.data;

import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.utils.DefaultPreferenceUtil;

public class GameData {
	public static int totalRunMeter = 0;
	
	public static int highSpeedRunMeter = 0;
	
	public static int totalJumpTimes = 0;
	
	public static int totalEnemyKilled = 0;
	
	public static int platformsJumpedNum = 0;
	
	/**
	 * Starts in TUTORIAL_MODE (1), and the restart methods switch it to regular or PK mode.
	 */
	public static int GameMode = 1;
	
	public static final int TUTORIAL_MODE = 1;
	public static final int REGULAR_GAME_MODE = 2;
	public static final int PK_GAME_MODE=3;
	public static int ninjaHighFlyBambooCnt = 0;
	
	public static int m_pkUserRunMeter = 0;
	public static int m_pkUserCurrentMeter=0;
	
	public static String m_pkUserID="";
	public static int m_pkTimes = 0;
	public static int m_pkWinTimes = 0;
	public static int m_pkLoseTimes = 0;
	public static int m_pkCurrentWinningStreakTimes = 0;
	public static int m_pkHighestWinningStreakTimes = 0;
	public static int m_pkExperience = 1000;
	
	public static String PREF_IS_RATED = "PREF_IS_RATED";
	public static String PREF_IS_FIRST = "PREF_IS_FIRST";
	public static boolean isFirstTime = false;

	/**
	 * Leaves ninjaHighFlyBambooCnt and the PK totals (times, wins, streaks, experience) unchanged,
	 * so those carry over across restarts.
	 */
	public static void cleanForRestart() {
		 totalRunMeter=0;
		 m_pkUserCurrentMeter = 0;
		 highSpeedRunMeter=0;
		 totalEnemyKilled=0;
		 totalJumpTimes=0;
		 platformsJumpedNum=0;
	}

	/**
	 * Returns the stored flag, or true when it has never been saved. Returns false when there is
	 * no context yet.
	 */
	public static boolean isFirstPlay() {
		if (Game.context != null) {
			return DefaultPreferenceUtil.getBoolean(Game.context, PREF_IS_FIRST,
					true);
		}
		return false;
	}
	
	/**
	 * Same pattern as isFirstPlay: the default is true when the key is missing, and the result is
	 * false without a context.
	 */
	public static boolean isRated() {
		if (Game.context != null) {
			return DefaultPreferenceUtil.getBoolean(Game.context, PREF_IS_RATED,
					true);
		}
		return false;
	}
}
