package com.telnovel.palmchatforpad.constant;

import java.io.File;

import android.content.Context;

import com.telnovel.palmchatforpad.PalmchatApp;

/**
 * Local folders for cached and taken pictures, under the app's external cache folder
 * (its internal cache folder when there is no external storage). Each ends with a separator.
 */
public final class RequestConstant {

	private static final String ROOT = root();

	/** Avatars: AVATAR_CACHE + size + "/" + afid + size + serial. */
	public static final String AVATAR_CACHE = ROOT + "avatar" + File.separator;
	/** Broadcast, store and other pictures named by their md5. */
	public static final String CR_CACHE = ROOT + "cr" + File.separator;
	/** Photos the camera writes. */
	public static final String CAMERA_CACHE = ROOT + "camera" + File.separator;
	/** Compressed photo-wall pictures before upload. */
	public static final String IMAGE_CACHE = ROOT + "image" + File.separator;

	private static String root() {
		Context context = PalmchatApp.getApplication();
		File dir = null;
		if (context != null) {
			dir = context.getExternalCacheDir();
			if (dir == null) {
				dir = context.getCacheDir();
			}
		}
		if (dir == null) {
			dir = new File(System.getProperty("java.io.tmpdir"), "palmchat");
		}
		return dir.getAbsolutePath() + File.separator;
	}

	private RequestConstant() {
	}
}
