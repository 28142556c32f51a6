package com.telnovel.palmchatforpad.util;

import android.content.Context;
import android.widget.Toast;

import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

/**
 * Shows toasts through one Toast, so that a new message replaces the one showing
 * instead of queuing behind it.
 */
public class ToastManager {

	private static ToastManager instance;
	private Toast toast;

	private ToastManager() {
	}

	public static synchronized ToastManager getInstance() {
		if (instance == null) {
			instance = new ToastManager();
		}
		return instance;
	}

	public void show(Context context, int resId) {
		if (context != null) {
			show(context, context.getString(resId));
		}
	}

	public void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/** duration: Toast.LENGTH_SHORT/LENGTH_LONG, or milliseconds (3000 and up shows long). */
	public void show(Context context, String text, int duration) {
		if (context == null || text == null) {
			return;
		}
		int length = (duration == Toast.LENGTH_LONG || duration >= 3000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, length);
		toast.show();
	}

	/** Shows nothing when show is false (screen not visible or finishing). */
	public void show(Context context, boolean show, int resId) {
		if (show) {
			show(context, resId);
		}
	}

	public void show(Context context, boolean show, String text) {
		if (show) {
			show(context, text);
		}
	}

	/** As show(Context, boolean, int); tag names the caller in the log. */
	public void show(Context context, boolean show, int resId, String tag) {
		PalmchatLogUtils.println("ToastManager " + tag + " show:" + show);
		show(context, show, resId);
	}
}
