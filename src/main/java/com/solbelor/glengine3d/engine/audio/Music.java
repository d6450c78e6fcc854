/*
 * Wraps a looping MediaPlayer with a three-state status that AudioCenter reads when it pauses and
 * resumes everything. play and pause both clear pausedByAll, so a call the game makes itself
 * overrides a global pause.
 */
package com.solbelor.glengine3d.engine.audio;

import android.media.MediaPlayer;

/**
 * A looping MediaPlayer. status(): STOPPED until first played, then PLAYING or PAUSED. A muted
 * music keeps its status and plays silently.
 */
public class Music
{
	public static final int STOPPED = 0;
	public static final int PLAYING = 1;
	public static final int PAUSED = 2;

	private final MediaPlayer _player;

	private int _status = STOPPED;

	/** Paused by AudioCenter.pauseAll, to be restarted by resumeAll. */
	boolean pausedByAll;

	Music(MediaPlayer player, boolean muted)
	{
		_player = player;
		_player.setLooping(true);
		setMuted(muted);
	}

	public int status()
	{
		return _status;
	}

	/** Starts, or goes on from where it was paused; does nothing while playing. */
	public void play()
	{
		pausedByAll = false;
		if (_status != PLAYING)
		{
			// Runs from STOPPED and from PAUSED alike; MediaPlayer.start continues a paused player
			// from where it stopped.
			_player.start();
			_status = PLAYING;
		}
	}

	public void pause()
	{
		pausedByAll = false;
		// On a STOPPED or PAUSED music this only clears the flag.
		if (_status == PLAYING)
		{
			_player.pause();
			_status = PAUSED;
		}
	}

	/** Goes on only when paused. */
	public void resume()
	{
		if (_status == PAUSED)
		{
			play();
		}
	}

	void setMuted(boolean muted)
	{
		float volume = muted ? 0 : 1;
		_player.setVolume(volume, volume);
	}
}
