/*
 * Keeps the core's polling status set to running for as long as the service lives. Each start
 * command sets it, and so does each connectivity broadcast that finds a network available, but
 * only when the app has a core object and a loaded account. The connectivity receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
 * service.
 */
package com.telnovel.palmchatforpad.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.core.AfPalmchat;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.NetworkUtils;

/**
 * Runs while an account is loaded: keeps the core's polling running, also after the network
 * comes back, until logout stops it.
 */
public class AppStatusService extends Service {

	private static final String TAG = "AppStatusService";
	private static final String EXTRA_BACKGROUND = "background";
	/** Polling status "running" of AfPollSetStatus. */
	private static final int POLLING_STATUS_RUNNING = 2;

	private BroadcastReceiver networkReceiver;

	/** background tells whether the app was in the background when the service was started. */
	public static void start(Context context, boolean background) {
		Intent intent = new Intent(context, AppStatusService.class);
		intent.putExtra(EXTRA_BACKGROUND, background);
		context.startService(intent);
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, AppStatusService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Connectivity broadcasts also come when the network is lost, so polling is set only when
		// a network is available.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					setPollingRunning();
				}
			}
		};
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, which is read as
		// not in the background.
		boolean background = intent != null && intent.getBooleanExtra(EXTRA_BACKGROUND, false);
		PalmchatLogUtils.println(TAG + " started, background " + background);
		setPollingRunning();
		return START_STICKY;
	}

	private void setPollingRunning() {
		PalmchatApp app = PalmchatApp.getApplication();
		AfPalmchat core = app == null ? null : app.mAfCorePalmchat;
		// If the app, the core or a loaded account is missing, the call does nothing.
		if (core != null && PalmchatApp.getIsLoadAccount()) {
			core.AfPollSetStatus(POLLING_STATUS_RUNNING);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
