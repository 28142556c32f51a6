/*
 * Builds the JSON request bodies for the network geolocation lookup: a shared header with version,
 * host, address flag and language, which the Wi-Fi variant extends with one entry per scan result.
 * getInstance hands out a single lazily created instance.
 */
package com.telnovel.palmchatforpad.location;

import android.net.wifi.ScanResult;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationJson
{
	private static LocationJson instance = null;

	private LocationJson()
	{

	}

	public static LocationJson getInstance()
	{
		if (instance == null)
			instance = new LocationJson();

		return instance;
	}

	public JSONObject makeWifiJson(String version, String lauguage,List<ScanResult> list) throws JSONException {
		JSONObject info = makeBaseLocationJson(version, lauguage);
		
		ScanResult result;
		
		JSONObject temp;
		// Each scan result becomes one entry with its BSSID, SSID and signal level; an empty list
		// yields an empty wifi_towers array.
		Iterator<ScanResult> itor = list.iterator();

		JSONArray wifiTowers = new JSONArray();
		
		while (itor.hasNext()){
			result = itor.next();
			
			temp = new JSONObject();
			temp.put("mac_address", result.BSSID);
			temp.put("ssid", result.SSID);
			temp.put("signal_strength", result.level);
			wifiTowers.put(temp);
		}
		
		info.put("wifi_towers", wifiTowers);
		
		return info;
	}
	
	
	
	public JSONObject makeBaseLocationJson(String version, String lauguage) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("version", version);
		info.put("host", "maps.google.com");
		info.put("request_address", true);
		info.put("address_language", lauguage);
		
		return info;
	}
}
