// Stand-in for the maker's native core library (com.core): broadcast answers (people and chapters near a position).
package com.core;

import java.util.ArrayList;

public class AfResponseComm implements java.io.Serializable {
	public Object obj;

	public static class AfPeoplesChaptersList implements java.io.Serializable {
		public ArrayList<AfPeopleInfo> list_peoples = new ArrayList<AfPeopleInfo>();
		public ArrayList<AfChapterInfo> list_chapters = new ArrayList<AfChapterInfo>();
	}

	public static class AfPeopleInfo implements java.io.Serializable {
		public String afid;
		public byte sex;
		public int pos;
		public String head_img_path;

		public String getSerialFromHead() { return AfFriendInfo.part(head_img_path, 1); }
		public String getServerUrl() { return AfFriendInfo.part(head_img_path, 2); }
	}

	public static class AfChapterInfo implements java.io.Serializable {
		public String mid;
		public String content;
		public boolean isLike;
		public int pos;
	}

	public static class AfMFileInfo implements java.io.Serializable {
		public int type;
		public String local_img_path;
		public String local_thumb_path;
		public boolean is_add;
		public boolean voicePlaying;
	}
}
