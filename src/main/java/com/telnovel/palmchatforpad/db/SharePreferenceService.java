/*
 * Keeps the camera's file name under the key "filename" in the private preferences file
 * "palmchat_service", through one instance that every caller shares.
 */
package com.telnovel.palmchatforpad.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the name of the file the camera is writing.
 */
public class SharePreferenceService {

	private static final String PREFS = "palmchat_service";
	private static final String KEY_FILENAME = "filename";
	private static SharePreferenceService instance;
	private SharedPreferences prefs;

	private SharePreferenceService(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two first calls cannot build two instances; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized SharePreferenceService getInstance(Context context) {
		if (instance == null) {
			instance = new SharePreferenceService(context);
		}
		return instance;
	}

	/** Stores the camera file name. */
	public void savaFilename(String filename) {
		// commit() writes to disk before returning.
		prefs.edit().putString(KEY_FILENAME, filename).commit();
	}
}
