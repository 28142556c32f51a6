/*
 * Holds one prize delivery address as public, serializable string fields.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin.Model;

import java.io.Serializable;

/**
 * Delivery address of a Predict & Win prize, kept in the "predict_address" preferences.
 */
public class AddressRecord implements Serializable {
	/**
	 * Kept fixed so that stored serialized records stay readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	public String country;
	public String province;
	public String city;
	public String consignee;
	public String phone;
	public String address;
	public String landmark;
	public String mobileCarrier;
	public String firstName;
	public String lastName;

	/**
	 * Takes ten strings in field order, so callers must pass the arguments in exactly this order;
	 * nothing here checks them for null.
	 */
	public AddressRecord(String country, String province, String city, String consignee, String phone,
			String address, String landmark, String mobileCarrier, String firstName, String lastName) {
		this.country = country;
		this.province = province;
		this.city = city;
		this.consignee = consignee;
		this.phone = phone;
		this.address = address;
		this.landmark = landmark;
		this.mobileCarrier = mobileCarrier;
		this.firstName = firstName;
		this.lastName = lastName;
	}
}
