package com.telnovel.palmchatforpad.util;

/**
 * String checks.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** With trim true, a string of blanks counts as empty too. */
	public static boolean isEmpty(String str, boolean trim) {
		if (str == null) {
			return true;
		}
		return (trim ? str.trim() : str).length() == 0;
	}
}
