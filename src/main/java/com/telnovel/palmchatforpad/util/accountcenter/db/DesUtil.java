package com.telnovel.palmchatforpad.util.accountcenter.db;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES cipher for the values kept in the account database. encrypt gives Base64 text and decrypt
 * turns it back; null stays null.
 */
public class DesUtil {

	/** The app's fixed key: part of the stored data format. */
	private static final byte[] KEY = "Pc#Acc08".getBytes();
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8"));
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
			byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY)));
		return cipher;
	}
}
