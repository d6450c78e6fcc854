/*
 * Links the UI thread and the rendering thread through one locked list. Touch and back-key events
 * are converted to design units and appended there, and each running frame drains the list in
 * arrival order into SceneManager before update and draw. onDrawFrame also steps the controller
 * through two loading frames, so the controller must be set before the surface first renders.
 */
package com.solbelor.glengine3d.framework.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solbelor.glengine3d.BuildOpition;
import com.solbelor.glengine3d.engine.scene.SceneManager;
import com.solbelor.glengine3d.engine.time.Clock;
import com.solbelor.glengine3d.engine.touch.AbsTouchEvent;
import com.solbelor.glengine3d.framework.IGameController;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface, and its own renderer: the surface is stretched over the 854 x 480 design
 * space (origin bottom-left, y up). Input is queued and dispatched at the start of the next frame,
 * on the rendering thread; nothing is handed to queueEvent.
 */
public class ReplicaView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	public static final float WIDTH = 854;
	public static final float HEIGHT = 480;

	private IGameController _controller;

	// 0: nothing loaded, 1: loading page shown, 2: running
	private int _stage;

	/**
	 * Until onSurfaceChanged runs, touches are scaled as if the surface matched the design size,
	 * that is one to one.
	 */
	private int _surfaceWidth = (int) WIDTH, _surfaceHeight = (int) HEIGHT;

	// touches, and null for the back key, in arrival order
	private final ArrayList<AbsTouchEvent> _input = new ArrayList<AbsTouchEvent>();

	public ReplicaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setRenderer(this);
	}

	public void setController(IGameController controller)
	{
		_controller = controller;
	}

	public void queueKeyBack()
	{
		synchronized (_input)
		{
			// The null entry marks a back press; keeping it in the same list preserves its order
			// relative to touches.
			_input.add(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean multi = BuildOpition.isMutiSupport();
		int index = e.getActionIndex();
		switch (e.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queue(e, AbsTouchEvent.DOWN, index, multi);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// A cancelled gesture is sent as UP, so the scene never keeps a pointer held down.
		case MotionEvent.ACTION_CANCEL:
			queue(e, AbsTouchEvent.UP, index, multi);
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE event carries every active pointer and no meaningful action index, so each
			// pointer is queued.
			for (int i = 0; i < e.getPointerCount(); i++)
			{
				queue(e, AbsTouchEvent.MOVE, i, multi);
			}
			break;
		}
		return true;
	}

	private void queue(MotionEvent e, int action, int index, boolean multi)
	{
		int id = e.getPointerId(index);
		// In single-touch mode only the pointer with id 0 is kept, and a second finger is dropped.
		if (!multi && id != 0)
		{
			return;
		}
		float x = e.getX(index) * WIDTH / _surfaceWidth;
		// Example: on a 1708 x 960 surface, a touch at (854, 240) gives x = 427 and y = 480 - 120
		// = 360.
		float y = HEIGHT - e.getY(index) * HEIGHT / _surfaceHeight;
		synchronized (_input)
		{
			_input.add(new AbsTouchEvent(action, id, x, y));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// time away does not count as a frame
		Clock.reset();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// bitmaps reach GL with premultiplied alpha
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		_surfaceWidth = width;
		_surfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection maps the design space onto any viewport size, so scenes always draw in
		// 854 x 480 units.
		gl.glOrthof(0, WIDTH, 0, HEIGHT, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * First frame: shortload and the loading page. Second: the rest of the loading and the game.
	 * Then each frame: the clock, the queued input, the updates. Every frame ends drawn.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		SceneManager scenes = SceneManager.getInstance();
		if (_stage == 0)
		{
			_controller.shortload(gl);
			_controller.shortLoadComplete();
			_stage = 1;
		}
		else if (_stage == 1)
		{
			_controller.loadResources();
			_controller.concreatInit();
			// Loading can take long, and resetting here keeps that time out of the first running
			// frame's step.
			Clock.reset();
			_stage = 2;
		}
		else
		{
			Clock.update();
			AbsTouchEvent[] input;
			synchronized (_input)
			{
				// Copying and clearing under the lock, then dispatching outside it, keeps the UI
				// thread from waiting on scene handlers.
				input = _input.toArray(new AbsTouchEvent[0]);
				_input.clear();
			}
			for (AbsTouchEvent e : input)
			{
				if (e == null)
				{
					scenes.dispatchKeyBack();
				}
				else
				{
					scenes.dispatchTouch(e);
				}
			}
			scenes.update();
		}
		// Drawing happens in every stage, so the loading page shows on the frame that built it.
		scenes.draw(gl);
	}
}
