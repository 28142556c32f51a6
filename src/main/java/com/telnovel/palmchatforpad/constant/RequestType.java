package com.telnovel.palmchatforpad.constant;

/**
 * Addresses of the outside services the app asks.
 */
public final class RequestType {

	/**
	 * Geo-IP lookup answering a JSON object with "latitude" and "longitude". A setting that
	 * points at this machine.
	 */
	public static String MY_COUNTRY_INFO_URL() {
		return "http://localhost:8080/geoip/json";
	}

	private RequestType() {
	}
}
