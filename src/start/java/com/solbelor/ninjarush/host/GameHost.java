/*
 * Drives the whole game without a device. The constructor resets game statics, launches the
 * activity, and then calls the renderer's surface callbacks itself. Every action posts input to
 * ReplicaView and then draws frames, so the scene sees the input on the next frame. describe
 * reports what is shown, and run maps one script line onto these actions.
 */
package com.solbelor.ninjarush.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.framework.view.ReplicaView;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.game.TutorialMode;
import com.solbelor.ninjarush.hd2.NinjaRushActivity;
import com.telbevia.game.ninjarushpk.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.GL10StandIn;

/**
 * The host's part of a run under Robolectric: launches NinjaRushActivity, drives ReplicaView's
 * renderer on the main thread with the GL10 stand-in (one looper frame of 16 ms per drawn frame),
 * and feeds touches and keys in the game's 854x480 design coordinates (y up).
 */
public class GameHost
{
	public final ActivityController<NinjaRushActivity> controller;
	public final NinjaRushActivity activity;
	public final ReplicaView view;
	/**
	 * One GL10 object serves every renderer call of this host.
	 */
	private final GL10 gl = GL10StandIn.create();
	/**
	 * The toast count seen at the last describe, so each toast is reported only once.
	 */
	private int _toasts;

	public GameHost()
	{
		this("host-device");
	}

