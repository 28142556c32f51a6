// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Unlike Umeng's agent, these methods record no events or sessions.
 */
public class MobclickAgent {
	public static void onEvent(Context ctx, String eventId) {
	}

	public static void onEventEnd(Context ctx, String eventId) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}
}
