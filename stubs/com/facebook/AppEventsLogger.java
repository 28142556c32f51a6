// Stand-in for the Facebook Android SDK (com.facebook.AppEventsLogger): logs nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context) {
	}
}
