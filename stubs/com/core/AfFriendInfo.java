// Stand-in for the maker's native core library (com.core): a user as seen in lists (friends, search results, strangers).
package com.core;

public class AfFriendInfo implements java.io.Serializable {
	public String afId;
	public String name;
	public String alias;
	public byte sex; // 0 = male
	public int age;
	public String signature;
	public String region;
	public String head_img_path; // "afid,serial,host"
	public String user_msisdn;
	public String status;
	public int type; // 1 = friend, 2 = stranger, 13 = public account
	public boolean isAddFriend;
	public boolean is_new_contact;

	static String part(String path, int i) {
		if (path == null) return null;
		String[] p = path.split(",", -1);
		return i < p.length && p[i].length() > 0 ? p[i] : null;
	}

	public String getAfidFromHead() { return part(head_img_path, 0); }
	public String getSerialFromHead() { return part(head_img_path, 1); }
	public String getServerUrl() { return part(head_img_path, 2); }

	void copyTo(AfFriendInfo t) {
		t.afId = afId; t.name = name; t.alias = alias; t.sex = sex; t.age = age; t.signature = signature;
		t.region = region; t.head_img_path = head_img_path; t.user_msisdn = user_msisdn; t.status = status;
		t.type = type; t.isAddFriend = isAddFriend; t.is_new_contact = is_new_contact;
	}

	public static AfProfileInfo friendToProfile(AfFriendInfo f) {
		AfProfileInfo p = new AfProfileInfo();
		if (f != null) f.copyTo(p);
		return p;
	}
}
