/*
 * Static helpers that read the screen width and the app's version name, and convert dp to pixels
 * through ImageUtil.
 */
package com.telnovel.palmchatforpad.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Screen size and app version helpers.
 */
public class AppUtils {

	public static int dpToPx(Context context, int dp) {
		return ImageUtil.dip2px(context, dp);
	}

	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package-not-found error gives an empty version name instead of an exception.
			return "";
		}
	}
}
