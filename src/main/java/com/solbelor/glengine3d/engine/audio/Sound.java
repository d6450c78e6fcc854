/*
 * Plays one loaded effect from the shared SoundPool and checks AudioCenter's sound mute flag on
 * every call.
 */
package com.solbelor.glengine3d.engine.audio;

import android.media.SoundPool;

/** A short effect in AudioCenter's SoundPool. */
public class Sound
{
	private final SoundPool _pool;

	private final int _soundId;

	Sound(SoundPool pool, int soundId)
	{
		_pool = pool;
		_soundId = soundId;
	}

	/** Returns the stream id, 0 when muted (or not loaded yet). */
	public int play()
	{
		if (AudioCenter.getInstance().isSoundMuted())
		{
			return 0;
		}
		// Full volume on both channels, priority 0, no loop, normal rate.
		return _pool.play(_soundId, 1, 1, 0, 0, 1);
	}
}
