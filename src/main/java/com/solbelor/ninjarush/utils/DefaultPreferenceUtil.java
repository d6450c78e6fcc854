/*
 * Reads and writes single values in the app's default SharedPreferences.
 */
package com.solbelor.ninjarush.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class DefaultPreferenceUtil {
	public static int getInt(Context context, String key, int defValue) {
		// defValue comes back when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		// commit writes to storage before returning; its success result is not passed on.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
