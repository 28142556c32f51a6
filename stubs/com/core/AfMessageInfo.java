// Stand-in for the maker's native core library (com.core): a chat / system message.
package com.core;

public class AfMessageInfo implements java.io.Serializable {
	static final int MSG_PRIVATE = 0x200; // high bits of type: private chat
	static final int MSG_GROUP = 0x100; // high bits of type: group chat

	public int _id;
	public int type; // high bits MSG_PRIVATE / MSG_GROUP, low byte = content type (7 friend request, 4 request accepted)
	public String msg;
	public long client_time;
	public int status;
	public int unReadNum;
	public String fromAfid;
	public String toAfid;

	/** The peer of a private chat, or the group of a group chat. */
	public String getKey() {
		String me = com.core.cache.CacheManager.getInstance().getMyProfile().afId;
		if ((type & MSG_GROUP) != 0) return toAfid;
		return fromAfid != null && !fromAfid.equals(me) ? fromAfid : toAfid;
	}
}
