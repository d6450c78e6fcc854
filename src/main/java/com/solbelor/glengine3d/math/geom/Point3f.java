/*
 * A mutable 3D point with public x, y and z fields.
 */
package com.solbelor.glengine3d.math.geom;

public class Point3f
{
	public float x, y, z;

	public Point3f()
	{
	}

	public Point3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
