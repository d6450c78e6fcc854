/*
 * Steps a Sprite2D through the frames of its current sequence from BaseNode2D.update's animate
 * hook, so a hidden or paused sprite holds its picture. _tick counts update frames up to _frequent
 * before each change of picture.
 */
package com.solbelor.glengine3d.engine.world3d.node.sprite;

import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.Action;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.FrameSequence2D;

/**
 * Plays one of its frame sequences, chosen by action; starts on the first.
 */
public class AnimitedSprite2D extends Sprite2D
{
	private final FrameSequence2D[] _sequences;

	private FrameSequence2D _current;

	private int _frame, _tick, _frequent = 1;

	public AnimitedSprite2D(FrameSequence2D[] sequences)
	{
		_sequences = sequences;
		// Needs at least one sequence with at least one frame; otherwise the indexing throws.
		play(sequences[0]);
	}

	/**
	 * Starts, from its first picture, the sequence whose action is this very object.
	 */
	public void setAction(Action action)
	{
		for (FrameSequence2D s : _sequences)
		{
			// Compares by identity; an action that matches nothing leaves the current sequence
			// playing.
			if (s.action == action)
			{
				play(s);
				return;
			}
		}
	}

	public Action getCurrentAction()
	{
		return _current.action;
	}

	/**
	 * One picture every n frames.
	 */
	public void setFrameFrequent(int n)
	{
		// With n at 1 or below, every frame advances a picture, since ++_tick is not below it.
		_frequent = n;
	}

	private void play(FrameSequence2D sequence)
	{
		_current = sequence;
		_frame = 0;
		_tick = 0;
		setTextureRegion(sequence.frames[0]);
	}

	/**
	 * The sequence loops; its listener hears of each pass past the last picture.
	 */
	@Override
	protected void animate()
	{
		if (++_tick < _frequent)
		{
			return;
		}
		_tick = 0;
		FrameSequence2D s = _current;
		// Wraps with modulo: with 4 frames, picture 3 goes back to 0, and that wrap fires endLis.
		_frame = (_frame + 1) % s.frames.length;
		setTextureRegion(s.frames[_frame]);
		if (_frame == 0 && s.endLis != null)
		{
			s.endLis.notifySequenceEnd();
		}
	}
}
