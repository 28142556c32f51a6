/*
 * Reports the device's network state in three separate forms: a connected flag, a byte code (WIFI,
 * MOBILE or DISABLED) and an int code from NetWorkType that splits mobile data into 2G and 3G. It
 * can also look up the uid of one fixed process name. Each method fetches the system services it
 * needs from the given Context on every call. No state is shared between calls, so the methods can
 * be called in any order.
 */
package com.telnovel.palmchatforpad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

import java.util.List;

public class NetworkUtils {
	/**
	 * These codes are returned only by getNetWorkType, and their values do not follow the listed
	 * order; no signal is 5.
	 */
	public static interface NetWorkType {
		public static final int TYPE_NO_SIGNAL = 5;
		public static final int TYPE_WIFI = 1;
		public static final int TYPE_2G = 2;
		public static final int TYPE_3G = 3;
	}

	/**
	 * These codes are returned only by getNetworkType and are separate from the NetWorkType int
	 * codes.
	 */
	public static final byte MOBILE = 1;
	public static final byte WIFI = 2;
	public static final byte DISABLED = -1;

	public static boolean isConnecting(Context context) {
		ConnectivityManager mConnectivity = null;
		mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean connectivity = false;
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		// When the background data setting is off, this reports false even if an active network is
		// connected.
		if (null != info && mConnectivity.getBackgroundDataSetting()) {
			connectivity = info.isConnected();
		}
		return connectivity;

	}

	/**
	 * 获得网络类型
	 */
	public static byte getNetworkType(Context context) {

		ConnectivityManager mConnectivity = null;

		mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		// The result is DISABLED when the network type is neither WIFI nor MOBILE, or when the
		// network is not both connected and available.
		if (null != info && mConnectivity.getBackgroundDataSetting()) {

			int type = info.getType();

			if (type == ConnectivityManager.TYPE_WIFI && info.isConnected()
					&& info.isAvailable()) {
				return WIFI;
			} else if (type == ConnectivityManager.TYPE_MOBILE
					&& info.isConnected() && info.isAvailable()) {
				return MOBILE;
			}
		}
		return DISABLED;

	}

	/**
	 * 获得uid
	 */
	public static int getUid(Context context) {
		// The result stays 0 when no running process has the exact name below; only the first
		// match is used.
		int uid = 0;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> mRunApps = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : mRunApps) {
			if (appProcess.processName.equals("com.tecno.chat")) {
				uid = appProcess.uid;
				break;
			}
		}
		return uid;
	}

	/**
	 * 获得网络类型
	 */
	public static int getNetWorkType(Context context) {
		int mNetWorkType;
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// The subtype is read before the active network is checked, but it only matters in the
		// mobile branch.
		int nSubType = telephonyManager.getNetworkType();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// With no active network the result is TYPE_NO_SIGNAL.
		if (networkInfo == null) {
			mNetWorkType = NetWorkType.TYPE_NO_SIGNAL;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			mNetWorkType = NetWorkType.TYPE_WIFI;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			// 按移动网络子类型区分2G/3G
			if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS) {
				mNetWorkType = NetWorkType.TYPE_2G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS) {
				mNetWorkType = NetWorkType.TYPE_3G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				mNetWorkType = NetWorkType.TYPE_2G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_EDGE) {
				mNetWorkType = NetWorkType.TYPE_2G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_CDMA) {
				mNetWorkType = NetWorkType.TYPE_2G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
				mNetWorkType = NetWorkType.TYPE_3G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
				mNetWorkType = NetWorkType.TYPE_3G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_1xRTT) {
				mNetWorkType = NetWorkType.TYPE_2G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_HSDPA) {
				mNetWorkType = NetWorkType.TYPE_3G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_HSUPA) {
				mNetWorkType = NetWorkType.TYPE_3G;
			} else if (nSubType == TelephonyManager.NETWORK_TYPE_HSPA) {
				mNetWorkType = NetWorkType.TYPE_3G;
			} else {
				// Any subtype not listed above falls back to 2G; for example NETWORK_TYPE_LTE is
				// reported as TYPE_2G.
				mNetWorkType = NetWorkType.TYPE_2G;
			}

		} else {
			// An active network that is neither WIFI nor mobile is also reported as 2G.
			mNetWorkType = NetWorkType.TYPE_2G;
		}

		return mNetWorkType;
	}
	
	/**
	 * Unlike isConnecting, this ignores the background data setting and uses isAvailable instead
	 * of isConnected; a null context or service gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		if (null != context) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectivityManager) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				
				if (info != null) {
					PalmchatLogUtils.println("isNetworkAvailable  info  " + info);
					return info.isAvailable();
				}
			}
		}
		return result;
	}
}
