package com.telnovel.palmchatforpad.util;

import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfMessageInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.cache.CacheSortList;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;

import java.util.List;

/**
 * Keeps the chat list (cache list 4) and the notifications (cache list 5) in step with messages,
 * and files strangers and new friends in the friend caches.
 * A message type holds its kind in the high bits (0x200 private, 0x100 group, neither: system)
 * and its content in the low byte (7 friend request, 4 friend request accepted).
 */
public class MessagesUtils {

	private static final int MSG_PRIVATE = 0x200;
	private static final int MSG_GROUP = 0x100;
	private static final int CONTENT_FRIEND_REQ_SUC = 4;
	private static final int CONTENT_FRIEND_REQ = 7;

	/** Statuses of messages sent by this user: sent, failed, sending, none. */
	private static final int STATUS_SENT = 256;
	private static final int STATUS_FAILED = 512;
	private static final int STATUS_SENDING = 1024;
	private static final int STATUS_NONE = 2048;

	private static final byte LIST_FRIENDS = 0;
	private static final byte LIST_STRANGERS = 2;
	private static final byte LIST_ALL_FRIENDS = 6;
	private static final byte LIST_CHATS = 4;
	private static final byte LIST_NOTIFICATIONS = 5;

	public static boolean isPrivateMessage(int type) {
		return (type & MSG_PRIVATE) != 0;
	}

	public static boolean isGroupChatMessage(int type) {
		return (type & MSG_GROUP) != 0;
	}

	public static boolean isSystemMessage(int type) {
		return (type & (MSG_PRIVATE | MSG_GROUP)) == 0;
	}

	public static boolean isFriendReqSucMessage(int type) {
		return (type & 0xff) == CONTENT_FRIEND_REQ_SUC;
	}

	public static boolean isReceivedMessage(int status) {
		return status != STATUS_SENT && status != STATUS_FAILED && status != STATUS_SENDING && status != STATUS_NONE;
	}

	/**
	 * Puts a chat entry for afid on top of the chat list: kind 0 after a friend request was sent
	 * to it, 1 when it became a new contact.
	 */
	public static void addMsg2Chats(AfPalmchat core, String afid, int kind) {
		if (afid == null) {
			return;
		}
		String myAfid = CacheManager.getInstance().getMyProfile().afId;
		AfMessageInfo msg = new AfMessageInfo();
		msg.client_time = System.currentTimeMillis();
		if (kind == 0) {
			msg.type = MSG_PRIVATE;
			msg.fromAfid = myAfid;
			msg.toAfid = afid;
			msg.status = STATUS_SENT;
			msg.msg = PalmchatApp.getApplication().getString(R.string.add_friend_req);
		} else {
			msg.type = 0;
			msg.fromAfid = afid;
			msg.toAfid = myAfid;
			msg.msg = PalmchatApp.getApplication().getString(R.string.main_msg_new_contact);
		}
		if (core != null) {
			msg._id = core.AfDbMsgInsert(msg);
		}
		insertMsg(msg, true, true);
	}

	/**
	 * Files a user met in a search or a list as a stranger (cache list 2), unless already a friend.
	 */
	public static void addStranger2Db(AfFriendInfo info) {
		if (info == null || info.afId == null) {
			return;
		}
		if (CacheManager.getInstance().findAfFriendInfoByAfId(info.afId) != null) {
			return;
		}
		info.type = 2;
		CacheManager.getInstance().getFriendsCacheSortListEx(LIST_STRANGERS).saveOrUpdate(info, true, true);
	}

	public static void insertStranger(AfFriendInfo info) {
		addStranger2Db(info);
	}

	/**
	 * A friend request was accepted: the user moves from the strangers to the friends.
	 */
	public static void onAddFriendSuc(AfFriendInfo info) {
		if (info == null || info.afId == null) {
			return;
		}
		CacheManager cache = CacheManager.getInstance();
		cache.getFriendsCacheSortListEx(LIST_STRANGERS).remove(info, true, true);
		info.type = 1;
		cache.getFriendsCacheSortListEx(LIST_FRIENDS).saveOrUpdate(info, true, true);
		cache.getFriendsCacheSortListEx(LIST_ALL_FRIENDS).saveOrUpdate(info, true, true);
	}

