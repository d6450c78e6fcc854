/*
 * A thin wrapper over String.format, which uses the default locale.
 */
package com.solbelor.ninjarush.utils;

public class StringUtil {
	/** Fills the %d in format with value (an achievement's goal into its description). */
	public static String format(String format, int value) {
		return String.format(format, value);
	}
}
