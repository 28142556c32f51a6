/*
 * Static wrappers over android.util.Log: a null tag becomes the default tag, and String.valueOf
 * turns a null message into the text "null" rather than passing null to Log.
 */
package com.telnovel.palmchatforpad.log;

import android.util.Log;

/**
 * The app's logger: a thin layer over android.util.Log that takes null messages.
 */
public class PalmchatLogUtils {

	private static final String TAG = "Palmchat";

	public static void e(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void println(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	private static String tag(String tag) {
		return tag == null ? TAG : tag;
	}
}
