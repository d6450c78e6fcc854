/*
 * Random numbers in ranges, from one shared Random.
 */
package com.solbelor.glengine3d.math;

import java.util.Random;

public class MathUtil
{
	private static final Random RANDOM = new Random();

	/**
	 * From min to max, both included.
	 */
	public static int random(int min, int max)
	{
		// max must not be below min, or nextInt throws; random(2, 4) gives 2, 3 or 4.
		return min + RANDOM.nextInt(max - min + 1);
	}

	public static float random(float min, float max)
	{
		// nextFloat stays below 1, so the result can equal min but never max.
		return min + RANDOM.nextFloat() * (max - min);
	}
}
