// Stand-in for the maker's native core library (com.core.AfPalmchat): local account store and the request calls,
// which an in-process stand-in of the chat server (Server, PredictServer) answers on the main thread.
package com.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;
import com.core.listener.AfHttpSysListener;
import com.core.param.AfCacheParam;
import com.core.param.AfNearByGpsParam;
import com.core.param.AfRegInfoParam;
import com.core.param.AfSearchUserParam;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AfPalmchat {
	static final int CODE_NO_NETWORK = 4096;
	static final int SYS_MSG_INIT = 1281;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final HashMap<Integer, Runnable> pending = new HashMap<Integer, Runnable>();
	private final ArrayList<AfHttpSysListener> sysListeners = new ArrayList<AfHttpSysListener>();
	private int lastHandle;
	private volatile AfLoginInfo login;
	/** The core with an account loaded (the app's): the server pushes to it what arrives for that account. */
	private static volatile AfPalmchat loaded;

	/** The local account store: accounts on this device, and per account its profile, messages and flags. */
	private static final HashMap<String, AfLoginInfo> dbLogins = new HashMap<String, AfLoginInfo>();
	private static final HashMap<String, AccountDb> dbAccounts = new HashMap<String, AccountDb>();

	private static class AccountDb {
		AfProfileInfo profile;
		int profileRow;
		final ArrayList<AfMessageInfo> msgs = new ArrayList<AfMessageInfo>();
		int nextMsgId = 1;
		final HashSet<String> lookAroundDone = new HashSet<String>();
		final HashSet<String> missNigeriaDone = new HashSet<String>();
		final HashMap<String, Integer> groupTips = new HashMap<String, Integer>();
		final HashSet<String> likedBroadcasts = new HashSet<String>();
	}

	public AfPalmchat(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	// ---------------------------------------------------------------- control / session

	public void AfAddHttpSysListener(AfHttpSysListener l) {
		synchronized (sysListeners) {
			if (l != null && !sysListeners.contains(l)) sysListeners.add(l);
		}
	}

	public void AfRemoveHttpSysListener(AfHttpSysListener l) {
		synchronized (sysListeners) {
			sysListeners.remove(l);
		}
	}

	/** Drops every pending request callback. */
	public void AfHttpRemoveAllListener() {
		synchronized (pending) {
			for (Runnable r : pending.values()) main.removeCallbacks(r);
			pending.clear();
		}
	}

	public void AfHttpCancel(int httpHandle) {
		synchronized (pending) {
			Runnable r = pending.remove(httpHandle);
			if (r != null) main.removeCallbacks(r);
		}
	}

	/** Loads the account: fills the caches from the local store and the server, then sends sys msg 1281. */
	public void AfLoadAccount(AfLoginInfo info) {
		login = info == null ? null : info.copy();
		String me = Server.session(login);
		if (me != null) {
			loaded = this;
			AccountDb db = db(me);
			CacheManager cm = CacheManager.getInstance();
			for (AfFriendInfo f : Server.friendsOf(me)) saveFriend(cm, f);
			// Friend list 1: the phone's contacts whose numbers belong to accounts (not mine, not my friends'),
			// each with the number as the phone book has it.
			// The numbers are read in the country of the account's own phone, else the device's (login.cc).
			String own = Server.profile(me, me).phone_cc, cc = own != null && own.length() > 0 ? own : login.cc == null ? "" : login.cc;
			for (String number : contactNumbers()) {
				String n = number.replaceAll("[^+0-9]", "");
				if (n.startsWith("+" + cc)) n = n.substring(cc.length() + 1); // written with the country code
				String afid = Server.findAccount(n, cc);
				if (afid == null || afid.equals(me) || cm.findAfFriendInfoByAfId(afid) != null) continue;
				AfFriendInfo f = Server.friendInfo(afid, me);
				f.user_msisdn = number;
				cm.getFriendsCacheSortListEx((byte) 1).saveOrUpdate(f, true, true);
			}
			for (AfGrpProfileInfo g : Server.groupsOf(me)) {
				g.tips = AfDbSettingGetTips(g.afid);
				cm.getGrpCacheSortList((byte) 3).saveOrUpdate(g, true, true);
			}
			// Messages waiting on the server go into the local store, unread; the newest of a chat carries its count.
			for (AfMessageInfo m : Server.takeInbox(me)) {
				m.unReadNum = unread(db, m) + 1;
				insert(db, m);
			}
			// From the store, the newest message of each peer: friend requests of non-friends and
			// accepted requests are notifications (list 5), the rest are chats (list 4).
			ArrayList<MainAfFriendInfo> notices = new ArrayList<MainAfFriendInfo>(), chats = new ArrayList<MainAfFriendInfo>();
			synchronized (db) {
				HashSet<String> seen = new HashSet<String>();
				for (int i = db.msgs.size() - 1; i >= 0; i--) {
					AfMessageInfo m = db.msgs.get(i);
					String key = m.getKey();
					if (key == null) continue;
					boolean notice = isNotice(cm, m);
					boolean group = (m.type & AfMessageInfo.MSG_GROUP) != 0;
					if (!seen.add((notice ? "n:" : group ? "g:" : "p:") + key)) continue;
					(notice ? notices : chats).add(entry(cm, m, me));
				}
			}
			for (int i = notices.size() - 1; i >= 0; i--) cm.getCacheSortListEx((byte) 5).saveOrUpdate(notices.get(i), true, true);
			for (int i = chats.size() - 1; i >= 0; i--) cm.getCacheSortListEx((byte) 4).saveOrUpdate(chats.get(i), true, true);
			// The stars, as the app takes a star answer (flag 90): the top grid only when all nine are there.
			AfStarInfo stars = Server.stars(me);
			cm.setTopStars(stars.top_star.size() == 9 ? stars.top_star : null);
			cm.setNormalStars(stars.normal_star);
		}
		sendSysMsg(SYS_MSG_INIT, null, 0);
	}

	/**
	 * The core's push: what the server holds for the loaded account goes into its store at once, as at login
	 * (new groups into the group list, then sys msg 1289; new friends into the friend lists, then sys msg 1283;
	 * messages into the chats or notifications), and each message is broadcast with PalmchatApp.ACTION_MESSAGE.
	 */
	private static void push() {
		AfPalmchat core = loaded;
		String me = core == null ? null : Server.session(core.login);
		if (me == null) return;
		CacheManager cm = CacheManager.getInstance();
		boolean newGroup = false;
		for (AfGrpProfileInfo g : Server.groupsOf(me)) {
			if (cm.searchGrpProfileInfo(g.afid) != null) continue;
			g.tips = core.AfDbSettingGetTips(g.afid);
			cm.getGrpCacheSortList((byte) 3).saveOrUpdate(g, true, true);
			newGroup = true;
		}
		if (newGroup) core.sendSysMsg(1289, null, 0);
		// Friendships completed since (accepted on another device, say): into the friend lists that login fills, then sys msg 1283.
		boolean newFriend = false;
		for (AfFriendInfo f : Server.friendsOf(me)) {
			if (cm.findAfFriendInfoByAfId(f.afId) != null) continue;
			saveFriend(cm, f);
			newFriend = true;
		}
		if (newFriend) core.sendSysMsg(1283, new AfCacheParam(), 0);
		AccountDb db = db(me);
		for (AfMessageInfo m : Server.takeInbox(me)) {
			m.unReadNum = unread(db, m) + 1;
			insert(db, m);
			cm.getCacheSortListEx((byte) (isNotice(cm, m) ? 5 : 4)).saveOrUpdate(entry(cm, m, me), true, true);
			core.context.sendBroadcast(new Intent(PalmchatApp.ACTION_MESSAGE).putExtra("af_message", m));
		}
	}

	/** A friend goes into the friends list (0) and the list of all friends (6). */
	private static void saveFriend(CacheManager cm, AfFriendInfo f) {
		cm.getFriendsCacheSortListEx((byte) 0).saveOrUpdate(f, true, true);
		cm.getFriendsCacheSortListEx((byte) 6).saveOrUpdate(f, true, true);
	}

	/** Friend requests of non-friends and accepted requests are notifications (list 5), the rest chats (list 4). */
	private static boolean isNotice(CacheManager cm, AfMessageInfo m) {
		int kind = m.type & 0xff;
		return (m.type & AfMessageInfo.MSG_GROUP) == 0 && (kind == Server.MSG_FRIEND_OK
				|| (kind == Server.MSG_FRIEND_REQ && cm.findAfFriendInfoByAfId(m.getKey()) == null));
	}

	/** The chats/notifications entry of a message: its group, or its peer (kept as a stranger when no friend). */
	private static MainAfFriendInfo entry(CacheManager cm, AfMessageInfo m, String me) {
		String key = m.getKey();
		MainAfFriendInfo item = new MainAfFriendInfo();
		if ((m.type & AfMessageInfo.MSG_GROUP) != 0) item.afGrpInfo = cm.searchGrpProfileInfo(key);
		else {
			item.afFriendInfo = Server.friendInfo(key, me);
			// A peer who is no friend is kept as a stranger (list 2), where the app looks users up.
			if (item.afFriendInfo != null && cm.searchAllFriendInfo(key) == null) {
				cm.getFriendsCacheSortListEx((byte) 2).saveOrUpdate(item.afFriendInfo, true, true);
			}
		}
		item.afMsgInfo = m;
		return item;
	}

	/** The unread count of the message's chat so far: that of its newest stored message. */
	private static int unread(AccountDb db, AfMessageInfo m) {
		int type = (m.type & AfMessageInfo.MSG_GROUP) != 0 ? AfMessageInfo.MSG_GROUP : AfMessageInfo.MSG_PRIVATE;
		String key = m.getKey();
		synchronized (db) {
			for (int i = db.msgs.size() - 1; i >= 0; i--) {
				if (sameChat(db.msgs.get(i), type, key)) return db.msgs.get(i).unReadNum;
			}
		}
		return 0;
	}

	/** The numbers in the phone's contacts (none without the contacts permission). */
	private List<String> contactNumbers() {
		ArrayList<String> l = new ArrayList<String>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
			while (c != null && c.moveToNext()) {
				String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (number != null) l.add(number);
			}
		} catch (SecurityException e) {
			// no contacts permission
		} finally {
			if (c != null) c.close();
		}
		return l;
	}

	private void sendSysMsg(final int msg, final Object wParam, final int lParam) {
		main.post(new Runnable() {
			public void run() {
				ArrayList<AfHttpSysListener> ls;
				synchronized (sysListeners) {
					ls = new ArrayList<AfHttpSysListener>(sysListeners);
				}
				for (AfHttpSysListener l : ls) l.AfHttpSysMsgProc(msg, wParam, lParam);
			}
		});
	}

	/** Sets (null: clears) the credentials that later requests are sent with. */
	public void AfSetLoginInfo(AfLoginInfo info) {
		login = info == null ? null : info.copy();
	}

	/** 1 = stop, 2 = run. Messages are fetched when the account is loaded, so there is nothing to poll. */
	public void AfPollSetStatus(int status) {
	}

	/** Logs out: requests are no longer sent for the account. */
	public void AfCoreSwitchAccount() {
		login = null;
		AfHttpRemoveAllListener();
	}

	/** The SIM identity used by SMS payment; payment is not offered, so it is not kept. */
	public void AfCoreSetIMSI(String imsi) {
	}

	public String AfGetmd5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- local store

	/** The account the local calls act on. */
	private String owner() {
		String afid = CacheManager.getInstance().getMyProfile().afId;
		if (afid == null && login != null) afid = login.afid;
		return afid == null ? "" : afid;
	}

	private static AccountDb db(String afid) {
		synchronized (dbAccounts) {
			AccountDb db = dbAccounts.get(afid);
			if (db == null) {
				db = new AccountDb();
				dbAccounts.put(afid, db);
			}
			return db;
		}
	}

	/** type 2: by afid. */
	public AfLoginInfo AfDbLoginGet(int type, String afid) {
		synchronized (dbLogins) {
			AfLoginInfo l = dbLogins.get(afid);
			return l == null ? null : l.copy();
		}
	}

	public void AfDbLoginSaveOrUpdate(AfLoginInfo info) {
		if (info == null || info.afid == null) return;
		AfLoginInfo l = info.copy();
		l.update_time = System.currentTimeMillis();
		synchronized (dbLogins) {
			dbLogins.put(l.afid, l);
		}
	}

	public void AfDbLoginSetStatus(String afid, int status) {
		synchronized (dbLogins) {
			AfLoginInfo l = dbLogins.get(afid);
			if (l != null) l.status = status;
		}
	}

	/** type 2: the own profile. Returns its row id. */
	public int AfDbProfileSaveOrUpdate(int type, AfProfileInfo p) {
		if (p == null || p.afId == null) return -1;
		AccountDb db = db(p.afId);
		synchronized (db) {
			db.profile = p.deepClone();
			if (db.profileRow == 0) db.profileRow = 1;
			return db.profileRow;
		}
	}

	public void AfDbProfileUpdateNewContact(String afid, boolean isNew) {
		AfFriendInfo f = CacheManager.getInstance().searchAllFriendInfo(afid);
		if (f != null) f.is_new_contact = isNew;
	}

	/** Returns whether the look-around profile is still to be completed; set marks it done. */
	public boolean AfDbLookAroundOpr(String afid, boolean unused, boolean set) {
		AccountDb db = db(owner());
		synchronized (db) {
			if (set) db.lookAroundDone.add(afid);
			return !db.lookAroundDone.contains(afid);
		}
	}

	/** Returns whether the user has not yet joined the contest on this device; set records the join. */
	public boolean AfDbMissNigeriaOpr(String afid, boolean unused, boolean set) {
		AccountDb db = db(owner());
		synchronized (db) {
			if (set) db.missNigeriaDone.add(afid);
			return !db.missNigeriaDone.contains(afid);
		}
	}

	/** type 512 = private chat, 256 = group chat; newest first. */
	public AfMessageInfo[] AfDbRecentMsgGetRecord(int type, String key, int start, int limit) {
		AccountDb db = db(owner());
		ArrayList<AfMessageInfo> out = new ArrayList<AfMessageInfo>();
		synchronized (db) {
			int skip = start;
			for (int i = db.msgs.size() - 1; i >= 0 && out.size() < limit; i--) {
				AfMessageInfo m = db.msgs.get(i);
				if (sameChat(m, type, key) && skip-- <= 0) out.add(m);
			}
		}
		return out.toArray(new AfMessageInfo[out.size()]);
	}

	private static boolean sameChat(AfMessageInfo m, int type, String key) {
		boolean group = (m.type & AfMessageInfo.MSG_GROUP) != 0;
		return group == (type == AfMessageInfo.MSG_GROUP) && key != null && key.equals(m.getKey());
	}

	public void AfDbGrpMsgRmove(AfMessageInfo m) {
		if (m == null) return;
		AccountDb db = db(owner());
		synchronized (db) {
			for (int i = 0; i < db.msgs.size(); i++) {
				if (db.msgs.get(i)._id == m._id) {
					db.msgs.remove(i);
					break;
				}
			}
		}
	}

	public void AfDbMsgClear(int type, String key) {
		AccountDb db = db(owner());
		synchronized (db) {
			for (int i = db.msgs.size() - 1; i >= 0; i--) {
				if (sameChat(db.msgs.get(i), type, key)) db.msgs.remove(i);
			}
		}
	}

	/** Stores the message and returns its row id. */
	public int AfDbMsgInsert(AfMessageInfo m) {
		return m == null ? -1 : insert(db(owner()), m);
	}

	private static int insert(AccountDb db, AfMessageInfo m) {
		synchronized (db) {
			m._id = db.nextMsgId++;
			db.msgs.add(m);
			return m._id;
		}
	}

	/** Sets the unread count of a chat (its newest message and its chat-list entry). */
	public void AfRecentMsgSetUnread(String key, int unread) {
		AccountDb db = db(owner());
		synchronized (db) {
			for (int i = db.msgs.size() - 1; i >= 0; i--) {
				AfMessageInfo m = db.msgs.get(i);
				if (key != null && key.equals(m.getKey())) {
					m.unReadNum = unread;
					break;
				}
			}
		}
		for (Object o : CacheManager.getInstance().getCacheSortListEx((byte) 4).getList()) {
			MainAfFriendInfo item = (MainAfFriendInfo) o;
			if (item.afMsgInfo != null && key != null && key.equals(item.afMsgInfo.getKey())) item.afMsgInfo.unReadNum = unread;
		}
	}

	/** Records (null: clears) a user's head image in the cached lists and the stored own profile. */
	public void AfDbSetHeadImagePath(String afid, String path) {
		AfFriendInfo f = CacheManager.getInstance().searchAllFriendInfo(afid);
		if (f != null) f.head_img_path = path;
		AccountDb db = db(afid);
		synchronized (db) {
			if (db.profile != null) db.profile.head_img_path = path;
		}
	}

	/** The message-tips setting of a group (0 = default). */
	public int AfDbSettingGetTips(String groupAfid) {
		AccountDb db = db(owner());
		synchronized (db) {
			Integer t = db.groupTips.get(groupAfid);
			return t == null ? 0 : t;
		}
	}

	/** Broadcast notifications: no request of this app creates any, so the table stays empty. */
	public void AfDBBCNotifyDeleteByStatus(String afid, int status) {
	}

	public void AfDBBCNotifyUpdataAllStatus(String afid, int from, int to) {
	}

	/** Whether the user has liked the broadcast. */
	public boolean AfBcLikeFlagCheck(String mid) {
		AccountDb db = db(owner());
		synchronized (db) {
			return db.likedBroadcasts.contains(mid);
		}
	}

	// ---------------------------------------------------------------- requests

	/** A request to the server stand-in; run() returns the result or throws Server.Fail. */
	abstract static class Req {
		abstract Object run();
	}

	private boolean online() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** The afid the request is made for, checked against the server's account store. */
	private String me() {
		String afid = Server.session(login);
		if (afid == null) {
			AfProfileInfo p = CacheManager.getInstance().getMyProfile();
			AfLoginInfo l = new AfLoginInfo();
			l.afid = p.afId;
			l.password = p.password;
			l.third_account = p.third_account;
			afid = Server.session(l);
		}
		if (afid == null) throw new Server.Fail(Server.CODE_REFUSED);
		return afid;
	}

	/** Runs the request now and posts its answer to the main thread. */
	private int send(final int flag, final Object userData, final AfHttpResultListener l, Req req) {
		int code = 0;
		Object result = null;
		if (!online()) {
			code = CODE_NO_NETWORK;
		} else {
			try {
				result = req.run();
			} catch (Server.Fail f) {
				code = f.code;
				result = f.result;
			}
		}
		final int fCode = code;
		final Object fResult = result;
		synchronized (pending) {
			final int handle = ++lastHandle;
			Runnable r = new Runnable() {
				public void run() {
					synchronized (pending) {
						if (pending.remove(handle) == null) return;
					}
					if (l != null) l.AfOnResult(handle, flag, fCode, fCode == 0 ? 200 : 0, fResult, userData);
				}
			};
			pending.put(handle, r);
			main.post(r);
			return handle;
		}
	}

	public int AfHttpAccountOpr(final int flag, final String account, final String cc, final String afid, String unused,
			final String smsCode, Object userData, AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				switch (flag) {
				case 5: return Server.findAccount(account, cc);
				case 6: Server.bindPhone(afid, cc, account, null); return null;
				case 12: case 13: return Server.resetPassword(cc, account, smsCode);
				case 23: return Server.findAccount(account, cc);
				case 24: return Server.bindEmail(me(), account);
				case 25: Server.bindPhone(me(), cc, account, smsCode); return null;
				default: throw new Server.Fail(Server.CODE_REFUSED);
				}
			}
		});
	}

	/** type 1 = register, 2 = bind / login, 3 = reset. The code is written to the log (tag PalmchatServer). */
	public int AfHttpGetSMSCode(int flag, final String cc, final String phone, final byte type, Object userData, AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				return Server.smsCode(cc, phone, type);
			}
		});
	}

	/** flag 19: a random code that the app texts to the user's own number. */
	public int AfHttpGetRegRandom(final String phone, final String cc, int type, Object userData, AfHttpResultListener l) {
		return send(19, userData, l, new Req() {
			Object run() {
				return Server.regRandom(cc, phone);
			}
		});
	}

	/** flag 7 phone / 8 e-mail: the new afid (null: already registered); 9/10/11 third party: the new profile. */
	public int AfHttpRegister(final AfRegInfoParam p, final int flag, Object userData, AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				return Server.register(p, flag);
			}
		});
	}

	/** flag 207: the own profile. type 2 = afid / phone / e-mail and password, 5/6/7 = third party. */
	public int AfHttpLogin(final String account, final String password, final String cc, final byte type, Object userData,
			AfHttpResultListener l) {
		final AfLoginInfo[] session = new AfLoginInfo[1];
		int h = send(Consts.REQ_LONGIN_1, userData, l, new Req() {
			Object run() {
				AfProfileInfo p = Server.login(account, password, cc, type);
				AfLoginInfo s = new AfLoginInfo();
				s.afid = p.afId;
				s.password = password;
				s.third_account = p.third_account;
				s.type = type;
				session[0] = s;
				return p;
			}
		});
		if (session[0] != null) login = session[0];
		return h;
	}

	/** Usage statistics: the server stand-in keeps none. */
	public int AfHttpStatistic(boolean a, boolean b, String json, Object userData, AfHttpResultListener l) {
		return send(0, userData, l, new Req() {
			Object run() {
				return null;
			}
		});
	}

	/** 69: one AfProfileInfo; 70: one AfFriendInfo (null: not found); 71: AfFriendInfo[]. */
	public int AfHttpGetInfo(final String[] afids, final int flag, Object unused, Object userData, AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				String me = me();
				if (flag == 69) return afids == null || afids.length == 0 ? null : Server.profile(afids[0], me);
				if (flag == 70) return afids == null || afids.length == 0 ? null : Server.friendInfo(afids[0], me);
				ArrayList<AfFriendInfo> out = new ArrayList<AfFriendInfo>();
				if (afids != null) for (String a : afids) {
					AfFriendInfo f = Server.friendInfo(a, me);
					if (f != null) out.add(f);
				}
				return out.toArray(new AfFriendInfo[out.size()]);
			}
		});
	}

	public int AfHttpUpdateInfo(AfProfileInfo info, Object userData, AfHttpResultListener l) {
		return AfHttpUpdateInfo(info, 74, userData, l);
	}

	/** 74 / 75: the updated own profile. */
	public int AfHttpUpdateInfo(final AfProfileInfo info, final int flag, Object userData, AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				AfProfileInfo r = Server.updateInfo(me(), info, flag);
				// 75 with a password (attr2) changes it: the requests that follow go with the new one.
				AfLoginInfo session = login;
				if (flag == 75 && session != null && info.attr2 != null && info.attr2.trim().length() > 0) session.password = info.attr2;
				return r;
			}
		});
	}

	/** 91 marital status, 92 show-star, 93 dating phone / its price. */
	public int AfHttpUpdateDatingInfo(final int flag, final AfDatingInfo info, Object userData, AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				Server.updateDating(me(), info, flag);
				return null;
			}
		});
	}

	/** flag 153: uploads dir/fileName as the head image. */
	public int AfHttpHeadUpload(final String dir, final String fileName, String format, Object userData, AfHttpResultListener l,
			AfHttpProgressListener pl) {
		return send(153, userData, l, new Req() {
			Object run() {
				return Server.upload(me(), dir, fileName, 0);
			}
		});
	}

	/** flag 153: uploads dir/fileName to the photo wall. */
	public int AfHttpAvatarUpload(final String dir, final String fileName, String format, final int index, Object userData,
			AfHttpResultListener l, AfHttpProgressListener pl) {
		return send(153, userData, l, new Req() {
			Object run() {
				return Server.upload(me(), dir, fileName, Math.max(1, index));
			}
		});
	}

	/** Deletes a photo-wall picture (by serial, or by its 1-based index). */
	public int AfHttpAvatarDelete(final String afid, final String serial, final int index, Object userData, AfHttpResultListener l) {
		return send(155, userData, l, new Req() {
			Object run() {
				Server.deletePhoto(me(), serial, index);
				return null;
			}
		});
	}

	/** The head image (serial null) or a photo of afid, written to tmpPath and savePath; -83 / -84 when missing. */
	public int AfHttpAvatarDownload(final String afid, final String tmpPath, final String serial, String format, int index,
			String serverUrl, boolean direct, final String savePath, AfHttpResultListener l, AfHttpProgressListener pl) {
		return send(154, null, l, new Req() {
			Object run() {
				Server.download(afid, serial, tmpPath, savePath);
				return null;
			}
		});
	}

	public int AfHttpAvatarDownloadDirect(String afid, String tmpPath, String serial, String format, int index, String serverUrl,
			boolean direct, String savePath, AfHttpResultListener l, AfHttpProgressListener pl) {
		return AfHttpAvatarDownload(afid, tmpPath, serial, format, index, serverUrl, direct, savePath, l, pl);
	}

	/** A file the server stand-in serves by URL, written to tmpPath; -83 when it has none. */
	public int AfHttpDownloadFile(final String url, final String tmpPath, Object userData, AfHttpResultListener l,
			AfHttpProgressListener pl) {
		return send(154, userData, l, new Req() {
			Object run() {
				Server.downloadUrl(url, tmpPath);
				return null;
			}
		});
	}

	public int AfHttpBroadcastDownload(final String url, final String tmpPath, Object userData, AfHttpResultListener l) {
		return send(154, userData, l, new Req() {
			Object run() {
				Server.downloadUrl(url, tmpPath);
				return null;
			}
		});
	}

	/** flag 170: the store's products and banners (AfStoreProdList), their pictures under its addr. */
	public int AfHttpStoreGetProdList(Object userData, AfHttpResultListener l) {
		return send(170, userData, l, new Req() {
			Object run() {
				me();
				return StoreServer.prodList();
			}
		});
	}

	/** flag 172: a store file (a store picture, see StoreServer), written to savePath. */
	public int AfHttpStoreDownload(final String url, Object unused, String screenType, final String savePath, boolean b,
			Object userData, AfHttpResultListener l, AfHttpProgressListener pl) {
		return send(172, userData, l, new Req() {
			Object run() {
				StoreServer.download(url, savePath);
				return null;
			}
		});
	}

	/** flag 32. type 3 = friend request (it arrives with content type Server.MSG_FRIEND_REQ), 4 = request accepted;
	 * toAfid may be a group. The peer gets it when it loads its account, or at once when it is loaded (push). */
	public int AfHttpSendMsg(final String toAfid, final long clientTime, final String text, final byte type, Object userData,
			AfHttpResultListener l) {
		return send(32, userData, l, new Req() {
			Object run() {
				Server.sendMsg(me(), toAfid, clientTime, text, type);
				push();
				return null;
			}
		});
	}

	/** flag 28. op 1 = add afid as friend, 0 = delete. */
	public int AfHttpFriendOpr(String list, final String afid, final byte op, byte b1, byte b2, Object unused, Object userData,
			AfHttpResultListener l) {
		return send(28, userData, l, new Req() {
			Object run() {
				Server.friendOpr(me(), afid, op);
				return null;
			}
		});
	}

	/** 43: creates a group of members ("afid,afid") named name, answers it; 44: the group with its members; 49: leave;
	 * 50: dissolve (admin). -62 when the group does not exist. */
	public int AfHttpGrpOpr(final String members, final String name, final String groupAfid, final int flag, Object userData,
			AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				AfGrpProfileInfo g = Server.groupOpr(me(), members, name, groupAfid, flag);
				if (flag == 43) push();
				return g;
			}
		});
	}

	public int AfHttpGrpOpr(String members, String name, String groupAfid, int flag, boolean b, Object userData,
			AfHttpResultListener l) {
		return AfHttpGrpOpr(members, name, groupAfid, flag, userData, l);
	}

	/** flag p.req_type: records the own position and answers the users near it, nearest first. */
	public int AfHttpNearByGps(final AfNearByGpsParam p, Object userData, AfHttpResultListener l) {
		return send(p.req_type, userData, l, new Req() {
			Object run() {
				return Server.nearBy(me(), p);
			}
		});
	}

	/** flag 35: AfFriendInfo[] of the users that match. */
	public int AfHttpSearchUser(final AfSearchUserParam p, Object userData, AfHttpResultListener l) {
		return send(35, userData, l, new Req() {
			Object run() {
				return Server.search(me(), p);
			}
		});
	}

	/** flag 36: AfFriendInfo[] of the users that match (sex, region), the own profile first. */
	public int AfHttpLookAround(final AfSearchUserParam p, Object userData, AfHttpResultListener l) {
		return send(36, userData, l, new Req() {
			Object run() {
				return Server.lookAround(me(), p);
			}
		});
	}

	/** flag 38: forgets the own position. */
	public int AfHttpGpsClean(Object userData, AfHttpResultListener l) {
		return send(38, userData, l, new Req() {
			Object run() {
				Server.gpsClean(me());
				return null;
			}
		});
	}

	/** op 2 (flag 97): the daily flowers; op 1 / op 0 (flag 98): the flowers for the first head image / the dating phone. -106 when already given. */
	public int AfHttpGiveGifts(final byte op, Object userData, AfHttpResultListener l) {
		return send(op == 2 ? 97 : 98, userData, l, new Req() {
			Object run() {
				return Server.giveGifts(me(), op);
			}
		});
	}

	/** flag 90: the stars (AfStarInfo). */
	public int AfHttpGetStar(Object userData, AfHttpResultListener l) {
		return send(90, userData, l, new Req() {
			Object run() {
				return Server.stars(me());
			}
		});
	}

	/** 121: joins the contest; 122: the first visit's greeting. Both answer {title, text}. */
	public int AfHttpMissNigeriaJoin(final int flag, Object userData, AfHttpResultListener l) {
		return send(flag, userData, l, new Req() {
			Object run() {
				return Server.missJoin(me(), flag == 121);
			}
		});
	}

	/** flag 123: 20 recommended contestants. The contest requests (121-124) answer -174 once it has ended. */
	public int AfHttpMissNigeriaHomePage(Object userData, AfHttpResultListener l) {
		return send(123, userData, l, new Req() {
			Object run() {
				return Server.missHome(me());
			}
		});
	}

	/** flag 124: a page (from 1) of the contestants, best first. */
	public int AfHttpMissNigeriaRank(final int pageId, boolean b, Object userData, AfHttpResultListener l) {
		return send(124, userData, l, new Req() {
			Object run() {
				return Server.missRank(me(), pageId);
			}
		});
	}

	/** flag 86: the broadcasts sent in the region / city, newest first. */
	public int AfHttpBroadcastHistory(final String region, final String city, final int start, int pageId, final int limit,
			Object userData, AfHttpResultListener l) {
		return send(86, userData, l, new Req() {
			Object run() {
				return Server.history(me(), region, city, Double.NaN, Double.NaN, start, limit);
			}
		});
	}

	/** flag 86: the broadcasts near (lat, lng), newest first. */
	public int AfHttpBroadcastHistory(final double lat, final double lng, final int start, int pageId, final int limit,
			Object userData, AfHttpResultListener l) {
		return send(86, userData, l, new Req() {
			Object run() {
				return Server.history(me(), null, null, lat, lng, start, limit);
			}
		});
	}

	/** flag 112: people near (lat, lng). */
	public int AfHttpBcgetPeoplesChaptersByGPS(byte type, final int pageId, final int start, final int limit, final double lng,
			final double lat, boolean b1, boolean b2, Object userData, AfHttpResultListener l) {
		return send(112, userData, l, new Req() {
			Object run() {
				return Server.peoples(me(), pageId, lat, lng, start, limit);
			}
		});
	}

	/** flag 106: broadcast chapters near (lat, lng), newest first. */
	public int AfHttpBcgetChaptersByGPS(final int pageId, final int start, final int limit, final double lng, final double lat,
			Object userData, AfHttpResultListener l) {
		return send(106, userData, l, new Req() {
			Object run() {
				return Server.chapters(me(), pageId, lat, lng, start, limit);
			}
		});
	}

	/** flag 105: posts a broadcast: its text, tags ("tag,tag") and the pictures at the local paths, at (lat, lng)
	 * (both 0: no position). Answers its mid. */
	public int AfHttpBcSend(final String content, final String tags, final List<String> pictures, final double lat,
			final double lng, Object userData, AfHttpResultListener l) {
		return send(105, userData, l, new Req() {
			Object run() {
				return Server.broadcast(me(), content, tags, pictures, lat, lng);
			}
		});
	}

	// ---------------------------------------------------------------- billing (answers unpaid)

	/** flag 159: the coin balance. */
	public int AfHttpPaymentGetVCoin(Object userData, AfHttpResultListener l) {
		return send(159, userData, l, new Req() {
			Object run() {
				return PredictServer.coins(me());
			}
		});
	}

	public int AfHttpPaymentSmsGetsn(Object userData, AfHttpResultListener l) {
		return send(164, userData, l, new Req() {
			Object run() {
				return PredictServer.unpaid(me(), PredictServer.CODE_NO_CHANNEL);
			}
		});
	}

	public int AfHttpPaymentSmsRecharge(String sn, Object userData, AfHttpResultListener l) {
		return send(165, userData, l, new Req() {
			Object run() {
				return PredictServer.unpaid(me(), PredictServer.CODE_NO_CHANNEL);
			}
		});
	}

	public int AfHttpPaymentGTRecharge(String cardNo, String cardPwd, int type, Object userData, AfHttpResultListener l) {
		return send(160, userData, l, new Req() {
			Object run() {
				return PredictServer.unpaid(me(), PredictServer.CODE_NO_CHANNEL);
			}
		});
	}

	/** flag 161: the recharge records (none are ever paid). */
	public int AfHttpPaymentQueryTransRecord(int start, int limit, Object userData, AfHttpResultListener l) {
		return send(161, userData, l, new Req() {
			Object run() {
				me();
				return new AfPaymentTransRecord();
			}
		});
	}

	/** 197 card, 198 coins (-220 with the balance when it does not cover them), 199 SMS report. */
	public int AfHttpPaymentRecharge(final int flag, String afid, String cardNo, String cardPwd, final int coins, String sn,
			String frontUrl, String bizType, AfHttpResultListener l) {
		return send(flag, null, l, new Req() {
			Object run() {
				return PredictServer.recharge(me(), flag, coins);
			}
		});
	}

	public int AfHttpPaymentGetSMS(String afid, String frontUrl, AfHttpResultListener l) {
		return send(200, null, l, new Req() {
			Object run() {
				return PredictServer.unpaid(me(), PredictServer.CODE_COUNTRY);
			}
		});
	}

	public int AfHttpPaymentGetPagaOrderId(String afid, String frontUrl, String coins, String a, String b, String c,
			String pointsTitle, String d, String e, AfHttpResultListener l) {
		return send(201, null, l, new Req() {
			Object run() {
				return PredictServer.unpaid(me(), PredictServer.CODE_NO_CHANNEL);
			}
		});
	}

	// ---------------------------------------------------------------- prediction game

	public int AfHttpGetPredictActionList(int flag, int type, String afid, final int start, final int limit, AfHttpResultListener l) {
		return send(flag, null, l, new Req() {
			Object run() {
				return PredictServer.actions(me(), start, limit);
			}
		});
	}

	public int AfHttpTurnLottery(String afid, AfHttpResultListener l) {
		return send(180, null, l, new Req() {
			Object run() {
				PredictServer.turnLottery(me());
				return null;
			}
		});
	}

	public int AfHttpPredictGetPoints(String afid, AfHttpResultListener l) {
		return send(185, null, l, new Req() {
			Object run() {
				return PredictServer.points(me());
			}
		});
	}

	public int AfHttpPredictGetCoins(String afid, AfHttpResultListener l) {
		return send(202, null, l, new Req() {
			Object run() {
				return PredictServer.coins(me());
			}
		});
	}

	public int AfHttpGetAnnouncement(String afid, final int start, final int limit, AfHttpResultListener l) {
		return send(188, null, l, new Req() {
			Object run() {
				me();
				return PredictServer.announcements(start, limit);
			}
		});
	}

	public int AfHttpPredictPrepareBet(String afid, final String actionId, final String itemId, final long points,
			AfHttpResultListener l) {
		return send(183, null, l, new Req() {
			Object run() {
				return PredictServer.prepareBet(me(), actionId, itemId, points);
			}
		});
	}

	public int AfHttpPredictSureBet(String afid, final String actionId, final String itemId, AfHttpResultListener l) {
		return send(184, null, l, new Req() {
			Object run() {
				return PredictServer.sureBet(me(), actionId, itemId);
			}
		});
	}

	/** type "week" or "month" (anything else: all time). */
	public int AfHttpPredictRanking(String afid, final int start, final int limit, final String type, AfHttpResultListener l) {
		return send(187, null, l, new Req() {
			Object run() {
				return PredictServer.ranking(me(), start, limit, type);
			}
		});
	}

	/** flag 186: the user's bets (AfLottery.recordList), newest first. */
	public int AfHttpPredictMyBets(String afid, AfHttpResultListener l) {
		return send(186, null, l, new Req() {
			Object run() {
				return PredictServer.myBets(me());
			}
		});
	}

	/** flag 190: the finished matches with their results (AfLottery.recordList). */
	public int AfHttpPredictResults(String afid, AfHttpResultListener l) {
		return send(190, null, l, new Req() {
			Object run() {
				me();
				return PredictServer.results();
			}
		});
	}

	public int AfHttpPredictGiftList(String afid, int start, int limit, int type, AfHttpResultListener l) {
		return send(192, null, l, new Req() {
			Object run() {
				me();
				return PredictServer.giftList();
			}
		});
	}

	public int AfHttpPredictGiftAds(String afid, int start, int limit, AfHttpResultListener l) {
		return send(191, null, l, new Req() {
			Object run() {
				me();
				return PredictServer.giftAds();
			}
		});
	}

	public int AfHttpPredictGiftsExchangeList(String afid, final int start, final int limit, int type, AfHttpResultListener l) {
		return send(195, null, l, new Req() {
			Object run() {
				return PredictServer.exchanges(me(), start, limit);
			}
		});
	}

	public int AfHttpPredictSetAddress(String afid, final int giftId, String country, String province, String city,
			String consignee, String phone, String firstName, String lastName, String address, String landmark,
			AfHttpResultListener l) {
		final String text = country + ", " + province + ", " + city + ", " + address + ", " + landmark + " / " + consignee + " / " + phone;
		return send(196, null, l, new Req() {
			Object run() {
				PredictServer.setAddress(me(), giftId, text);
				return null;
			}
		});
	}

	public int AfHttpPredictFeedback(String afid, final String msg, AfHttpResultListener l) {
		return send(189, null, l, new Req() {
			Object run() {
				PredictServer.feedback(me(), msg);
				return null;
			}
		});
	}
}
