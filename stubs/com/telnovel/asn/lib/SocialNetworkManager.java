// Stand-in for the social sign-in library (com.telnovel.asn.lib.SocialNetworkManager): no social network is
// available here, so every sign-in and person request ends in onError (on the main thread).
package com.telnovel.asn.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telnovel.asn.lib.listener.OnLoginCompleteListener;
import com.telnovel.asn.lib.listener.OnRequestSocialPersonCompleteListener;

public class SocialNetworkManager {
	private static final String NOT_AVAILABLE = "social network not available";
	private final Handler main = new Handler(Looper.getMainLooper());

	public static SocialNetworkManager initSocialNetwork(Activity activity) {
		return new SocialNetworkManager();
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void logout() {
	}

	/** 1 = Twitter, 2 = Google+, 3 = Facebook. */
	public void requestLogin(final int socialNetworkId, final OnLoginCompleteListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onError(socialNetworkId, "login", NOT_AVAILABLE, null);
			}
		});
	}

	public void requestCurrentPerson(final int socialNetworkId, final OnRequestSocialPersonCompleteListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onError(socialNetworkId, "person", NOT_AVAILABLE, null);
			}
		});
	}
}
