/*
 * A mutable 2D point whose fields are read and written directly.
 */
package com.solbelor.glengine3d.math.geom;

public class Point2f
{
	public float x, y;

	public Point2f()
	{
	}

	public Point2f(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
