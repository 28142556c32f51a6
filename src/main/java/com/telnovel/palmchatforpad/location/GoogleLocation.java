/*
 * Finds the device position by one of three routes chosen by type: network-provider updates
 * through LocationManager, or a JSON description of the serving GSM cell or of visible Wi-Fi
 * access points posted over HTTP to a geolocation service. start checks connectivity, creates a
 * fresh LocationTask and registers the chosen source. The cell and Wi-Fi routes hand their JSON to
 * that task, whose onPostExecute calls stop and passes the parsed LocationInfo, or null, to
 * callback. A missing GSM cell makes reset switch type to WIFI and start again. stop must run
 * while type still names the source that start registered, since it unregisters by type.
 */
package com.telnovel.palmchatforpad.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.ToastManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoogleLocation extends BaseLocation
{
	/**
	 * GPS
	 */
	public static final byte GPS        = -1;
	/**
	 * GSM
	 */
	public static final byte GSM        = 1;
	/**
	 * WIFI
	 */
	public static final byte WIFI       = 2;

	private Context context;

	/**
	 * Selects the source for start and stop; reset changes it to WIFI, so it can differ from the
	 * value given to the constructor.
	 */
	private byte           type;

	private WifiManager          wifiManager;

	private BroadcastReceiver    receiver;

	private List<ScanResult>     wifiResult;

	/**
	 * Created anew by each start because an AsyncTask can run only once; the unregister methods
	 * cancel it.
	 */
	private LocationTask         task;

	private LocationManager      locationManager;

	private boolean              gps_close;

	private boolean              gps_data_connected;

	private TelephonyManager     tm;

	private Location l;

	private int                  time;

	/**
	 * Feeds the network-provider route: a disabled provider reports null, and each new fix is
	 * converted and reported with the current type.
	 */
	private LocationListener     locationListener    = new LocationListener()
														 {
			
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.i("LocationListener", "onStatusChanged");
			}
			
			
			public void onProviderEnabled(String provider) {
				Log.i("LocationListener", "onProviderEnabled");
			}
			
			
			public void onProviderDisabled(String provider) {
				Log.i("LocationListener", "onProviderDisabled");

				callback(type, null);
			}
			
			
			public void onLocationChanged(Location location) {
				Log.i("LocationListener", "onStatusChanged");
				gps_data_connected = true;
				LocationInfo data = transData(location);
				System.out.println("GPS----->>"+data.toString());
				callback(type, data);
			}
		};

	Handler                      mHandler            = new Handler()
														 {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

			}
		};

	/**
	 * Counts calls to registerCell; reset compares it with 3 to choose between another start and a
	 * null result.
	 */
	int                          index               = 0;

	/**
	 * GSM
	 * 
	 * @param context
	 */
	public GoogleLocation(Context context)
	{
		// Defaults to the GSM cell route.
		this(context, GSM);
		Log.w("GoogleLocation", "GoogleLocation");
	}

	/**
	 * @param context
	 * @param type
	 */
	public GoogleLocation(Context context, byte type)
	{
		this.type = type;
		this.context = context;
	}

	/**
	 * @return the type
	 */
	@Override
	public byte getType()
	{
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	@Override
	public void setType(byte type)
{
		this.type = type;
	}

	@SuppressWarnings("deprecation")
	private void registerGPS()
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean enable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (enable == false)
			gps_close = true;

		Criteria cr = new Criteria();
		cr.setAccuracy(Criteria.ACCURACY_FINE);
		cr.setCostAllowed(true);
		cr.setPowerRequirement(Criteria.POWER_HIGH);
		cr.setSpeedRequired(true);
		cr.setAltitudeRequired(true);

		String locationPovider = locationManager.getBestProvider(cr, true);
		// The network provider is always used, whatever the best provider is
		locationPovider = LocationManager.NETWORK_PROVIDER;
		if (locationPovider != null)
		{
			// Asks for updates at most every 1000 ms and only after 100 m of movement; they keep
			// coming until unRegisterGPS removes the listener.
			locationManager.requestLocationUpdates(locationPovider, 1000, 100f, this.locationListener);
		}

		else
			callback(type, null);

	}



	/**
	 * Copies the coordinates from a platform Location, and the provider name into the province
	 * field; a null location gives null.
	 */
	private LocationInfo transData(Location l)
	{
		LocationInfo data = l == null ? null : new LocationInfo();
		if (l != null)
		{
			data.setProvince(l.getProvider());
			data.setLatitude(l.getLatitude());
			data.setLongitude(l.getLongitude());
			
		}

		return data;
	}

	private void registerCell()
	{
		++index;
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// This local network type hides the field type; NETWORK_TYPE_UNKNOWN means no usable
		// mobile network, which falls through to reset.
		int type = tm.getNetworkType();

		if (type != TelephonyManager.NETWORK_TYPE_UNKNOWN)
		{
			CellLocation cellLocation = tm.getCellLocation();
			// Only a GSM cell location carries the cell id and area code sent below; any other
			// kind, or none, goes to reset.
			GsmCellLocation gcl = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
			if (gcl != null)
			{

				int cid = gcl.getCid();

				int lac = gcl.getLac();

				// The operator string holds the country code in its first three digits followed by
				// the network code, e.g. "46000" gives mcc 460 and mnc 0.
				int mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
				int mnc = Integer.valueOf(tm.getNetworkOperator().substring(3));
				try
				{
					JSONObject info = LocationJson.getInstance().makeBaseLocationJson("1.1.0", "zh_CN");
					JSONArray cells = new JSONArray();
					JSONObject cellTower = new JSONObject();

					cellTower.put("cell_id", cid);
					cellTower.put("location_area_code", lac);
					cellTower.put("mobile_country_code", mcc);
					cellTower.put("mobile_network_code", mnc);

					cells.put(cellTower);
					info.put("cell_towers", cells);
					// Runs the HTTP lookup off the main thread; the answer arrives in
					// LocationTask.onPostExecute.
					task.execute(info);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			else
			{
				reset();
			}
		} else
			reset();

	}

	/**
	 * Cancels the running request and retries with WIFI, or reports failure
	 * after three attempts.
	 */
	public void reset()
	{
		if(task != null){
			task.cancel(true);
		}
		// Example: a first GSM attempt that finds no cell leaves index at 1, so the type becomes
		// WIFI and start builds a new task for a Wi-Fi scan.
		if (index < 3)
		{ this.type = GoogleLocation.WIFI;
			start();
			
		} else
			callback(type, null);
	}


	private void registerWifi() {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		receiver = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();

				if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
				{
					wifiResult = wifiManager.getScanResults();

					try
					{
						JSONObject info = LocationJson.getInstance().makeWifiJson("1.1.0", "zh_CN", wifiResult);
						// Scan-result broadcasts can arrive more than once; executing only while
						// the task is still PENDING avoids the IllegalStateException AsyncTask
						// throws on a second execute.
						if (task.getStatus() == AsyncTask.Status.PENDING)
							task.execute(info);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			}
		};

		// The receiver is registered before startScan so that the broadcast for this scan is
		// caught; unRegisterWifi removes it.
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		wifiManager.startScan();
	}

	private void unRegisterWifi()
	{
		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		wifiManager = null;
		if(task != null)
			task.cancel(true);
	}

	private void unRegisterCell()
	{
		if(task != null)
			task.cancel(true);
	}

	private void unRegisterGPS()
	{
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		if(task != null)
			task.cancel(true);
	}

	@Override
	public void stop()
	{
		// Unregisters by the current type, mirroring the switch in start, including the default
		// that maps any other type to the network-provider route.
		switch (type)
		{
		case GSM :
			unRegisterCell();
			break;
		case WIFI :
			unRegisterWifi();
			break;
		case GPS :
			unRegisterGPS();
			break;

		default :
			unRegisterGPS();
			break;
		}
	}

	
	/**
	 * getJSONObject throws JSONException when location or address is missing, which onPostExecute
	 * turns into a null result; missing coordinates become NaN through optDouble and missing
	 * address fields become empty strings.
	 */
	private LocationInfo jsonToLocation(JSONObject obj)throws JSONException{
		JSONObject temp =  obj.getJSONObject("location");
		JSONObject address = temp.getJSONObject("address");
		LocationInfo location = new LocationInfo();
		
		location.setLatitude(temp.optDouble("latitude"));
		location.setLongitude(temp.optDouble("longitude"));
		location.setProvince(address.optString("region"));
		location.setCountry(address.optString("country"));
		location.setCity(address.optString("city"));
		location.setStreet(address.optString("street"));
		return location;
	}

	@Override
	public void start()
	{
		
		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// Without an active, available network none of the routes can run, so failure is reported
		// at once along with a toast.
		if(networkinfo != null && networkinfo.isAvailable()){
			
			task = new LocationTask();
		switch (type)
		{
		
		case GSM :
			registerCell();
			break;
		case WIFI :
			registerWifi();
			break;
		case GPS :
			registerGPS();
			break;
		default :
			registerGPS();
			break;
		}
		}else{
			callback(type, null);
			ToastManager.getInstance().show(context, context.getString(R.string.fail_to_update));
		}
	}

	class LocationTask extends AsyncTask<Object, Void, String >{

		@Override
		protected String doInBackground(Object... params)
		{
			// Returns null when no JSON is passed, when the status is not 200 or when the request
			// throws; onPostExecute treats null as failure.
			if(params.length >= 1){
			JSONObject data = (JSONObject) params[0];
			Log.w("LocationTask", data.toString());
			HttpPost httpRequest = new HttpPost("http://www.google.com/loc/json");

			StringEntity se = null;
			try
			{
				se = new StringEntity(data.toString());
				httpRequest.setEntity(se);
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			String strResult = null; 
			HttpResponse response;
			DefaultHttpClient client = new DefaultHttpClient();
			try
			{
				response = client.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					strResult = EntityUtils.toString(response.getEntity());
				} else
				{
					System.out.println("error..");
					// Consuming the body of a failed response frees the connection before the
					// manager is shut down.
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
				}

				
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Shutting down in finally releases this per-call client whether or not the
				// request succeeded.
				client.getConnectionManager().shutdown();
			}
			
			return strResult;
			
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			
			try
			{
				// stop runs first so the source used for this attempt is released before listeners
				// hear the result.
				stop();
				if(result != null){
					Log.d("google location", result);
					callback(type, jsonToLocation(new JSONObject(result)));
				}else
					callback(type, null);
					
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				callback(type, null);
			}
			
			
		}
		
		
	}
}
