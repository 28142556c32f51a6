// Stand-in for the Facebook Android SDK (com.facebook.UiLifecycleHelper): follows an activity; the session never opens.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/** The answer of a sign-in screen: no sign-in took place, so the session reports its failure. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session s = Session.getActiveSession();
		if (s.getState() == SessionState.CLOSED_LOGIN_FAILED && callback != null) callback.call(s, s.getState(), null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Object dialogCallback) {
		onActivityResult(requestCode, resultCode, data);
	}
}
