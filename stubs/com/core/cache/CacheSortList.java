// Stand-in for the maker's native core library (com.core): one cached list (friends, groups, chats, notifications), newest first.
package com.core.cache;

import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheSortList<T> {
	private final ArrayList<T> items = new ArrayList<T>();

	/** The identity of an entry: a user's afid, a group's afid, or (chats / notifications) the peer or group. */
	static Object keyOf(Object o) {
		if (o instanceof AfFriendInfo) return ((AfFriendInfo) o).afId;
		if (o instanceof AfGrpProfileInfo) return ((AfGrpProfileInfo) o).afid;
		if (o instanceof MainAfFriendInfo) {
			MainAfFriendInfo m = (MainAfFriendInfo) o;
			if (m.afGrpInfo != null) return m.afGrpInfo.afid;
			if (m.afFriendInfo != null) return m.afFriendInfo.afId;
			if (m.afMsgInfo != null) return m.afMsgInfo.getKey();
		}
		return o;
	}

	private int indexOf(Object item) {
		Object k = keyOf(item);
		for (int i = 0; i < items.size(); i++) {
			Object ki = keyOf(items.get(i));
			if (ki == k || (ki != null && ki.equals(k))) return i;
		}
		return -1;
	}

	/** A copy of the entries. */
	public synchronized List<T> getList() {
		return new ArrayList<T>(items);
	}

	/** unreadOnly: count only entries whose message is unread. */
	public synchronized int size(boolean unused, boolean unreadOnly) {
		if (!unreadOnly) return items.size();
		int n = 0;
		for (T t : items) {
			if (t instanceof MainAfFriendInfo && ((MainAfFriendInfo) t).afMsgInfo != null && ((MainAfFriendInfo) t).afMsgInfo.unReadNum > 0) n++;
		}
		return n;
	}

	/** Adds the entry on top, replacing the one with the same identity. */
	public synchronized void saveOrUpdate(T item, boolean unused1, boolean unused2) {
		if (item == null) return;
		int i = indexOf(item);
		if (i >= 0) items.remove(i);
		items.add(0, item);
	}

	public synchronized void remove(T item, boolean unused1, boolean unused2) {
		int i = indexOf(item);
		if (i >= 0) items.remove(i);
	}

	synchronized T find(String key) {
		for (T t : items) if (key != null && key.equals(keyOf(t))) return t;
		return null;
	}

	synchronized void clear() {
		items.clear();
	}
}
