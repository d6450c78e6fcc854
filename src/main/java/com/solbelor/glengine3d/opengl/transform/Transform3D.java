/*
 * Keeps an object's translation, scale and rotation, and multiplies them onto the current GL10
 * matrix in apply. translate and scale are plain fields changed in place by the set and relative
 * methods, while the rotation accumulates in its own matrix; nothing reaches GL until apply is
 * called.
 */
package com.solbelor.glengine3d.opengl.transform;

import android.opengl.Matrix;
import android.util.Log;

import com.solbelor.glengine3d.math.geom.Point3f;

import javax.microedition.khronos.opengles.GL10;

public class Transform3D
{
	private final float[] _transform = new float[16];

	private final float[] _rotate;

	public final Point3f translate;

	public final Point3f scale;

	public Transform3D()
	{
		Matrix.setIdentityM(_transform, 0);
		_rotate = new float[16];
		Matrix.setIdentityM(_rotate, 0);
		this.translate = new Point3f();
		this.scale = new Point3f(1, 1, 1);
	}

	public void setTranslate(float x, float y, float z)
	{
		this.translate.x = x;
		this.translate.y = y;
		this.translate.z = z;
	}

	public void translate(float x, float y, float z)
	{
		this.translate.x += x;
		this.translate.y += y;
		this.translate.z += z;
	}

	public void setScale(float x, float y, float z)
	{
		this.scale.x = x;
		this.scale.y = y;
		this.scale.z = z;
	}

	public void scale(float x, float y, float z)
	{
		this.scale.x *= x;
		this.scale.y *= y;
		this.scale.z *= z;
	}

	public void setRotate(float degree, float ax, float ay, float az)
	{
		Matrix.setIdentityM(_rotate, 0);
		Matrix.rotateM(_rotate, 0, degree, ax, ay, az);
	}

	public void rotate(float degree, float ax, float ay, float az)
	{
		// rotateM post-multiplies, so each new rotation is applied in the frame of the earlier
		// ones.
		Matrix.rotateM(_rotate, 0, degree, ax, ay, az);
	}

	public void apply(GL10 gl)
	{
		Matrix.setIdentityM(_transform, 0);
		// Scaling and then translating by t/s gives S·T(t/s) = T(t)·S, so the translation is in
		// unscaled units: scale 2 with translate 10 puts the origin at 10. Each scale component
		// must be nonzero.
		Matrix.scaleM(_transform, 0, this.scale.x, this.scale.y, this.scale.z);
		
		Matrix.translateM(_transform, 0, 
				this.translate.x/this.scale.x, 
				this.translate.y/this.scale.y, 
				this.translate.z/this.scale.z);
		
		gl.glMultMatrixf(_transform, 0);

		gl.glMultMatrixf(_rotate, 0);
	}

	private void log(float[] matrix)
	{
		for (int i = 0; i < 4; i++)
		{
			Log.e(">>>", matrix[i * 4] + "," + matrix[i * 4 + 1] + ","
					+ matrix[i * 4 + 2] + "," + matrix[i * 4 + 3] + ",");
		}
	}
}
