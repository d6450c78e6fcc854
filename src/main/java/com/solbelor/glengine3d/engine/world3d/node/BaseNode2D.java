/*
 * A scene-graph node that holds a local position, motion, scale, colour, visibility and a mixed
 * list of listeners, with parent links forming the tree. update and draw recurse through the
 * children in list order each frame, while touch and back-key dispatch go from the last child to
 * the first before reaching the node itself. World positions and scales are worked out on every
 * call by walking up the parent chain without caching, so any change to a parent shows at once.
 * Touch handling works with SceneManager: dispatchTouch collects pressed nodes on a down, and
 * release later serves their up and click listeners.
 */
package com.solbelor.glengine3d.engine.world3d.node;

import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.handler.lis.FDownListener;
import com.solbelor.glengine3d.engine.handler.lis.FTouchListener;
import com.solbelor.glengine3d.engine.handler.lis.FUpListener;
import com.solbelor.glengine3d.engine.handler.lis.FkeybackListener;
import com.solbelor.glengine3d.engine.touch.AbsTouchEvent;
import com.solbelor.glengine3d.opengl.transform.Transform3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node of the 2D tree. Its position is kept relative to its parent, in the parent's scaled
 * units, so moving a parent moves its subtree. The box getters and the moveTo family work in world
 * (design) coordinates. Later children draw on top and are touched first.
 */
public class BaseNode2D
{
	/**
	 * The tag of a child added without one. The game's tags are all positive.
	 */
	public static final int NO_TAG = -1;

	/**
	 * An empty array passed to toArray so that the snapshots have the right element type.
	 */
	private static final BaseNode2D[] NONE = new BaseNode2D[0];

	protected final ArrayList<BaseNode2D> _children = new ArrayList<BaseNode2D>();

	// update handlers and every kind of listener, in registration order
	private final ArrayList<Object> _listeners = new ArrayList<Object>();

	private final Transform3D _transform = new Transform3D();

	private BaseNode2D _parent;

	private int _tag = NO_TAG;

	/**
	 * Local anchor position, velocity and acceleration, all in the parent's scaled units.
	 */
	private float _x, _y, _vx, _vy, _ax, _ay;

	/**
	 * _scale applies to the whole subtree in draw, while _scaleSelf applies only to this node's
	 * own size and content.
	 */
	private float _scale = 1;

	protected float _scaleSelf = 1;

	private float _r = 1, _g = 1, _b = 1, _a = 1;

	protected boolean _flipX;

	private boolean _visible = true, _paused, _touchable = true, _intercept;

	/**
	 * The box relative to the anchor, before scaling. measure() refreshes it for nodes whose box
	 * follows their content.
	 */
	protected float _bx, _by, _bw, _bh;

	// ---- tree

	public void addChild(BaseNode2D node)
	{
		addChild(node, NO_TAG);
	}

	/**
	 * Detaches the node from its current parent first; its local position is kept.
	 */
	public void addChild(BaseNode2D node, int tag)
	{
		// Removing first keeps a node in at most one child list; a node re-added to its own parent
		// moves to the end, on top.
		node.removeSelf();
		node._parent = this;
		node._tag = tag;
		_children.add(node);
	}

	public void removeSelf()
	{
		if (_parent != null)
		{
			_parent._children.remove(this);
			_parent = null;
		}
	}

	public BaseNode2D childByTag(int tag)
	{
		for (BaseNode2D c : _children)
		{
			// When tags repeat, the first match in draw order wins.
			if (c._tag == tag)
			{
				return c;
			}
		}
		return null;
	}

	public void childrenByTag(int tag, List<BaseNode2D> out)
	{
		for (BaseNode2D c : _children)
		{
			if (c._tag == tag)
			{
				out.add(c);
			}
		}
	}

	/**
	 * Removes the first child with the tag and returns it, or null.
	 */
	public BaseNode2D removeChild(int tag)
	{
		BaseNode2D c = childByTag(tag);
		if (c != null)
		{
			c.removeSelf();
		}
		return c;
	}

	public void removeChildren(int tag, List<BaseNode2D> out)
	{
		// Only the entries appended here are removed, so out may already hold other nodes.
		int first = out.size();
		childrenByTag(tag, out);
		for (int i = first; i < out.size(); i++)
		{
			out.get(i).removeSelf();
		}
	}

