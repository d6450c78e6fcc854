/*
 * Drives the engine the way a device would: a Robolectric activity owns a ReplicaView, and the
 * test calls its surface callbacks, then onDrawFrame once per simulated frame. Each check builds
 * nodes in the "test" scene and reads positions, sizes, update counts or listener logs after those
 * frames. Back-key events wait for the next frame, and the tap helper draws one after its touches.
 */
package com.solbelor.glengine3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solbelor.glengine3d.engine.scene.Scene2D;
import com.solbelor.glengine3d.engine.scene.SceneManager;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.AnimitedSprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.Action;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.FrameSequence2D;
import com.solbelor.glengine3d.framework.GLGameActivity;
import com.solbelor.glengine3d.framework.IGameController;
import com.solbelor.glengine3d.framework.view.ReplicaView;
import com.solbelor.glengine3d.opengl.texture.TextureManager;
import com.solbelor.glengine3d.opengl.texture.TextureRegion;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GL10StandIn;

/** Node tree, update, touch, back key and animation rules, driven through ReplicaView's frames. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest
{
	/** A game activity as the engine expects one: it is its own controller. */
	public static class Host extends GLGameActivity implements IGameController
	{
		/**
		 * Records the controller callbacks in the order the engine makes them.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public void bootStrap()
		{
			// Registering itself as controller routes the engine's load callbacks to the methods
			// below.
			setController(this);
		}

		@Override
		protected void initGameView()
		{
			// _view is the engine's own field; a ReplicaView lets the test run frames by hand.
			_view = new ReplicaView(this, null);
			setContentView(_view);
		}

		ReplicaView view()
		{
			return _view;
		}

		@Override
		public void afterDestroyed()
		{
		}

		@Override
		public void shortload(GL10 gl)
		{
			calls.add("shortload");
		}

		@Override
		public void shortLoadComplete()
		{
			calls.add("shortLoadComplete");
			// The scene is only created during the first frame's load phase, so setUp can look it
			// up only after that frame.
			SceneManager.getInstance().createScene2D("test");
		}

		@Override
		public void loadResources()
		{
			calls.add("loadResources");
		}

		@Override
		public void concreatInit()
		{
			calls.add("concreatInit");
		}
	}

	private final GL10 gl = GL10StandIn.create();
	private final List<String> log = new ArrayList<String>();
	private Host host;
	private ReplicaView view;
	private Scene2D scene;

	@Before
	public void setUp()
	{
		host = Robolectric.buildActivity(Host.class).setup().get();
		view = host.view();
		// Surface creation and size must come first. 854 x 480 makes one screen pixel one design
		// unit for the touch helper.
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 854, 480);
		// The first frame runs only the short load. The second brings the log to four entries, so
		// the remaining load steps ran there.
		frame();
		assertEquals(Arrays.asList("shortload", "shortLoadComplete"), host.calls);
		frame();
		assertEquals(4, host.calls.size());
		scene = SceneManager.getInstance().getScene("test");
	}

	private void frame()
	{
		view.onDrawFrame(gl);
	}

	private static TextureRegion region(float w, float h)
	{
		// Each call loads a fresh 64 x 64 bitmap and cuts a w x h region from its corner; only the
		// region size matters to these tests.
		return TextureRegionManager.getInstance().createTextureRegion(
				TextureManager.getInstance().loadBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)),
				0, 0, w, h);
	}

	/** Screen pixels equal design units here (854 x 480 surface); the screen's y points down. */
	private void touch(int action, float x, float y)
	{
		// Flips y so tests can use upward y: y = 200 becomes screen row 280.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 480 - y, 0));
	}

	private void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The clicks and screen events these tests assert are only checked after this frame.
		frame();
	}

	@Test
	public void childrenFollowTheirParentAndReAddingMovesWithoutDuplicating()
	{
		GameNode2D parent = scene.createNode();
		parent.moveTo(100, 100);
		Sprite2D child = parent.createSprite(region(40, 20));
		child.moveTo(150, 120);
		// The parent goes to (110, 105), and the child, at local offset (50, 20), goes to centre
		// (160, 125). Width 40 gives left 140; height 20 gives bottom 115.
		parent.move(10, 5);
		assertEquals(160, child.centerX(), 0.001);
		assertEquals(140, child.left(), 0.001);
		assertEquals(115, child.bottom(), 0.001);

		// Scaling the parent scales the child's size and its local offset: width 40 * 2 = 80,
		// centre x 110 + 2 * 50 = 210. scaleSelf then multiplies only the child: 80 * 1.5 = 120.
		parent.scale(2);
		assertEquals(80, child.width(), 0.001);
		assertEquals(110 + 2 * 50, child.centerX(), 0.001);
		child.scaleSelf(1.5f);
		assertEquals(120, child.width(), 0.001);

		// The box (-10, -20) to (100, 50) is in parent units, scaled by 2 about the centre (110,
		// 105): left 110 - 20 = 90, top 105 + 2 * 30 = 165.
		parent.setSize(-10, -20, 100, 50);
		assertEquals(110 - 2 * 10, parent.left(), 0.001);
		assertEquals(105 + 2 * 30, parent.top(), 0.001);

		// Adding an existing child again only updates its tag, and adding it to another parent
		// takes it out of the first.
		parent.addChild(child);
		parent.addChild(child, 3);
		assertEquals(1, parent.size());
		assertSame(child, parent.childByTag(3));
		GameNode2D other = scene.createNode();
		other.addChild(child);
		assertEquals(0, parent.size());
		assertEquals(1, other.size());
		// the local position (50, 20) is kept under the new parent at the origin
		assertEquals(50, child.centerX(), 0.001);
		// Under the new parent the child answers to tag -1, not 3.
		assertSame(null, other.removeChild(3));
		assertSame(child, other.childByTag(-1));
	}

	@Test
	public void hiddenAndPausedSubtreesGetNoUpdateNorMotion()
	{
		GameNode2D group = scene.createNode();
		GameNode2D mover = group.createNode();
		final int[] updates = {0};
		mover.registeUpdate(() -> updates[0]++);
		// Motion per frame as the asserts show: x moves by the velocity, then the velocity gains
		// the acceleration. The first frame gives x = 0 + 2 = 2 and v = 3; the next active frame
		// gives x = 2 + 3 = 5.
		mover.setV(2, 0);
		mover.setAcc(1, 0);
		frame();
		assertEquals(1, updates[0]);
		assertEquals(2, mover.centerX(), 0.001);

		// A hidden group and a paused group both skip the update callback and the motion of
		// everything under them. The velocity is also untouched, since the frame after resume
		// still moves by 3.
		group.setVisible(false);
		frame();
		group.setVisible(true);
		group.pause();
		frame();
		assertEquals(1, updates[0]);
		assertEquals(2, mover.centerX(), 0.001);

		group.resume();
		frame();
		assertEquals(2, updates[0]);
		assertEquals(5, mover.centerX(), 0.001);
	}

	@Test
	public void touchesGoTopmostFirstStopAtInterceptorsAndSkipUntouchableOrHiddenNodes()
	{
		Sprite2D lower = scene.createSprite(region(100, 100));
		lower.moveTo(200, 200);
		// log.add returns true, so this listener returns false. The log shows it still receives
		// the actions 0 (down), 1 (up) and 2 (move).
		lower.registeScreenTouch(e -> !log.add("screen" + e.getAction()));
		GameNode2D group = scene.createNode();
		Sprite2D upper = group.createSprite(region(50, 50));
		upper.moveTo(200, 200);
		upper.registeDownListener((x, y) -> log.add("down"));
		upper.registeClickListener((x, y) -> log.add("click"));

		tap(200, 200);
		// The upper sprite, in a node created later, gets the down first; its click comes after
		// the lower sprite's screen events.
		assertEquals(Arrays.asList("down", "screen0", "screen1", "click"), log);

		log.clear();
		// The down at (210, 210) is inside the 50 x 50 upper sprite (175 to 225), but the up at
		// (300, 300) is outside it, so no click follows.
		touch(MotionEvent.ACTION_DOWN, 210, 210);
		touch(MotionEvent.ACTION_MOVE, 300, 300);
		touch(MotionEvent.ACTION_UP, 300, 300);
		frame();
		assertEquals(Arrays.asList("down", "screen0", "screen2", "screen1"), log);

		log.clear();
		// Intercepting stops the tap at (200, 200) at the upper sprite. (240, 240) misses the
		// upper sprite but is inside the lower one (150 to 250), which then gets it.
		upper.setIntercept(true);
		tap(200, 200);
		tap(240, 240);
		assertEquals(Arrays.asList("down", "click", "screen0", "screen1"), log);

		log.clear();
		// An untouchable parent and a hidden sprite are both passed over, so the lower sprite gets
		// both taps.
		group.setTouchable(false);
		tap(200, 200);
		group.setTouchable(true);
		upper.setVisible(false);
		tap(200, 200);
		assertEquals(Arrays.asList("screen0", "screen1", "screen0", "screen1"), log);
	}

	@Test
	public void backKeyGoesToTheTopmostVisibleListenerThatConsumesIt()
	{
		GameNode2D menu = scene.createNode();
		menu.registeKeybackListener(() -> log.add("menu"));
		GameNode2D popup = scene.createNode();
		GameNode2D popupChild = popup.createNode();
		// A listener returning false passes the key on. The newest node goes first and a child
		// before its parent; the hidden node is skipped, and menu, returning true, ends the
		// dispatch.
		popupChild.registeKeybackListener(() -> !log.add("popupChild"));
		popup.registeKeybackListener(() -> !log.add("popup"));
		GameNode2D hidden = scene.createNode();
		hidden.registeKeybackListener(() -> log.add("hidden"));
		hidden.setVisible(false);

		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Nothing runs until the next frame.
		assertEquals(0, log.size());
		frame();
		assertEquals(Arrays.asList("popupChild", "popup", "menu"), log);
	}

	@Test
	public void aFrameSequenceLoopsAndTellsItsListenerAtEachEnd()
	{
		Action walk = new Action(1);
		Action fall = new Action(1);
		final int[] ends = {0};
		FrameSequence2D walking = new FrameSequence2D(new TextureRegion[] {region(10, 10), region(20, 10)}, walk);
		walking.setFrameSequenceEndLis(() -> ends[0]++);
		AnimitedSprite2D sprite = scene.createAnimitedSprite(new FrameSequence2D[] {
				walking, new FrameSequence2D(new TextureRegion[] {region(30, 10)}, fall)});
		// Trace as asserted with a frequency of 2: the first frame shows region 0 (width 10) and
		// the second region 1 (width 20). By the fourth frame it is back at region 0 and has told
		// the end listener once.
		sprite.setFrameFrequent(2);
		assertSame(walk, sprite.getCurrentAction());
		frame();
		assertEquals(10, sprite.width(), 0.001);
		frame();
		assertEquals(20, sprite.width(), 0.001);
		frame();
		frame();
		assertEquals(10, sprite.width(), 0.001);
		assertEquals(1, ends[0]);

		// A paused sprite neither advances nor reports more sequence ends.
		sprite.pause();
		frame();
		frame();
		assertEquals(1, ends[0]);

		// setAction switches at once to the first region of the other sequence, which is 30 wide.
		sprite.setAction(fall);
		assertSame(fall, sprite.getCurrentAction());
		assertEquals(30, sprite.width(), 0.001);
	}
}
