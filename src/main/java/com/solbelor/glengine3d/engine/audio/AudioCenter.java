/*
 * Creates and tracks the game's music and sound effects through one shared instance. Every Music
 * is kept in a list so that muting and pauseAll/resumeAll reach all of them. All sounds share one
 * SoundPool, made on the first createSound. Muting music sets each player's volume, while sound
 * muting is only a flag that Sound.play checks on every call.
 */
package com.solbelor.glengine3d.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;

public class AudioCenter
{
	private static final AudioCenter _instance = new AudioCenter();

	public static AudioCenter getInstance()
	{
		return _instance;
	}

	private final ArrayList<Music> _musics = new ArrayList<Music>();

	private SoundPool _pool;

	private boolean _musicMuted;

	private boolean _soundMuted;

	private AudioCenter()
	{
	}

	public Music createMusic(Context context, int rawId)
	{
		// A new music starts at the current mute state, so one created after muteALlMusic is
		// silent too.
		Music music = new Music(MediaPlayer.create(context, rawId), _musicMuted);
		_musics.add(music);
		return music;
	}

	@SuppressWarnings("deprecation")
	public Sound createSound(Context context, int rawId)
	{
		if (_pool == null)
		{
			// At most 8 streams play at once; the pool is made only once, so every later sound
			// shares it.
			_pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}
		return new Sound(_pool, _pool.load(context, rawId, 1));
	}

	public void muteALlMusic()
	{
		setMusicMuted(true);
	}

	public void unMuteAllMusic()
	{
		setMusicMuted(false);
	}

	public void muteAllSound()
	{
		_soundMuted = true;
	}

	public void unMuteAllSound()
	{
		_soundMuted = false;
	}

	boolean isSoundMuted()
	{
		return _soundMuted;
	}

	/**
	 * Pauses every playing music and sound. Calling it again while paused changes nothing, so
	 * resumeAll still restores what played before the first call.
	 */
	public void pauseAll()
	{
		for (Music music : _musics)
		{
			if (music.status() == Music.PLAYING)
			{
				music.pause();
				// Set after pause(), because pause() itself clears the flag.
				music.pausedByAll = true;
			}
		}
		if (_pool != null)
		{
			_pool.autoPause();
		}
	}

	/** Restarts what pauseAll paused, unless the game has since played or paused it itself. */
	public void resumeAll()
	{
		for (Music music : _musics)
		{
			if (music.pausedByAll)
			{
				music.play();
			}
		}
		if (_pool != null)
		{
			_pool.autoResume();
		}
	}

	private void setMusicMuted(boolean muted)
	{
		_musicMuted = muted;
		for (Music music : _musics)
		{
			music.setMuted(muted);
		}
	}
}
