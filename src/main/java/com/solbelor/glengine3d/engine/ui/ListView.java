/*
 * A scrolling container. Its touch listener records the drag position on a down inside its box,
 * and on each move scrolls by the change, clamped so the items never pass their ends. Items are
 * placed one after another when added, at the running sum of the earlier items' heights or widths.
 * Its box must come from setSize, for the containment test and the clamp alike.
 */
package com.solbelor.glengine3d.engine.ui;

import com.solbelor.glengine3d.engine.touch.AbsTouchEvent;
import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;

import java.util.ArrayList;

/**
 * Items stacked from its top (vertical) or its left (horizontal). A drag that starts in its box
 * scrolls them along that axis, as far as the items reach.
 */
public class ListView extends GameNode2D
{
	private boolean _vertical = true;

	// how far the items are scrolled, and the drag position of the last touch (NaN: no drag)
	private float _scroll, _last = Float.NaN;

	public ListView()
	{
		registeScreenTouch(e -> {
			// Horizontal drags use -x, so dragging left raises the scroll the way dragging up
			// does.
			float p = _vertical ? e.getY() : -e.getX();
			if (e.getAction() == AbsTouchEvent.DOWN)
			{
				_last = contains(e.getX(), e.getY()) ? p : Float.NaN;
			}
			else if (e.getAction() == AbsTouchEvent.MOVE && !Float.isNaN(_last))
			{
				scrollBy(p - _last);
				_last = p;
			}
			else if (e.getAction() == AbsTouchEvent.UP)
			{
				_last = Float.NaN;
			}
			// Returns false so the touch goes on to later listeners and to nodes below.
			return false;
		});
	}

	public void setOrientation(boolean vertical)
	{
		_vertical = vertical;
	}

	public void addItem(BaseNode2D item)
	{
		// Measured before addChild so the new item is not counted in its own offset.
		float used = extent();
		addChild(item);
		if (_vertical)
		{
			// Adding _scroll puts the new item level with the others, which have already moved up
			// by _scroll.
			item.moveTLTo(left(), top() - used + _scroll);
		}
		else
		{
			item.moveTLTo(left() + used - _scroll, top());
		}
	}

	public void removeAll()
	{
		removeAll(new ArrayList<BaseNode2D>());
		_scroll = 0;
	}

	private float extent()
	{
		float sum = 0;
		for (BaseNode2D item : _children)
		{
			sum += _vertical ? item.height() : item.width();
		}
		return sum;
	}

	private void scrollBy(float d)
	{
		// Clamps to [0, extent minus view]. With items 300 high in a list 200 high, scrolling by
		// 150 from 0 stops at 100; when the items fit, the max with 0 keeps the scroll at 0.
		float s = Math.max(0, Math.min(_scroll + d, extent() - (_vertical ? height() : width())));
		// d becomes the move actually applied after clamping.
		d = s - _scroll;
		_scroll = s;
		for (BaseNode2D item : _children)
		{
			item.move(_vertical ? 0 : -d, _vertical ? d : 0);
		}
	}
}
