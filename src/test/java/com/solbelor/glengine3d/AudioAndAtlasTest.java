/*
 * Checks AudioCenter's shared mute and pause bookkeeping against Robolectric's media player
 * shadow. Also checks that atlas and hand-made texture regions report the right texture, size and
 * texture coordinates; GL calls go to a proxy that only records the coordinate buffer.
 */
package com.solbelor.glengine3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.solbelor.glengine3d.engine.audio.AudioCenter;
import com.solbelor.glengine3d.engine.audio.Music;
import com.solbelor.glengine3d.engine.audio.Sound;
import com.solbelor.glengine3d.opengl.texture.Texture;
import com.solbelor.glengine3d.opengl.texture.TextureManager;
import com.solbelor.glengine3d.opengl.texture.TextureRegion;
import com.solbelor.glengine3d.opengl.texture.TextureRegionManager;
import com.telbevia.game.ninjarushpk.R;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Engine audio (mute, pauseAll/resumeAll) and atlas regions. */
@RunWith(RobolectricTestRunner.class)
public class AudioAndAtlasTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		// Every media source reports a duration of Integer.MAX_VALUE and no preparation delay, so
		// no music reaches its end during a test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		// AudioCenter is a singleton, so a mute left by an earlier test would carry over; this
		// resets it.
		AudioCenter.getInstance().unMuteAllSound();
	}

	@Test
	public void mutedSoundsStaySilentAndResumeAllRestoresWhatPlayed()
	{
		AudioCenter audio = AudioCenter.getInstance();
		Sound jump = audio.createSound(ctx, R.raw.jump);
		audio.muteAllSound();
		// While sound is muted, play returns 0.
		assertEquals(0, jump.play());
		audio.unMuteAllSound();
		assertNotEquals(0, jump.play());

		Music bg = audio.createMusic(ctx, R.raw.bg);
		Music wind = audio.createMusic(ctx, R.raw.wind);
		Music run = audio.createMusic(ctx, R.raw.run);
		bg.play();
		wind.play();
		wind.pause();
		audio.pauseAll();
		// Status values as these asserts use them: 1 playing, 2 paused, 0 never played.
		assertEquals(2, bg.status());
		audio.pauseAll(); // the activity's onResume repeats it while paused
		// resumeAll restarts only what pauseAll paused: bg comes back, wind stays paused because
		// the game paused it first, and run, never started, stays at 0. The repeated pauseAll must
		// not make bg look as if the game paused it.
		audio.resumeAll();
		assertEquals(1, bg.status());
		assertEquals(2, wind.status());
		assertEquals(0, run.status());

		// What the game pauses itself while all is paused stays paused.
		audio.pauseAll();
		bg.pause();
		audio.resumeAll();
		assertEquals(2, bg.status());
	}

	@Test
	public void atlasFramesBecomeNamedRegions()
	{
		Texture tex = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.ninja);
		HashMap<String, TextureRegion> map = TextureManager.getInstance().createRegions(ctx,
				new String[] {"ninja.json"}, new Texture[] {tex});
		TextureRegion runner = map.get("runningman_01");
		assertSame(tex, runner.getTexture());
		// The 60 x 80 size comes from the frame entry in ninja.json, not from the bitmap.
		assertEquals(60f, runner.getWidth(), 0);
		assertEquals(80f, runner.getHeight(), 0);
	}

	@Test
	public void rotatedRegionShowsSwappedSizeAndDrawsUpright()
	{
		Texture tex = TextureManager.getInstance().loadBitmap(
				Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Stored turned clockwise in a 30 x 40 area at (10, 20): shown 40 x 30.
		TextureRegion r = TextureRegionManager.getInstance().createTextureRegion(tex, 10, 20, 30, 40, true);
		assertEquals(40f, r.getWidth(), 0);
		assertEquals(30f, r.getHeight(), 0);

		float[] coords = new float[8];
		// Every GL10 call returns null. glTexCoordPointer's fourth argument is the coordinate
		// buffer, which is read through duplicate so its position is left as the caller set it.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] {GL10.class}, (p, m, a) -> {
					if (m.getName().equals("glTexCoordPointer"))
						((FloatBuffer) a[3]).duplicate().get(coords);
					return null;
				});
		// In the 100 x 100 texture the area spans u .1 to .4 (x 10 to 40) and v .2 to .6 (y 20 to
		// 60). The corners expected below use these values with the roles of u and v swapped.
		r.draw(gl, 40, 30, 0, 0, 1, 1, false);
		// Picture corners bottom-left, bottom-right, top-left, top-right: its bottom edge is the
		// area's left column, its left edge the area's top row.
		assertArrayEquals(new float[] {.1f, .2f, .1f, .6f, .4f, .2f, .4f, .6f}, coords, 1e-6f);
	}
}
