package com.telnovel.palmchatforpad.util.accountcenter.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.telnovel.palmchatforpad.PalmchatApp;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM cipher for the values kept in the account database. Each install makes its own random
 * key once and keeps it in the app's private preferences, apart from the database, and each value
 * gets a fresh IV stored in front of it. encrypt gives Base64 text and decrypt turns it back;
 * null stays null.
 */
public class DesUtil {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final String PREFS_NAME = "account_cipher";
	private static final String PREF_KEY = "key";
	private static final int KEY_BYTES = 32;
	private static final int IV_BYTES = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static SecretKeySpec key;

	public static String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_BYTES];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
			byte[] out = new byte[IV_BYTES + sealed.length];
			System.arraycopy(iv, 0, out, 0, IV_BYTES);
			System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text, or null when value is null or not a value written by encrypt. */
	public static String decrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
			byte[] out = cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES);
			return new String(out, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** This install's key, made on first use and read from the preferences once per process. */
	private static synchronized SecretKeySpec key() {
		if (key != null) {
			return key;
		}
		SharedPreferences prefs = PalmchatApp.getApplication().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String stored = prefs.getString(PREF_KEY, null);
		byte[] raw;
		if (stored == null) {
			raw = new byte[KEY_BYTES];
			RANDOM.nextBytes(raw);
			prefs.edit().putString(PREF_KEY, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
		} else {
			raw = Base64.decode(stored, Base64.NO_WRAP);
		}
		key = new SecretKeySpec(raw, "AES");
		return key;
	}
}