	/**
	 * Makes the message the last one of its chat (cache list 4), on top of the list. A received
	 * private or group message adds one to the chat's unread count.
	 */
	public static void insertMsg(AfMessageInfo msg, boolean b1, boolean b2) {
		if (msg == null) {
			return;
		}
		CacheSortList chats = CacheManager.getInstance().getCacheSortListEx(LIST_CHATS);
		String key = msg.getKey();
		MainAfFriendInfo old = find(chats, key);
		MainAfFriendInfo info = new MainAfFriendInfo();
		info.afMsgInfo = msg;
		if (isGroupChatMessage(msg.type)) {
			info.afGrpInfo = CacheManager.getInstance().searchGrpProfileInfo(key);
			if (info.afGrpInfo == null) {
				info.afGrpInfo = new AfGrpProfileInfo();
				info.afGrpInfo.afid = key;
			}
		} else {
			info.afFriendInfo = CacheManager.getInstance().searchAllFriendInfo(key);
			if (info.afFriendInfo == null) {
				info.afFriendInfo = new AfFriendInfo();
				info.afFriendInfo.afId = key;
				info.afFriendInfo.type = 2;
			}
		}
		String myAfid = CacheManager.getInstance().getMyProfile().afId;
		boolean received = msg.fromAfid != null && !msg.fromAfid.equals(myAfid);
		if (received && !isSystemMessage(msg.type)) {
			int unread = old != null && old.afMsgInfo != null ? old.afMsgInfo.unReadNum : 0;
			msg.unReadNum = unread + 1;
		}
		if (old != null) {
			chats.remove(old, b1, b2);
		}
		chats.saveOrUpdate(info, b1, b2);
	}

	/**
	 * Removes the chat the message belongs to from the chat list.
	 */
	public static void removeMsg(AfMessageInfo msg, boolean b1, boolean b2) {
		if (msg == null) {
			return;
		}
		CacheSortList chats = CacheManager.getInstance().getCacheSortListEx(LIST_CHATS);
		MainAfFriendInfo old = find(chats, msg.getKey());
		if (old != null) {
			chats.remove(old, b1, b2);
		}
	}

	/**
	 * Removes the notification (friend request) of the message's sender, and the stored request
	 * messages it is built from, so that it does not come back at the next login.
	 */
	public static void removeFreqMsg(AfMessageInfo msg, boolean b1, boolean b2) {
		if (msg == null) {
			return;
		}
		CacheSortList notifications = CacheManager.getInstance().getCacheSortListEx(LIST_NOTIFICATIONS);
		MainAfFriendInfo old = find(notifications, msg.getKey());
		if (old != null) {
			notifications.remove(old, b1, b2);
		}
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		for (AfMessageInfo m : core.AfDbRecentMsgGetRecord(MSG_PRIVATE, msg.getKey(), 0, Integer.MAX_VALUE)) {
			if ((m.type & 0xff) == CONTENT_FRIEND_REQ || isFriendReqSucMessage(m.type)) {
				core.AfDbGrpMsgRmove(m);
			}
		}
	}

	/**
	 * The entry of the list whose friend, group or message key is the given one.
	 */
	private static MainAfFriendInfo find(CacheSortList list, String key) {
		if (key == null) {
			return null;
		}
		List<?> items = list.getList();
		for (Object o : items) {
			if (!(o instanceof MainAfFriendInfo)) {
				continue;
			}
			MainAfFriendInfo info = (MainAfFriendInfo) o;
			if ((info.afFriendInfo != null && key.equals(info.afFriendInfo.afId))
					|| (info.afGrpInfo != null && key.equals(info.afGrpInfo.afid))
					|| (info.afMsgInfo != null && key.equals(info.afMsgInfo.getKey()))) {
				return info;
			}
		}
		return null;
	}
}