	/** Launches the game on a phone whose device id (the game's login id) is deviceId. */
	public GameHost(String deviceId)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		// Media longer than any session: a looping player's completions then never pile up.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		// A launch starts as a new process would: no game of an earlier launch in this JVM.
		Game.destroy();
		GameGlobalControl.status = -1;
		GameData.GameMode = GameData.TUTORIAL_MODE;
		// setup takes the activity through create, start and resume, so onCreate has run and the
		// layout is in place.
		controller = Robolectric.buildActivity(NinjaRushActivity.class).setup();
		activity = controller.get();
		view = (ReplicaView) activity.findViewById(R.id.replica_view);
		view.onSurfaceCreated(gl, null);
		// A surface equal to the design size makes touch scaling 1:1, so host coordinates are
		// design coordinates.
		view.onSurfaceChanged(gl, 854, 480);
		// Three frames: the first runs shortload and shows the loading page, the second loads the
		// rest and builds the game, and the third is the first running frame.
		frames(3);
	}

	/** Draws one frame, lets answers from the network arrive, and moves the clock by 16 ms. */
	public void frame()
	{
		view.onDrawFrame(gl);
		try
		{
			// The short sleep lets background threads post their results before the looper is
			// idled.
			Thread.sleep(1);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		// idleFor advances the paused main looper's clock by 16 ms and runs everything due by
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			frame();
		}
	}

	/** Draws frames until the condition holds, for at most maxFrames; answers whether it held. */
	public boolean waitFor(BooleanSupplier condition, int maxFrames)
	{
		// The condition is checked before each frame, so no frame is drawn when it already holds.
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++)
		{
			frame();
			try
			{
				// The extra sleep gives slower background work time between checks.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return condition.getAsBoolean();
	}

	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// MotionEvent y grows downward, so 480 - y flips it, and ReplicaView flips it back.
		// Example: a tap at y = 400 sends 80, and queue gives 480 - 80 = 400.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 480 - y, 0);
		view.onTouchEvent(event);
		// Recycling right away works because the values were already copied into a queued event.
		event.recycle();
	}

	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame between down and up puts them in separate frames, as a real tap would.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for (int i = 1; i <= 5; i++)
		{
			// Example: drag(0, 0, 100, 50) moves through (20, 10), (40, 20), (60, 30), (80, 40)
			// and (100, 50), with a frame after each.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	/** The back key, to the showing dialog if there is one (as on a phone), else to the activity. */
	public void back()
	{
		AlertDialog dialog = shownDialog();
		Window.Callback target = dialog != null ? dialog : activity;
		// Both down and up are sent, as a key press would be; for the activity, the down reaches
		// onKeyDown.
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The frame dispatches what the back press queued.
		frame();
	}

	/** Presses the showing dialog's positive (ok) or negative button. */
	public void pressDialog(boolean ok)
	{
		AlertDialog dialog = shownDialog();
		if (dialog == null)
		{
			throw new IllegalStateException("no dialog shown");
		}
		dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// The frame after the click lets the game react.
		frame();
	}

	private static AlertDialog shownDialog()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so it counts only while showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The value of the named (possibly private) field of owner. */
	public static Object field(Object owner, String name)
	{
		try
		{
			// getDeclaredField looks only at owner's own class, so a field declared in a
			// superclass fails with IllegalStateException.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The text shown by the NativeTextSprite held in the named (possibly private) field of owner. */
	public static String text(Object owner, String name)
	{
		// The sprite's text is read from its _text field, not through a method.
		return (String) field(field(owner, name), "_text");
	}

	/** Whether the node held in the named (possibly private) field of owner is shown. */
	public static boolean shown(Object owner, String name)
	{
		return ((GameNode2D) field(owner, name)).isVisible();
	}

	/** One line: the screens shown, then status, mode, distance and blood count. */
	public String describe()
	{
		StringBuilder sb = new StringBuilder("screens:");
		// With no menu yet, only loading is reported and the other screens are not probed.
		if (Game.menu == null)
		{
			sb.append(" loading");
		}
		else
		{
			if (Game.menu.startMenuNode.isVisible()) sb.append(" start-menu");
			if (shown(Game.menu, "m_detailNode")) sb.append(" notice-popup");
			if (shown(Game.menu, "m_serviceDetailNode")) sb.append(" service-popup");
			if (Game.gamingNode.isVisible()) sb.append(GameData.GameMode == GameData.TUTORIAL_MODE
					? " tutorial-run(step " + TutorialMode.curStep + ")" : GameData.GameMode == GameData.PK_GAME_MODE ? " pk-run" : " run");
			if (shown(Game.gamingUi, "_pauseScreen")) sb.append(" pause");
			if (Game.m_resurgenceNode.isVisible()) sb.append(" resurgence");
			if (Game.menu.overMenuNode.isVisible()) sb.append(" game-over");
			if (Game.m_rankListNode.isVisible()) sb.append(" rank");
			if (Game.m_pkNode.isVisible()) sb.append(" pk");
			if (Game.m_pkLoadingNode.isVisible()) sb.append(" pk-matching");
			if (Game.m_pkResultNode.isVisible()) sb.append(" pk-result");
			if (Game.m_pkPhysicalStoreNode.isVisible()) sb.append(" store");
		}
		sb.append(" | status=").append(GameGlobalControl.status).append(" mode=").append(GameData.GameMode)
				.append(" distance=").append(GameData.totalRunMeter).append("M blood=")
				.append(Game.gamingUi == null ? 0 : Game.gamingUi.getBloodCnt());
		if (shownDialog() != null) sb.append(" | dialog shown");
		if (ShadowToast.shownToastCount() > _toasts) sb.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
		_toasts = ShadowToast.shownToastCount();
		if (activity.isFinishing()) sb.append(" | finished");
		return sb.toString();
	}

	/** Runs one script line: tap X Y, drag X1 Y1 X2 Y2, back, dialog ok|cancel, wait N (frames). */
	public void run(String line)
	{
		// Words are split on any run of whitespace; a missing argument throws
		// ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
		String[] w = line.trim().split("\\s+");
		switch (w[0])
		{
		case "tap":
			tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			break;
		case "drag":
			drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
			break;
		case "back":
			back();
			break;
		case "dialog":
			// Any word other than ok presses the negative button.
			pressDialog(w[1].equals("ok"));
			break;
		case "wait":
			// A condition that never holds makes waitFor draw exactly N frames.
			waitFor(() -> false, Integer.parseInt(w[1]));
			break;
		default:
			throw new IllegalArgumentException("unknown script line: " + line);
		}
	}
}