	public void removeAll(List<BaseNode2D> out)
	{
		for (BaseNode2D c : _children)
		{
			// Parents are cleared directly rather than through removeSelf, because removing from
			// _children while iterating it would throw a ConcurrentModificationException.
			c._parent = null;
		}
		out.addAll(_children);
		_children.clear();
	}

	public int size()
	{
		return _children.size();
	}

	public void moveTop()
	{
		if (_parent != null)
		{
			// Removing and then adding puts the node last, so it is drawn on top and touched
			// first.
			_parent._children.remove(this);
			_parent._children.add(this);
		}
	}

	public void moveBottom()
	{
		if (_parent != null)
		{
			_parent._children.remove(this);
			// Index 0: drawn first and touched last.
			_parent._children.add(0, this);
		}
	}

	/**
	 * One step down the draw order: swaps with the sibling drawn just before.
	 */
	public void moveDown()
	{
		if (_parent != null)
		{
			int i = _parent._children.indexOf(this);
			if (i > 0)
			{
				Collections.swap(_parent._children, i, i - 1);
			}
		}
	}

	// ---- geometry

	private float worldScale()
	{
		// Scales multiply up the chain: a parent at 2 and this node at 1.5 give 3.
		return _parent == null ? _scale : _parent.worldScale() * _scale;
	}

	private float worldX()
	{
		// The local offset is scaled by the parent's world scale: a parent at world (100, 50) with
		// world scale 2 puts a child at local (10, 0) at world (120, 50).
		return _parent == null ? _x : _parent.worldX() + _parent.worldScale() * _x;
	}

	private float worldY()
	{
		return _parent == null ? _y : _parent.worldY() + _parent.worldScale() * _y;
	}

	/**
	 * The factor from this node's own units to world units: the subtree scale times its own.
	 */
	protected float scaleFactor()
	{
		return worldScale() * _scaleSelf;
	}

	protected void measure()
	{
	}

	public float left()
	{
		// measure() runs on every getter, so sprites and text report their current content.
		measure();
		// Example: an anchor at world x 100, box x -20 and scale factor 2 give left 60.
		return worldX() + _bx * scaleFactor();
	}

	public float bottom()
	{
		measure();
		return worldY() + _by * scaleFactor();
	}

	public float width()
	{
		measure();
		return _bw * scaleFactor();
	}

	public float height()
	{
		measure();
		return _bh * scaleFactor();
	}

	public float right()
	{
		return left() + width();
	}

	public float top()
	{
		return bottom() + height();
	}

	public float centerX()
	{
		return left() + width() / 2;
	}

	public float centerY()
	{
		return bottom() + height() / 2;
	}

	protected boolean contains(float x, float y)
	{
		float l = left(), b = bottom();
		// The edges are inclusive; a node without a box holds only its exact anchor point.
		return x >= l && x <= l + width() && y >= b && y <= b + height();
	}

	/**
	 * A box centred on the anchor.
	 */
	public void setSize(float w, float h)
	{
		setSize(-w / 2, -h / 2, w, h);
	}

	/**
	 * A box whose bottom-left is (x, y) from the anchor.
	 */
	public void setSize(float x, float y, float w, float h)
	{
		_bx = x;
		_by = y;
		_bw = w;
		_bh = h;
	}

	/**
	 * Puts the anchor at (x, y) in world coordinates.
	 */
	public void moveTo(float x, float y)
	{
		if (_parent == null)
		{
			_x = x;
			_y = y;
			return;
		}
		// The inverse of worldX/worldY: for a parent at (100, 50) with world scale 2, moveTo(120,
		// 50) gives local (10, 0).
		float s = _parent.worldScale();
		_x = (x - _parent.worldX()) / s;
		_y = (y - _parent.worldY()) / s;
	}

	/**
	 * Puts the anchor at (x, y) relative to the parent.
	 */
	public void reMoveTo(float x, float y)
	{
		_x = x;
		_y = y;
	}

	/**
	 * Shifts by (dx, dy) world units.
	 */
	public void move(float dx, float dy)
	{
		// A root node has no parent scale, so its local units are world units.
		float s = _parent == null ? 1 : _parent.worldScale();
		_x += dx / s;
		_y += dy / s;
	}

	public void moveBLTo(float x, float y)
	{
		moveCornerTo(x, y, 0, 0);
	}

	public void moveTLTo(float x, float y)
	{
		moveCornerTo(x, y, 0, 1);
	}

