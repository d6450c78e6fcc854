/*
 * Holds global switches that other engine code reads: whether atlas frames keep their trim data,
 * and whether touches with several pointers are passed on.
 */
package com.solbelor.glengine3d;

public class BuildOpition
{
	/**
	 * Atlas frames keep their trim data only when this is set (see JsonDecodeUtil).
	 */
	public static boolean isAllowTrim = false;

	private static boolean _mutiSupport = true;

	/**
	 * With false, ReplicaView passes on only the first pointer of a touch.
	 */
	public static void setMutiSupport(boolean support)
	{
		_mutiSupport = support;
	}

	public static boolean isMutiSupport()
	{
		return _mutiSupport;
	}
}
