/*
 * Holds a position and its address parts; each setter stores its value as given, with no checks,
 * and toString prints all six fields.
 */
package com.telnovel.palmchatforpad.location;

/**
 * A position and, when the lookup gives one, its address.
 */
public class LocationInfo {
	/**
	 * Coordinates are 0.0 until set, so an unset position reads as 0,0 rather than as missing.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Address parts stay null until set.
	 */
	private String province;
	private String country;
	private String city;
	private String street;

	public LocationInfo() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	@Override
	public String toString() {
		// Address parts that are null print as the word null.
		return "LocationInfo [latitude=" + latitude + ", longitude=" + longitude + ", province=" + province
				+ ", country=" + country + ", city=" + city + ", street=" + street + "]";
	}
}