	public void moveTRTo(float x, float y)
	{
		moveCornerTo(x, y, 1, 1);
	}

	public void moveBRTo(float x, float y)
	{
		moveCornerTo(x, y, 1, 0);
	}

	private void moveCornerTo(float x, float y, int right, int top)
	{
		measure();
		float k = scaleFactor();
		// Subtracts the chosen corner's offset from the anchor in world units: for a box 40 wide
		// centred on the anchor (box x -20) at scale factor 1, moveBLTo(0, 0) puts the anchor at x
		// 20.
		moveTo(x - (_bx + right * _bw) * k, y - (_by + top * _bh) * k);
	}

	// ---- look and state

	/**
	 * Multiplies the scale of the whole subtree (children's sizes and offsets too).
	 */
	public void scale(float f)
	{
		// Multiplies rather than sets, so calls compound: scale(2) twice gives 4.
		_scale *= f;
	}

	/**
	 * Multiplies this node's own size only.
	 */
	public void scaleSelf(float f)
	{
		_scaleSelf *= f;
	}

	public void setScaleSelf(float f)
	{
		_scaleSelf = f;
	}

	public void flipXSelf()
	{
		_flipX = !_flipX;
	}

	public boolean isFlipX()
	{
		return _flipX;
	}

	/**
	 * The colour multiplies down the subtree.
	 */
	public void setRGBA(float r, float g, float b, float a)
	{
		_r = r;
		_g = g;
		_b = b;
		_a = a;
	}

	/**
	 * A hidden subtree is not drawn and gets no update, motion, animation, touch or back key.
	 */
	public void setVisible(boolean visible)
	{
		_visible = visible;
	}

	public boolean isVisible()
	{
		return _visible;
	}

	/**
	 * A paused subtree gets no update, motion or animation, but is drawn and still gets touches.
	 */
	public void pause()
	{
		_paused = true;
	}

	public void resume()
	{
		_paused = false;
	}

	public void setTouchable(boolean touchable)
	{
		_touchable = touchable;
	}

	/**
	 * An intercepting node stops every touch inside its box from going further down.
	 */
	public void setIntercept(boolean intercept)
	{
		_intercept = intercept;
	}

	/**
	 * Velocity in parent units per frame.
	 */
	public void setV(float vx, float vy)
	{
		_vx = vx;
		_vy = vy;
	}

	public float getVx()
	{
		return _vx;
	}

	public float getVy()
	{
		return _vy;
	}

	public void setAcc(float ax, float ay)
	{
		_ax = ax;
		_ay = ay;
	}

	public void registeUpdate(IUpdateHandler handler)
	{
		_listeners.add(handler);
	}

	public void registeClickListener(FClickListener listener)
	{
		_listeners.add(listener);
	}

	public void registeDownListener(FDownListener listener)
	{
		_listeners.add(listener);
	}

	public void registeUpListener(FUpListener listener)
	{
		_listeners.add(listener);
	}

	public void registeScreenTouch(FTouchListener listener)
	{
		_listeners.add(listener);
	}

	public void registeKeybackListener(FkeybackListener listener)
	{
		_listeners.add(listener);
	}

	// ---- frame work, driven by SceneManager

	/**
	 * Update handlers, then motion, then animation, then the children.
	 */
	public void update()
	{
		if (!_visible || _paused)
		{
			return;
		}
		// Snapshot copies, so a handler may register listeners or change the tree without breaking
		// the loop.
		for (Object l : _listeners.toArray())
		{
			if (l instanceof IUpdateHandler)
			{
				((IUpdateHandler) l).onUpdate();
			}
		}
		// Position moves by the current velocity before acceleration changes it: from rest at y 0
		// with acceleration 1, y is 0, then 1, then 3 after successive frames.
		_x += _vx;
		_y += _vy;
		_vx += _ax;
		_vy += _ay;
		animate();
		for (BaseNode2D c : _children.toArray(NONE))
		{
			// Skips a child that an earlier sibling's update removed during this pass.
			if (c._parent == this)
			{
				c.update();
			}
		}
	}

	protected void animate()
	{
	}

	public void draw(GL10 gl)
	{
		draw(gl, 1, 1, 1, 1);
	}

