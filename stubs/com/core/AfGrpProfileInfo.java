// Stand-in for the maker's native core library (com.core): a chat group with its members.
package com.core;

import java.util.ArrayList;

public class AfGrpProfileInfo implements java.io.Serializable {
	public String afid;
	public String name;
	public String sig;
	public String admin;
	public int status; // 0 = normal
	public int tips;
	public ArrayList<AfGrpProfileItemInfo> members = new ArrayList<AfGrpProfileItemInfo>();

	public static class AfGrpProfileItemInfo implements java.io.Serializable {
		public String afid;
		public String name;
		public String alias;
		public String head_image_path; // "afid,serial,host"
		public String signature;
		public int age;
		public byte sex;
		public int isMaster;

		public String getAfidFromHead() { return AfFriendInfo.part(head_image_path, 0); }
		public String getSerialFromHead() { return AfFriendInfo.part(head_image_path, 1); }
		public String getServerUrl() { return AfFriendInfo.part(head_image_path, 2); }
	}
}
