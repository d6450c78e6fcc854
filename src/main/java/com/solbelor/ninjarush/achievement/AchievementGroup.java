/*
 * Chain of achievements finished strictly in order. _step is the index of the one being tracked;
 * check hands it the value, and when it passes, saves that index, notifies the listener and moves
 * on. The check after the last one passes marks the group done and counts it once in
 * AchievementManager.finishCount.
 */
package com.solbelor.ninjarush.achievement;

import android.content.Context;

import java.util.ArrayList;

public class AchievementGroup
{
	private int _step = 0;

	public boolean isAllFinished = false;

	private String _preferenceName = "";

	private ArrayList<Achievement> _achievements = new ArrayList<Achievement>();

	private AchievementListener _listener = null;

	public AchievementGroup(int finishedStep, String preferenceName,
			Context context)
	{
		// finishedStep is the last saved index, so -1 starts at the first achievement and 1
		// resumes at the third.
		_step = finishedStep + 1;
		this._preferenceName = preferenceName;

	}

	public void setAchievementListener(AchievementListener listener)
	{
		this._listener = listener;
	}

	public void addAchievement(Achievement achievement)
	{
		_achievements.add(achievement);

		if (_achievements.size() <= _step)
		{
			achievement.isFinished = true;
		}
	}

	public void check(int value)
	{
		if (_step == _achievements.size() && !isAllFinished)
		{
			this.isAllFinished = true;

			AchievementManager.finishCount++;
		}
		else
		{
			if (!isAllFinished)
			{
				Achievement current = _achievements.get(_step);

				if (current instanceof BaseAchievement)
				{
					((BaseAchievement) current).value = value;
				}

				if (current.check())
				{
					AchievementManager.addToPersistCache(_preferenceName, _step);

					if (this._listener != null)
					{
						_listener.onFinish(current);
					}

					_step++;
				}
			}
		}
	}

	public ArrayList<Achievement> getAchievements()
	{
		return _achievements;
	}

}
