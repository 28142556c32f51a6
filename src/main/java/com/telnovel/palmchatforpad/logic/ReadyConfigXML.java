package com.telnovel.palmchatforpad.logic;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

/**
 * Local usage counters: each event key counts how often it happened. Counters of events
 * before login are kept apart and sent as JSON after registration. Also keeps a few flags.
 */
public class ReadyConfigXML {

	private static final String PREFS_COUNTS = "ready_config";
	private static final String PREFS_NO_LOGIN_COUNTS = "ready_config_no_login";
	private static final String PREFS_FLAGS = "ready_config_flags";

	private final Context context;

	public ReadyConfigXML() {
		context = PalmchatApp.getApplication();
	}

	private static synchronized void increment(SharedPreferences prefs, String key) {
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}

	/** Counts one event of a logged-in user. */
	public void saveReadyInt(String eventKey) {
		increment(context.getSharedPreferences(PREFS_COUNTS, Context.MODE_PRIVATE), eventKey);
	}

	/** Counts one event before login. */
	public void saveNoLoginReadyInt(String eventKey) {
		increment(context.getSharedPreferences(PREFS_NO_LOGIN_COUNTS, Context.MODE_PRIVATE), eventKey);
	}

	/** The counters of events before login, as a JSON object of key to count. */
	public String getNoLoginHttpJsonStr() {
		JSONObject json = new JSONObject();
		Map<String, ?> all = context.getSharedPreferences(PREFS_NO_LOGIN_COUNTS, Context.MODE_PRIVATE).getAll();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				PalmchatLogUtils.e("ReadyConfigXML", e.getMessage());
			}
		}
		return json.toString();
	}

	public boolean getBoolean(String key) {
		return context.getSharedPreferences(PREFS_FLAGS, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public void saveBoolean(String key, boolean value) {
		context.getSharedPreferences(PREFS_FLAGS, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
