/*
 * Lists every achievement from AchievementManager through an AchievementAdapter; the adapter is
 * released when the activity is destroyed.
 */
package com.solbelor.ninjarush;

import android.os.Bundle;

import com.solbelor.imagelazyload.ListImageActivity;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.adapter.AchievementAdapter;
import com.telbevia.game.ninjarushpk.R;

public class AchievementActivity extends ListImageActivity
{
	AchievementAdapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.achievement);

			initListView();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			// Running out of memory while inflating the layout or building the list closes the
			// screen instead of crashing.
			finish();
		}
	}

	private void initListView()
	{
		_adapter = new AchievementAdapter(this, AchievementManager.getAllAchievements(this));

		setListAdapter(_adapter);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Stays null when onCreate ran out of memory before making it.
		if (_adapter != null)
		{
			_adapter.release();
		}
	}
}
