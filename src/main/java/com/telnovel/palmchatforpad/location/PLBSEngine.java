package com.telnovel.palmchatforpad.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.telnovel.palmchatforpad.PalmchatApp;

/**
 * Finds the device's position through GoogleLocation (the system location provider) and reads
 * the GSM cell. Results go to the PLBSCallback: RESULT_LOCATION_SUCCESS with getLAT/getLON set,
 * RESULT_LOCATION_DISABLED when location is switched off, RESULT_LOCATION_ERROR when no position
 * came (also after TIMEOUT without a fix). Cell values are -1 while unknown.
 */
public class PLBSEngine {

	/** How long to wait for a first fix, in milliseconds. */
	private static final long TIMEOUT = 15000;

	private Context context;
	private PLBSCallback callback;
	private GoogleLocation location;
	private Handler handler = new Handler(Looper.getMainLooper());

	private double lat;
	private double lon;
	private int mcc = -1;
	private int mnc = -1;
	private int lac = -1;
	private int cellId = -1;

	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			stopLocation();
			notifyResult(PLBSCallback.RESULT_LOCATION_ERROR);
		}
	};

	/**
	 * @param ctx may still be null when the engine is built; the application is used then
	 */
	public PLBSEngine(Context ctx, PLBSCallback cb) {
		context = ctx;
		callback = cb;
	}

	private Context getContext() {
		return context != null ? context : PalmchatApp.getApplication();
	}

	public void startLocation() {
		stopLocation();
		if (!isLocationEnabled()) {
			notifyResult(PLBSCallback.RESULT_LOCATION_DISABLED);
			return;
		}
		final GoogleLocation started = new GoogleLocation(getContext(), GoogleLocation.GPS) {
			@Override
			protected void callback(byte type, LocationInfo data) {
				if (data != null) {
					handler.removeCallbacks(timeout);
					lat = data.getLatitude();
					lon = data.getLongitude();
					notifyResult(PLBSCallback.RESULT_LOCATION_SUCCESS);
				} else {
					stopLocation();
					notifyResult(isLocationEnabled() ? PLBSCallback.RESULT_LOCATION_ERROR
							: PLBSCallback.RESULT_LOCATION_DISABLED);
				}
			}
		};
		location = started;
		handler.postDelayed(timeout, TIMEOUT);
		try {
			started.start();
		} catch (RuntimeException e) {
			// no network provider on this device, or no permission
			e.printStackTrace();
			stopLocation();
			notifyResult(PLBSCallback.RESULT_LOCATION_ERROR);
			return;
		}
		if (location != started) {
			// it failed while starting (e.g. provider off): unregister what start() registered last
			started.stop();
		}
	}

	public void stopLocation() {
		handler.removeCallbacks(timeout);
		if (location != null) {
			GoogleLocation old = location;
			location = null;
			old.stop();
		}
	}

	/** Reads mcc, mnc, lac and cell id of the serving GSM cell; unknown values become -1. */
	public void readCell() {
		mcc = -1;
		mnc = -1;
		lac = -1;
		cellId = -1;
		try {
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return;
			}
			String operator = tm.getNetworkOperator();
			if (operator != null && operator.length() >= 5) {
				mcc = Integer.parseInt(operator.substring(0, 3));
				mnc = Integer.parseInt(operator.substring(3));
			}
			CellLocation cell = tm.getCellLocation();
			if (cell instanceof GsmCellLocation) {
				lac = ((GsmCellLocation) cell).getLac();
				cellId = ((GsmCellLocation) cell).getCid();
			}
		} catch (RuntimeException e) {
			// no permission or no telephony: the values stay unknown
			e.printStackTrace();
		}
	}

	private boolean isLocationEnabled() {
		LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	private void notifyResult(int result) {
		if (callback != null) {
			callback.onLocationNotification(result);
		}
	}

	public int getMCC() {
		return mcc;
	}

	public int getMNC() {
		return mnc;
	}

	public int getLAC() {
		return lac;
	}

	public int getCELLID() {
		return cellId;
	}

	public double getLAT() {
		return lat;
	}

	public double getLON() {
		return lon;
	}

	public void setLAT(double lat) {
		this.lat = lat;
	}

	public void setLON(double lon) {
		this.lon = lon;
	}
}
