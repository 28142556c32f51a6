// Stand-in for the maker's native core library (com.core): a user found near a position.
package com.core;

public class AfNearByGpsInfo implements java.io.Serializable {
	public String afid;
	public String name;
	public byte sex;
	public int age;
	public String signature;
	public String head_img_path; // "afid,serial,host"
	public String range; // distance as shown, e.g. "1.25km"
	public String time; // when the position was reported
	public boolean isAddFriend;
	public double distance; // km, the number behind range

	public String getAfidFromHead() { return AfFriendInfo.part(head_img_path, 0); }
	public String getSerialFromHead() { return AfFriendInfo.part(head_img_path, 1); }
	public String getServerUrl() { return AfFriendInfo.part(head_img_path, 2); }

	public static AfProfileInfo NearByGpsInfoToProfile(AfNearByGpsInfo info) {
		AfProfileInfo p = new AfProfileInfo();
		if (info != null) {
			p.afId = info.afid; p.name = info.name; p.sex = info.sex; p.age = info.age; p.signature = info.signature;
			p.head_img_path = info.head_img_path; p.isAddFriend = info.isAddFriend;
		}
		return p;
	}
}
