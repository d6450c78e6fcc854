/*
 * Runs a game screen's lifecycle in a fixed order. onCreate clears the shared SceneManager, lets
 * the subclass pick its controller and options, lets it set up _view, and then hands the
 * controller to the view. Pause and resume are passed on to the view, and the back key becomes a
 * queued scene event instead of finishing the activity.
 */
package com.solbelor.glengine3d.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solbelor.glengine3d.engine.scene.SceneManager;
import com.solbelor.glengine3d.framework.view.ReplicaView;

/**
 * An activity whose content is a ReplicaView driven by a game controller.
 */
public abstract class GLGameActivity extends Activity
{
	/**
	 * Set by initGameView.
	 */
	protected ReplicaView _view;

	private IGameController _controller;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Clearing first keeps scenes from an earlier activity in the same process out of this
		// one.
		SceneManager.getInstance().clear();
		bootStrap();
		initGameView();
		// Only initGameView sets _view and only bootStrap sets the controller, so this line must
		// come last. A controller left unset reaches the view as null.
		_view.setController(_controller);
	}

	public void setController(IGameController controller)
	{
		_controller = controller;
	}

	/**
	 * Runs first in onCreate: set the controller and the engine options.
	 */
	public abstract void bootStrap();

	/**
	 * Runs after bootStrap: show the layout and set _view.
	 */
	protected abstract void initGameView();

	/**
	 * Runs after onDestroy.
	 */
	public abstract void afterDestroyed();

	@Override
	protected void onPause()
	{
		super.onPause();
		_view.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_view.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		afterDestroyed();
	}

	/**
	 * The back key goes to the scene on the next frame.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			_view.queueKeyBack();
			// Returning true consumes the key, so the default back handling does not finish the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
