/*
 * Callback that AchievementGroup invokes with each achievement as it finishes.
 */
package com.solbelor.ninjarush.achievement;

public interface AchievementListener
{
	public void onFinish(Achievement finishedAchievement);
}
