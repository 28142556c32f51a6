// Stand-in for the maker's native core library (com.core): dating / look-around part of a profile.
package com.core;

public class AfDatingInfo implements java.io.Serializable {
	public byte marital_status;
	public String dating_phone;
	public boolean is_show_dating_phone;
	public int dating_phone_flower;
	public boolean is_show_star;
	public int gift_flower;
	public int charm_level;
	public int wealth_flower;

	AfDatingInfo copy() {
		AfDatingInfo d = new AfDatingInfo();
		d.marital_status = marital_status; d.dating_phone = dating_phone; d.is_show_dating_phone = is_show_dating_phone;
		d.dating_phone_flower = dating_phone_flower; d.is_show_star = is_show_star; d.gift_flower = gift_flower;
		d.charm_level = charm_level; d.wealth_flower = wealth_flower;
		return d;
	}
}
