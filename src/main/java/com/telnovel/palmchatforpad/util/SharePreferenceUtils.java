/*
 * Stores the app's settings and flags in a private SharedPreferences file, with one cached wrapper
 * per file name that the first getInstance creates and later calls reuse. Every setter saves at
 * once with commit, so the value is on disk when the call returns. Getters return a fixed default
 * for a key that was never written. setObject and getObject keep a Serializable object as Base64
 * text of its Java serialization, under a key the caller chooses, in the same file as the fixed
 * keys.
 */
package com.telnovel.palmchatforpad.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

/**
 * The app's settings, one SharedPreferences file per name (one instance per name).
 */
public class SharePreferenceUtils {

	private static final String DEFAULT_NAME = "palmchat_prefs";

	private static final String KEY_FIRST_TIME_ENTER = "is_first_time_enter";
	private static final String KEY_GUIDE_STATUS = "guide_status";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static final String KEY_LOGIN_TYPE = "login_type";
	private static final String KEY_MISS_NIGERIA_END = "miss_nigeria_end";
	private static final String KEY_PROFILE_ABLUM = "profile_ablum";
	private static final String KEY_SEND_CONTENT = "send_content";
	private static final String KEY_SHORT_CUT = "short_cut_flag";
	private static final String KEY_UNREAD_EXCHANGE = "unread_exchange";
	private static final String KEY_UNREAD_PREDICT_PRIZE = "unread_predict_prize";
	private static final String KEY_UNREAD_PREDICT_RECORD = "unread_predict_record";
	private static final String KEY_NOT_COMPLETE_IMEI = "not_complete_imei";

	/**
	 * Keyed by preferences file name and guarded by the synchronized getInstance; entries are
	 * never removed, so each wrapper lives as long as the process.
	 */
	private static final Map<String, SharePreferenceUtils> instances = new HashMap<String, SharePreferenceUtils>();

	private final SharedPreferences prefs;

	private SharePreferenceUtils(Context context, String name) {
		// The application context is used, so a short-lived context such as an Activity passed in
		// is not kept by the cached wrapper.
		prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharePreferenceUtils getInstance(Context context) {
		return getInstance(context, DEFAULT_NAME);
	}

	/**
	 * Synchronized so that two threads asking for a new name get one shared instance; only the
	 * first caller's context is used, and later contexts for the same name are ignored.
	 */
	public static synchronized SharePreferenceUtils getInstance(Context context, String name) {
		SharePreferenceUtils utils = instances.get(name);
		if (utils == null) {
			utils = new SharePreferenceUtils(context, name);
			instances.put(name, utils);
		}
		return utils;
	}

	public boolean getIsFirstTimeEnter() {
		return prefs.getBoolean(KEY_FIRST_TIME_ENTER, true);
	}

	public void setIsFirstTimeEnter(boolean first) {
		prefs.edit().putBoolean(KEY_FIRST_TIME_ENTER, first).commit();
	}

	/** 0 = guide not started, 5 = guide done. */
	public int getGuideStatus() {
		return prefs.getInt(KEY_GUIDE_STATUS, 0);
	}

	public void setGuideStatus(int status) {
		prefs.edit().putInt(KEY_GUIDE_STATUS, status).commit();
	}

	/** The last saved latitude as text, "0" when none. */
	public String getLat() {
		return prefs.getString(KEY_LAT, "0");
	}

	public String getLng() {
		return prefs.getString(KEY_LNG, "0");
	}

	public void setLatitudeAndLongitude(double lat, double lng) {
		// Both values go through one editor and one commit, so they are saved together; they are
		// stored as text, for example 6.45 becomes "6.45", and read back as strings by getLat and
		// getLng.
		prefs.edit().putString(KEY_LAT, String.valueOf(lat)).putString(KEY_LNG, String.valueOf(lng)).commit();
	}

	public byte getLoginType() {
		// The value is kept as an int and narrowed to a byte on reading, so a stored 300 would
		// read back as 44.
		return (byte) prefs.getInt(KEY_LOGIN_TYPE, 0);
	}

	public boolean getMissNigeriaEnd() {
		return prefs.getBoolean(KEY_MISS_NIGERIA_END, false);
	}

	public void setMissNigeriaEnd(boolean end) {
		prefs.edit().putBoolean(KEY_MISS_NIGERIA_END, end).commit();
	}

	public String getProfileAblum() {
		return prefs.getString(KEY_PROFILE_ABLUM, null);
	}

	public void setProfileAblum(String ablum) {
		prefs.edit().putString(KEY_PROFILE_ABLUM, ablum).commit();
	}

	/** The body of the last verification SMS sent. */
	public String getSendContent() {
		return prefs.getString(KEY_SEND_CONTENT, null);
	}

	public void setSendContent(String content) {
		prefs.edit().putString(KEY_SEND_CONTENT, content).commit();
	}

	public boolean getShortCutFlag() {
		return prefs.getBoolean(KEY_SHORT_CUT, false);
	}

	public void setShortCutFlag(boolean flag) {
		prefs.edit().putBoolean(KEY_SHORT_CUT, flag).commit();
	}

	public boolean getUnReadExchange() {
		return prefs.getBoolean(KEY_UNREAD_EXCHANGE, false);
	}

	public void setUnReadExchange(boolean unread) {
		prefs.edit().putBoolean(KEY_UNREAD_EXCHANGE, unread).commit();
	}

	public boolean getUnReadPredictPrize() {
		return prefs.getBoolean(KEY_UNREAD_PREDICT_PRIZE, false);
	}

	public void setUnReadPredictPrize(boolean unread) {
		prefs.edit().putBoolean(KEY_UNREAD_PREDICT_PRIZE, unread).commit();
	}

	public boolean getUnReadPredictRecord() {
		return prefs.getBoolean(KEY_UNREAD_PREDICT_RECORD, false);
	}

	public void setUnReadPredictRecord(boolean unread) {
		prefs.edit().putBoolean(KEY_UNREAD_PREDICT_RECORD, unread).commit();
	}

	public void setNotCompleteImei(boolean notComplete) {
		prefs.edit().putBoolean(KEY_NOT_COMPLETE_IMEI, notComplete).commit();
	}

	/** Stores a Serializable object (null removes it). */
	public void setObject(String key, Object object) {
		if (object == null) {
			// Removing the key makes a later getObject for it return null.
			prefs.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream's buffer into the byte array; reading toByteArray
			// before this could miss the end of the data.
			out.close();
			// Preferences hold strings, not bytes, so the serialized bytes are stored as Base64
			// text.
			prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			// A failure, such as an object that is not Serializable, is only logged, and any value
			// already stored under the key is left in place.
			PalmchatLogUtils.e("SharePreferenceUtils", "setObject " + key + ": " + e);
		}
	}

	/** The object stored under key, or null when there is none. */
	public <T> T getObject(String key, Class<T> cls) {
		String text = prefs.getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			Object object = in.readObject();
			in.close();
			// If the stored object is of another type, cast throws ClassCastException, which the
			// catch below logs before returning null.
			return cls.cast(object);
		} catch (Exception e) {
			PalmchatLogUtils.e("SharePreferenceUtils", "getObject " + key + ": " + e);
			return null;
		}
	}
}