	private void draw(GL10 gl, float r, float g, float b, float a)
	{
		if (!_visible)
		{
			return;
		}
		// Colour multiplies down from the parent: a parent alpha of 0.5 over a child alpha of 0.5
		// draws at 0.25.
		r *= _r;
		g *= _g;
		b *= _b;
		a *= _a;
		gl.glPushMatrix();
		// The transform carries only the local offset and the subtree scale; subclasses apply
		// _scaleSelf in drawSelf, so it never reaches the children.
		_transform.setTranslate(_x, _y, 0);
		_transform.setScale(_scale, _scale, 1);
		_transform.apply(gl);
		// Bitmaps reach GL premultiplied, so the colour is premultiplied too.
		gl.glColor4f(r * a, g * a, b * a, a);
		drawSelf(gl);
		// a copy: server answers may change the tree on the UI thread while a device draws
		for (BaseNode2D c : _children.toArray(NONE))
		{
			c.draw(gl, r, g, b, a);
		}
		// Popping restores the parent's matrix for the next sibling.
		gl.glPopMatrix();
	}

	/**
	 * Draws this node's own content at its anchor, in its subtree-scaled units.
	 */
	protected void drawSelf(GL10 gl)
	{
	}

	/**
	 * Topmost first: children (last drawn first) before their parent. A node whose box holds a
	 * down and that listens for down, up or click joins pressed. Returns true when the touch must
	 * go no further.
	 */
	public boolean dispatchTouch(AbsTouchEvent e, List<BaseNode2D> pressed)
	{
		// A hidden or untouchable node blocks its whole subtree, children included.
		if (!_visible || !_touchable)
		{
			return false;
		}
		BaseNode2D[] kids = _children.toArray(NONE);
		for (int i = kids.length - 1; i >= 0; i--)
		{
			// Children come first, and one that returns true ends dispatch, so this node's own
			// listeners never see the touch.
			if (kids[i]._parent == this && kids[i].dispatchTouch(e, pressed))
			{
				return true;
			}
		}
		boolean inside = contains(e.getX(), e.getY());
		// down is false for moves and ups, so only downs add to pressed.
		boolean down = inside && e.getAction() == AbsTouchEvent.DOWN;
		for (Object l : _listeners.toArray())
		{
			// A touch listener that returns true also skips every later listener in registration
			// order, including a down listener of this same node registered after it.
			if (l instanceof FTouchListener && ((FTouchListener) l).onTouchEvent(e))
			{
				return true;
			}
			if (down && l instanceof FDownListener)
			{
				((FDownListener) l).onDown(e.getX(), e.getY());
			}
			// The contains check keeps a node with several listeners from being added twice, so
			// its release runs only once.
			if (down && !pressed.contains(this)
					&& (l instanceof FDownListener || l instanceof FUpListener || l instanceof FClickListener))
			{
				pressed.add(this);
			}
		}
		// Without intercept, the touch goes on to lower siblings and scenes even after this node
		// has handled it.
		return inside && _intercept;
	}

	/**
	 * The up of a pointer whose down this node took: up listeners always, click listeners when the
	 * up is inside and the node can still be touched.
	 */
	public void release(AbsTouchEvent e)
	{
		boolean click = contains(e.getX(), e.getY());
		// A click needs the whole ancestor chain to be visible and touchable when the up arrives,
		// since a node may have been hidden after the down.
		for (BaseNode2D n = this; n != null; n = n._parent)
		{
			click &= n._visible && n._touchable;
		}
		Object[] listeners = _listeners.toArray();
		// All up listeners run before any click listener, whatever their registration order.
		for (Object l : listeners)
		{
			if (l instanceof FUpListener)
			{
				((FUpListener) l).onUp(e.getX(), e.getY());
			}
		}
		for (Object l : listeners)
		{
			if (click && l instanceof FClickListener)
			{
				((FClickListener) l).onClick(e.getX(), e.getY());
			}
		}
	}

	/**
	 * Visible nodes, topmost first, until a listener returns true.
	 */
	public boolean dispatchKeyBack()
	{
		if (!_visible)
		{
			return false;
		}
		BaseNode2D[] kids = _children.toArray(NONE);
		for (int i = kids.length - 1; i >= 0; i--)
		{
			if (kids[i]._parent == this && kids[i].dispatchKeyBack())
			{
				return true;
			}
		}
		// Children are asked before this node's own listeners, in the same order as touch
		// dispatch.
		for (Object l : _listeners.toArray())
		{
			if (l instanceof FkeybackListener && ((FkeybackListener) l).onKeyBack())
			{
				return true;
			}
		}
		return false;
	}
}
