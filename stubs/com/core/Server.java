// Stand-in for the chat server behind the maker's native core library: accounts, profiles, photos, friends, groups,
// messages, positions, broadcasts, gifts and the Miss Nigeria contest, kept in memory for the process.
package com.core;

import android.util.Log;

import com.core.param.AfNearByGpsParam;
import com.core.param.AfRegInfoParam;
import com.core.param.AfSearchUserParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class Server {
	static final String TAG = "PalmchatServer";
	static final String HOST = "localhost";
	static final String THIRD_PARTY_PASSWORD = "111111";

	static final int CODE_REFUSED = -1; // wrong account or password, not logged in, unknown user, bad request
	static final int CODE_GROUP_GONE = -62;
	static final int CODE_WRONG_SMS = -58;
	static final int CODE_NOT_FOUND = -83;
	static final int CODE_NO_USER = -84;
	static final int CODE_PAGE_EXPIRED = -104;
	static final int CODE_GIFT = -106;
	static final int CODE_THIRD_UNKNOWN = -160;
	static final int CODE_TOO_MANY = -190;
	static final int CODE_REGISTERED = -191;
	static final int CODE_BOUND = -192;
	static final int CODE_NOT_REGISTERED = -193;
	static final int CODE_EMAIL_BOUND = -69;

	// AfHttpSendMsg's type 3 asks for friendship; the message arrives with content type MSG_FRIEND_REQ (the app's
	// readers show content type 3 as a name card). Type 4 (request accepted) arrives as 4 (MessagesUtils.isFriendReqSucMessage).
	static final int REQ_FRIEND = 3;
	static final int MSG_FRIEND_REQ = 7;
	static final int MSG_FRIEND_OK = 4;

	static final int DAILY_FLOWERS = 5;
	static final int HEAD_FLOWERS = 20; // the Look Around notes promise 20 for the photo and 20 for the dating phone
	static final int PHONE_FLOWERS = 20;
	static final int TOP_STARS = 9;
	static final int MAX_BIND_TRIES = 5;

	/** A failed request: its code and, where the app reads one, a result. */
	static class Fail extends RuntimeException {
		final int code;
		final Object result;

		Fail(int code) {
			this(code, null);
		}

		Fail(int code, Object result) {
			super("code " + code);
			this.code = code;
			this.result = result;
		}
	}

	private static class User {
		AfProfileInfo p; // p.password is the password
		String thirdKey; // "type:id" of a third-party account
		final HashSet<String> added = new HashSet<String>();
		final ArrayList<AfMessageInfo> inbox = new ArrayList<AfMessageInfo>();
		boolean hasPos;
		double lat, lng;
		long posTime;
		String headSerial;
		final ArrayList<String> photos = new ArrayList<String>();
		long dailyGiftDay = -1;
		boolean headGiftGiven, phoneGiftGiven;
		long missJoined; // 0 = not in the contest
		int bindFails;
	}

	private static class Group {
		AfGrpProfileInfo g;
	}

	private static final LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
	private static final HashMap<String, Group> groups = new HashMap<String, Group>();
	private static final HashMap<String, byte[]> files = new HashMap<String, byte[]>(); // "afid/serial"
	private static final HashMap<String, String> smsCodes = new HashMap<String, String>(); // phone key -> code
	private static final HashMap<String, String> regRandoms = new HashMap<String, String>(); // phone key -> code
	private static final HashMap<String, int[]> cursors = new HashMap<String, int[]>(); // "afid:kind" -> {pageid, offset}
	private static final Random random = new Random();
	private static int nextAfid = 100001;
	private static int nextSerial = 1;
	private static int nextGroup = 1;

	private Server() {
	}

	// ---------------------------------------------------------------- helpers

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** A phone number as the server keys it: country code, then the number without leading zeros. */
	private static String phoneKey(String cc, String phone) {
		String p = digits(phone).replaceFirst("^0+", "");
		return p.length() == 0 ? null : digits(cc) + "-" + p;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static User user(String afid) {
		return afid == null ? null : users.get(afid);
	}

	private static User need(String afid) {
		User u = user(afid);
		if (u == null) throw new Fail(CODE_REFUSED);
		return u;
	}

	private static User byPhone(String cc, String phone) {
		String k = phoneKey(cc, phone);
		if (k == null) return null;
		for (User u : users.values()) if (k.equals(phoneKey(u.p.phone_cc, u.p.phone)) && u.p.is_bind_phone) return u;
		return null;
	}

	private static User byEmail(String email) {
		if (empty(email)) return null;
		for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.p.email)) return u;
		return null;
	}

	private static User byThird(String key) {
		for (User u : users.values()) if (key.equals(u.thirdKey)) return u;
		return null;
	}

	private static int ageOf(String birth) {
		int[] d = AfProfileInfo.ymd(birth);
		if (d == null) return 0;
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - d[0];
		if (now.get(Calendar.MONTH) + 1 < d[1] || (now.get(Calendar.MONTH) + 1 == d[1] && now.get(Calendar.DAY_OF_MONTH) < d[2])) age--;
		return Math.max(age, 0);
	}

	private static String headPath(User u) {
		return u.headSerial == null ? null : u.p.afId + "," + u.headSerial + "," + HOST;
	}

	private static User create(String password, String name, byte sex, String birth, String country, String region, String city) {
		User u = new User();
		AfProfileInfo p = new AfProfileInfo();
		p.afId = "a" + nextAfid++;
		p.password = password;
		p.name = name;
		p.sex = sex;
		p.birth = normBirth(birth);
		p.age = ageOf(p.birth);
		p.country = country;
		p.region = region;
		p.city = city;
		u.p = p;
		users.put(p.afId, u);
		Log.i(TAG, "registered " + p.afId);
		return u;
	}

	private static String normBirth(String birth) {
		AfProfileInfo t = new AfProfileInfo();
		t.birth = birth;
		return t.getUploadBirth(null);
	}

	/** The full own profile as the owner gets it (without the password). */
	private static AfProfileInfo own(User u) {
		AfProfileInfo p = u.p.deepClone();
		p.password = null;
		p.head_img_path = headPath(u);
		p.attr1 = join(u.photos);
		p.lat = u.hasPos ? String.valueOf(u.lat) : "";
		p.lng = u.hasPos ? String.valueOf(u.lng) : "";
		return p;
	}

	/** A profile as another user sees it. */
	private static AfProfileInfo pub(User u, String viewer) {
		AfProfileInfo p = own(u);
		if (!u.p.afId.equals(viewer)) {
			p.email = null; p.phone = null; p.phone_cc = null; p.third_account = null; p.fdsn = null; p.pbsn = null;
			p.lat = ""; p.lng = "";
			if (!p.dating.is_show_dating_phone) p.dating.dating_phone = null;
			User v = user(viewer);
			p.isAddFriend = v != null && v.added.contains(u.p.afId);
			p.type = isFriend(viewer, u.p.afId) ? 1 : 2;
		}
		return p;
	}

	private static AfFriendInfo friend(User u, String viewer) {
		AfFriendInfo f = new AfFriendInfo();
		u.p.copyTo(f);
		f.head_img_path = headPath(u);
		User v = user(viewer);
		f.isAddFriend = v != null && v.added.contains(u.p.afId);
		f.type = isFriend(viewer, u.p.afId) ? 1 : 2;
		// A friend sees the phone number (the app matches "SMS to" numbers against it).
		if (f.type == 1) f.user_msisdn = u.p.phone;
		return f;
	}

	private static boolean isFriend(String a, String b) {
		User ua = user(a), ub = user(b);
		return ua != null && ub != null && ua.added.contains(b) && ub.added.contains(a);
	}

	private static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l) b.append(b.length() > 0 ? "," : "").append(s);
		return b.toString();
	}

	private static String newCode() {
		return String.valueOf(1000 + random.nextInt(9000));
	}

	/** The offset of the next page: a new pageid starts again from the first result (pageid 0: no paging). */
	private static int cursor(String me, String kind, int pageid, int count) {
		if (pageid == 0) return 0;
		String k = me + ":" + kind;
		int[] c = cursors.get(k);
		if (c == null || c[0] != pageid) c = new int[] { pageid, 0 };
		int offset = c[1];
		c[1] = offset + count;
		cursors.put(k, c);
		return offset;
	}

	private static <T> List<T> page(List<T> all, int offset, int limit) {
		if (limit <= 0) limit = all.size();
		int from = Math.min(Math.max(offset, 0), all.size());
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + limit)));
	}

	// ---------------------------------------------------------------- accounts

	/** The afid of the checked credentials, or null. Third-party accounts are signed in by their SDK. */
	static synchronized String session(AfLoginInfo l) {
		if (l == null) return null;
		User u = user(l.afid);
		if (u == null) return null;
		if (u.thirdKey != null || (l.password != null && l.password.equals(u.p.password))) return u.p.afId;
		return null;
	}

	/** The afid owning the phone number (or e-mail, or afid), or null. */
	static synchronized String findAccount(String account, String cc) {
		User u = account != null && account.indexOf('@') >= 0 ? byEmail(account) : byPhone(cc, account);
		if (u == null) u = user(account);
		return u == null ? null : u.p.afId;
	}

	/** type 1 = register (-191 when registered), 2 = bind (-192 when bound to another), 3 = reset (-193 when not registered). */
	static synchronized Object smsCode(String cc, String phone, byte type) {
		String k = phoneKey(cc, phone);
		if (k == null) throw new Fail(CODE_REFUSED);
		User u = byPhone(cc, phone);
		if (type == 1 && u != null) throw new Fail(CODE_REGISTERED);
		if (type == 3 && u == null) throw new Fail(CODE_NOT_REGISTERED);
		if (type == 2 && u != null) throw new Fail(CODE_BOUND);
		String code = newCode();
		smsCodes.put(k, code);
		Log.i(TAG, "SMS to +" + digits(cc) + " " + phone + ": verification code " + code);
		return null; // the code goes by SMS (here: the log), not in the answer
	}

	/** A random code that the app texts to the user's own number; the number counts as checked afterwards. */
	static synchronized String regRandom(String cc, String phone) {
		String k = phoneKey(cc, phone);
		if (k == null) throw new Fail(CODE_REFUSED);
		String code = newCode();
		regRandoms.put(k, code);
		return code;
	}

	static synchronized Object register(AfRegInfoParam p, int flag) {
		if (p == null || empty(p.password) && flag < 9) throw new Fail(CODE_REFUSED);
		if (flag == 7) {
			String k = phoneKey(p.cc, p.phone_or_email);
			if (k == null) throw new Fail(CODE_REFUSED);
			if (byPhone(p.cc, p.phone_or_email) != null) return null;
			boolean checked = p.smscode != null ? p.smscode.trim().equals(smsCodes.get(k)) : regRandoms.containsKey(k);
			if (!checked) throw new Fail(CODE_WRONG_SMS);
			smsCodes.remove(k);
			regRandoms.remove(k);
			User u = create(p.password, p.name, p.sex, p.birth, p.country, p.region, p.city);
			u.p.phone = p.phone_or_email.trim();
			u.p.phone_cc = digits(p.cc);
			u.p.is_bind_phone = true;
			return u.p.afId;
		}
		if (flag == 8) {
			if (empty(p.phone_or_email) || p.phone_or_email.indexOf('@') < 0) throw new Fail(CODE_REFUSED);
			if (byEmail(p.phone_or_email) != null) return null;
			User u = create(p.password, p.name, p.sex, p.birth, p.country, p.region, p.city);
			u.p.email = p.phone_or_email.trim();
			return u.p.afId;
		}
		if (flag >= 9 && flag <= 11) {
			if (empty(p.phone_or_email)) throw new Fail(CODE_REFUSED);
			String key = (flag - 4) + ":" + p.phone_or_email;
			if (byThird(key) != null) throw new Fail(CODE_REFUSED);
			User u = create(empty(p.password) ? THIRD_PARTY_PASSWORD : p.password, p.name, p.sex, p.birth, p.country, p.region, p.city);
			u.thirdKey = key;
			u.p.third_account = p.phone_or_email;
			u.p.login_type = (byte) (flag - 4);
			return own(u);
		}
		throw new Fail(CODE_REFUSED);
	}

	/** type 2: afid, phone or e-mail with the password; 5/6/7: a third-party id (-160 when not registered). */
	static synchronized AfProfileInfo login(String account, String password, String cc, byte type) {
		User u;
		if (type >= 5 && type <= 7) {
			u = byThird(type + ":" + account);
			if (u == null) throw new Fail(CODE_THIRD_UNKNOWN);
		} else {
			u = user(account);
			if (u == null && account != null) u = account.indexOf('@') >= 0 ? byEmail(account) : byPhone(cc, account);
			if (u == null || password == null || !password.equals(u.p.password)) throw new Fail(CODE_REFUSED);
		}
		AfProfileInfo p = own(u);
		// The app reads a positive login_type as a third-party login.
		if (type >= 5 && type <= 7) p.login_type = type;
		return p;
	}

	/** Checks the SMS code sent to the number and sets a new password: {new password, afid}. */
	static synchronized String[] resetPassword(String cc, String phone, String smsCode) {
		String k = phoneKey(cc, phone);
		User u = byPhone(cc, phone);
		if (u == null) throw new Fail(CODE_NOT_REGISTERED);
		if (smsCode == null || !smsCode.trim().equals(smsCodes.get(k))) throw new Fail(CODE_WRONG_SMS);
		smsCodes.remove(k);
		u.p.password = String.valueOf(100000 + random.nextInt(900000));
		return new String[] { u.p.password, u.p.afId };
	}

	/** Binds the number to afid; with an SMS code, the code sent to the number must match. */
	static synchronized void bindPhone(String afid, String cc, String phone, String smsCode) {
		User u = need(afid);
		String k = phoneKey(cc, phone);
		if (k == null) throw new Fail(CODE_REFUSED);
		User other = byPhone(cc, phone);
		if (other != null && other != u) throw new Fail(CODE_BOUND);
		if (smsCode != null) {
			if (u.bindFails >= MAX_BIND_TRIES) throw new Fail(CODE_TOO_MANY);
			if (!smsCode.trim().equals(smsCodes.get(k))) {
				u.bindFails++;
				throw new Fail(CODE_NOT_REGISTERED);
			}
			smsCodes.remove(k);
			u.bindFails = 0;
		}
		u.p.phone = phone.trim();
		u.p.phone_cc = digits(cc);
		u.p.is_bind_phone = true;
	}

	/** Records the e-mail (not yet confirmed); -69 when another account has it. */
	static synchronized String bindEmail(String afid, String email) {
		User u = need(afid);
		if (empty(email) || email.indexOf('@') < 0) throw new Fail(CODE_REFUSED);
		User other = byEmail(email);
		if (other != null && other != u) throw new Fail(CODE_EMAIL_BOUND);
		u.p.email = email.trim();
		u.p.is_bind_email = false;
		Log.i(TAG, "confirmation mail to " + email + " for " + afid);
		return "A confirmation mail was sent to " + email.trim();
	}

	// ---------------------------------------------------------------- profiles

	/** A user by afid, or by the Palm ID as users type it: the afid without its "a" (cf. CommonUtils.getCorrectAfid). */
	private static User byPalmId(String afid) {
		User u = user(afid);
		return u == null && afid != null && afid.matches("[0-9]+") ? user("a" + afid) : u;
	}

	static synchronized AfProfileInfo profile(String afid, String viewer) {
		User u = byPalmId(afid);
		return u == null ? null : pub(u, viewer);
	}

	static synchronized AfFriendInfo friendInfo(String afid, String viewer) {
		User u = byPalmId(afid);
		return u == null ? null : friend(u, viewer);
	}

	/** Takes the profile fields of info; 75 (device account) also takes its password from attr2. */
	static synchronized AfProfileInfo updateInfo(String me, AfProfileInfo info, int flag) {
		User u = need(me);
		if (info == null) throw new Fail(CODE_REFUSED);
		AfProfileInfo p = u.p;
		if (info.name != null) p.name = info.name;
		p.sex = info.sex;
		if (info.birth != null) {
			p.birth = normBirth(info.birth);
			p.age = ageOf(p.birth);
		}
		if (info.signature != null) p.signature = info.signature;
		if (info.country != null) p.country = info.country;
		if (info.region != null) p.region = info.region;
		if (info.city != null) p.city = info.city;
		if (info.hobby != null) p.hobby = info.hobby;
		if (info.profession != null) p.profession = info.profession;
		if (info.religion != null) p.religion = info.religion;
		if (info.school != null) p.school = info.school;
		if (flag == 75 && !empty(info.attr2)) p.password = info.attr2;
		AfProfileInfo r = own(u);
		if (flag == 75) {
			r.attr1 = info.attr1;
			r.attr2 = info.attr2;
		}
		return r;
	}

	static synchronized void updateDating(String me, AfDatingInfo info, int flag) {
		User u = need(me);
		if (info == null) throw new Fail(CODE_REFUSED);
		AfDatingInfo d = u.p.dating;
		if (flag == 91) d.marital_status = info.marital_status;
		else if (flag == 92) d.is_show_star = info.is_show_star;
		else if (flag == 93) {
			d.dating_phone = info.dating_phone;
			d.is_show_dating_phone = info.is_show_dating_phone;
			d.dating_phone_flower = info.dating_phone_flower;
		} else throw new Fail(CODE_REFUSED);
	}

	// ---------------------------------------------------------------- files

	private static byte[] read(File f) throws IOException {
		return read(new FileInputStream(f));
	}

	/** All bytes of the stream, which is closed. */
	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static void write(byte[] data, String path) {
		if (path == null) return;
		try {
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new Fail(CODE_REFUSED);
		}
	}

	/** index 0: the head image; from 1: a photo-wall picture. */
	static AfRespAvatarInfo upload(String me, String dir, String fileName, int index) {
		byte[] data;
		try {
			File f = fileName == null || new File(dir).isFile() ? new File(dir) : new File(dir, fileName);
			data = read(f);
		} catch (IOException e) {
			throw new Fail(CODE_REFUSED);
		}
		synchronized (Server.class) {
			User u = need(me);
			String serial = String.valueOf(nextSerial++);
			files.put(me + "/" + serial, data);
			if (index == 0) u.headSerial = serial;
			else u.photos.add(serial);
			AfRespAvatarInfo r = new AfRespAvatarInfo();
			r.afid = me;
			r.serial = serial;
			r.host = HOST;
			return r;
		}
	}

	static synchronized void deletePhoto(String me, String serial, int index) {
		User u = need(me);
		if (serial == null) {
			if (index < 1 || index > u.photos.size()) throw new Fail(CODE_NOT_FOUND);
			serial = u.photos.get(index - 1);
		}
		if (!u.photos.remove(serial)) throw new Fail(CODE_NOT_FOUND);
		files.remove(me + "/" + serial);
	}

	/** serial null: the head image. -84 for an unknown user, -83 for a missing picture. */
	static void download(String afid, String serial, String tmpPath, String savePath) {
		byte[] data;
		synchronized (Server.class) {
			User u = user(afid);
			if (u == null) throw new Fail(CODE_NO_USER);
			String s = serial != null ? serial : u.headSerial;
			data = s == null ? null : files.get(afid + "/" + s);
		}
		if (data == null) throw new Fail(CODE_NOT_FOUND);
		write(data, tmpPath);
		if (savePath != null && !savePath.equals(tmpPath)) write(data, savePath);
	}

	/** Serves the server's own files, "http://localhost/<afid>/<serial>"; -83 for anything else. */
	static void downloadUrl(String url, String path) {
		String prefix = "http://" + HOST + "/";
		if (url == null || !url.startsWith(prefix)) throw new Fail(CODE_NOT_FOUND);
		byte[] data;
		synchronized (Server.class) {
			data = files.get(url.substring(prefix.length()));
		}
		if (data == null) throw new Fail(CODE_NOT_FOUND);
		write(data, path);
	}

	// ---------------------------------------------------------------- friends, messages, groups

	static synchronized void sendMsg(String me, String to, long clientTime, String text, byte type) {
		Group g = to == null ? null : groups.get(to);
		ArrayList<User> recipients = new ArrayList<User>();
		int msgType;
		if (g != null) {
			// A message to a group goes to each other member, as a group message; only members send to it.
			boolean in = false;
			for (AfGrpProfileInfo.AfGrpProfileItemInfo mb : g.g.members) {
				if (mb.afid.equals(me)) in = true;
				else if (user(mb.afid) != null) recipients.add(user(mb.afid));
			}
			if (!in) throw new Fail(CODE_REFUSED);
			msgType = AfMessageInfo.MSG_GROUP | (type & 0xff);
		} else {
			User t = user(to);
			if (t == null || to.equals(me)) throw new Fail(CODE_REFUSED);
			recipients.add(t);
			msgType = AfMessageInfo.MSG_PRIVATE | (type == REQ_FRIEND ? MSG_FRIEND_REQ : type & 0xff);
		}
		for (User t : recipients) {
			AfMessageInfo m = new AfMessageInfo();
			m.type = msgType;
			m.msg = text;
			m.client_time = clientTime;
			m.fromAfid = me;
			m.toAfid = to;
			t.inbox.add(m);
		}
	}

	/** The messages waiting for afid; they are handed over once. */
	static synchronized List<AfMessageInfo> takeInbox(String afid) {
		User u = user(afid);
		if (u == null) return new ArrayList<AfMessageInfo>();
		ArrayList<AfMessageInfo> l = new ArrayList<AfMessageInfo>(u.inbox);
		u.inbox.clear();
		return l;
	}

	/** op 1 adds afid (a friendship is mutual once both have added each other), 0 removes it. */
	static synchronized void friendOpr(String me, String afid, byte op) {
		User u = need(me);
		if (user(afid) == null || afid.equals(me)) throw new Fail(CODE_REFUSED);
		if (op == 1) u.added.add(afid);
		else if (op == 0) u.added.remove(afid);
		else throw new Fail(CODE_REFUSED);
	}

	static synchronized List<AfFriendInfo> friendsOf(String me) {
		ArrayList<AfFriendInfo> l = new ArrayList<AfFriendInfo>();
		User u = user(me);
		if (u != null) for (String a : u.added) if (isFriend(me, a)) l.add(friend(user(a), me));
		return l;
	}

	/** A member entry of the group for the user. */
	private static AfGrpProfileInfo.AfGrpProfileItemInfo member(User u, boolean master) {
		AfGrpProfileInfo.AfGrpProfileItemInfo m = new AfGrpProfileInfo.AfGrpProfileItemInfo();
		m.afid = u.p.afId;
		m.name = u.p.name;
		m.head_image_path = headPath(u);
		m.signature = u.p.signature;
		m.age = u.p.age;
		m.sex = u.p.sex;
		m.isMaster = master ? 1 : 0;
		return m;
	}

	/** The group as a client gets it: a copy, so that a client's cache never shares the server's state. */
	private static AfGrpProfileInfo copy(AfGrpProfileInfo g) {
		AfGrpProfileInfo c = new AfGrpProfileInfo();
		c.afid = g.afid;
		c.name = g.name;
		c.sig = g.sig;
		c.admin = g.admin;
		c.status = g.status;
		c.members.addAll(g.members);
		return c;
	}

	/** Creates a group of me (its admin) and the users of members ("afid,afid"); answers the group. */
	static synchronized AfGrpProfileInfo createGroup(String me, String members, String name) {
		User admin = need(me);
		Group g = new Group();
		g.g = new AfGrpProfileInfo();
		g.g.afid = "g" + nextGroup++;
		g.g.name = name;
		g.g.admin = me;
		g.g.members.add(member(admin, true));
		HashSet<String> in = new HashSet<String>();
		in.add(me);
		if (members != null) for (String a : members.split(",")) {
			User u = user(a.trim());
			if (u != null && in.add(u.p.afId)) g.g.members.add(member(u, false));
		}
		groups.put(g.g.afid, g);
		return copy(g.g);
	}

	static synchronized List<AfGrpProfileInfo> groupsOf(String me) {
		ArrayList<AfGrpProfileInfo> l = new ArrayList<AfGrpProfileInfo>();
		for (Group g : groups.values()) {
			for (AfGrpProfileInfo.AfGrpProfileItemInfo m : g.g.members) if (me.equals(m.afid)) l.add(copy(g.g));
		}
		return l;
	}

	/** 43: create (see createGroup); 44: the group; 49: leave; 50: dissolve (admin only). -62 when the group does not exist. */
	static synchronized AfGrpProfileInfo groupOpr(String me, String members, String name, String gid, int flag) {
		if (flag == 43) return createGroup(me, members, name);
		Group g = gid == null ? null : groups.get(gid);
		if (g == null) throw new Fail(CODE_GROUP_GONE);
		if (flag == 44) return copy(g.g);
		if (flag == 49) {
			for (int i = 0; i < g.g.members.size(); i++) if (me.equals(g.g.members.get(i).afid)) g.g.members.remove(i--);
			return null;
		}
		if (flag == 50 && me.equals(g.g.admin)) {
			groups.remove(gid);
			return null;
		}
		throw new Fail(CODE_REFUSED);
	}

	// ---------------------------------------------------------------- search and positions

	private static boolean sexMatches(byte wanted, User u) {
		return (wanted != 0 && wanted != 1) || u.p.sex == wanted;
	}

	private static boolean same(String wanted, String have) {
		return empty(wanted) || (have != null && wanted.trim().equalsIgnoreCase(have.trim()));
	}

	static synchronized AfFriendInfo[] search(String me, AfSearchUserParam p) {
		int minAge = 0, maxAge = Integer.MAX_VALUE;
		if (!empty(p.age_range)) {
			String[] a = p.age_range.split("-");
			try {
				minAge = Integer.parseInt(a[0].trim());
				maxAge = a.length > 1 ? Integer.parseInt(a[1].trim()) : minAge;
			} catch (NumberFormatException e) {
				throw new Fail(CODE_REFUSED);
			}
		}
		ArrayList<AfFriendInfo> all = new ArrayList<AfFriendInfo>();
		for (User u : users.values()) {
			if (u.p.afId.equals(me) || !sexMatches(p.sex, u)) continue;
			if (u.p.age < minAge || u.p.age > maxAge) continue;
			if (!same(p.country, u.p.country) || !same(p.region, u.p.region) || !same(p.city, u.p.city)) continue;
			if (!same(p.hobby, u.p.hobby) || !same(p.profession, u.p.profession)) continue;
			if (p.head_image_path && u.headSerial == null) continue;
			all.add(friend(u, me));
		}
		int limit = p.limit > 0 ? p.limit : 50;
		// A page session belongs to one query: other criteria start from the first page again.
		String query = "search:" + p.sex + "|" + p.age_range + "|" + p.country + "|" + p.region + "|" + p.city + "|" + p.hobby
				+ "|" + p.profession + "|" + p.head_image_path;
		List<AfFriendInfo> l = page(all, cursor(me, query, p.pageid, limit), limit);
		return l.toArray(new AfFriendInfo[l.size()]);
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static AfNearByGpsInfo gpsInfo(User u, String viewer, double dist) {
		AfNearByGpsInfo n = new AfNearByGpsInfo();
		n.afid = u.p.afId;
		n.name = u.p.name;
		n.sex = u.p.sex;
		n.age = u.p.age;
		n.signature = u.p.signature;
		n.head_img_path = headPath(u);
		n.distance = dist;
		n.range = Double.isNaN(dist) ? "" : String.format(Locale.US, "%.2fkm", dist);
		n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(u.posTime));
		User v = user(viewer);
		n.isAddFriend = v != null && v.added.contains(u.p.afId);
		return n;
	}

	/** The users with a position, filtered, nearest first (or latest first without a position to measure from). */
	private static List<AfNearByGpsInfo> around(String me, double lat, double lng, byte sex, boolean headOnly, String region, String city) {
		ArrayList<AfNearByGpsInfo> l = new ArrayList<AfNearByGpsInfo>();
		for (User u : users.values()) {
			if (!u.hasPos || u.p.afId.equals(me) || !sexMatches(sex, u) || (headOnly && u.headSerial == null)) continue;
			if (!same(region, u.p.region) || !same(city, u.p.city)) continue;
			l.add(gpsInfo(u, me, Double.isNaN(lat) ? Double.NaN : km(lat, lng, u.lat, u.lng)));
		}
		final boolean byTime = Double.isNaN(lat);
		Collections.sort(l, new Comparator<AfNearByGpsInfo>() {
			public int compare(AfNearByGpsInfo a, AfNearByGpsInfo b) {
				if (byTime) return b.time.compareTo(a.time);
				return Double.compare(a.distance, b.distance);
			}
		});
		return l;
	}

	/** Records the own position, then answers the users near it. */
	static synchronized AfNearByGpsInfo[] nearBy(String me, AfNearByGpsParam p) {
		User u = need(me);
		u.hasPos = true;
		u.lat = p.lat;
		u.lng = p.lng;
		u.posTime = System.currentTimeMillis();
		int limit = p.limit > 0 ? p.limit : 50;
		List<AfNearByGpsInfo> all = around(me, p.lat, p.lng, p.search_sex, p.head_image_path == 1, null, null);
		// the own row comes first (the app refreshes row 0 from the own profile)
		if (sexMatches(p.search_sex, u) && (p.head_image_path != 1 || u.headSerial != null)) all.add(0, gpsInfo(u, me, 0));
		List<AfNearByGpsInfo> l = page(all, cursor(me, "near" + p.req_type, p.pageid, limit), limit);
		return l.toArray(new AfNearByGpsInfo[l.size()]);
	}

	static synchronized void gpsClean(String me) {
		need(me).hasPos = false;
	}

	/** A posted broadcast: sender, text, tags ("tag,tag"), pictures (as served: "http://localhost/<afid>/<serial>"),
	 * the sender's region and city, and where (none when sent without a position) and when. */
	private static class Broadcast {
		String mid, afid, content, tags, region, city;
		final ArrayList<String> pictures = new ArrayList<String>();
		boolean hasPos;
		double lat, lng;
		long time;
	}

	private static final ArrayList<Broadcast> broadcasts = new ArrayList<Broadcast>(); // oldest first
	static final double BROADCAST_KM = 10; // how far from its position a broadcast is seen

	/** Stores a broadcast of me with the pictures at the local paths, at (lat, lng) (both 0: no position); answers its mid. */
	static String broadcast(String me, String content, String tags, List<String> pictures, double lat, double lng) {
		ArrayList<byte[]> data = new ArrayList<byte[]>();
		try {
			for (String path : pictures) data.add(read(new File(path)));
		} catch (IOException e) {
			throw new Fail(CODE_REFUSED);
		}
		synchronized (Server.class) {
			User u = need(me);
			Broadcast b = new Broadcast();
			b.mid = String.valueOf(broadcasts.size() + 1);
			b.afid = me;
			b.content = content;
			b.tags = tags;
			for (byte[] d : data) {
				String serial = String.valueOf(nextSerial++);
				files.put(me + "/" + serial, d);
				b.pictures.add("http://" + HOST + "/" + me + "/" + serial);
			}
			b.region = u.p.region;
			b.city = u.p.city;
			b.hasPos = lat != 0 || lng != 0;
			b.lat = lat;
			b.lng = lng;
			b.time = System.currentTimeMillis();
			broadcasts.add(b);
			return b.mid;
		}
	}

	/** The broadcasts sent in the region / city (lat NaN), or within BROADCAST_KM of (lat, lng); newest first. */
	private static List<Broadcast> broadcastsNear(String region, String city, double lat, double lng) {
		ArrayList<Broadcast> l = new ArrayList<Broadcast>();
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			Broadcast b = broadcasts.get(i);
			if (Double.isNaN(lat) ? same(region, b.region) && same(city, b.city) : b.hasPos && km(lat, lng, b.lat, b.lng) <= BROADCAST_KM) l.add(b);
		}
		return l;
	}

	/** The broadcasts sent in a region / city (lat NaN), or near a position, newest first: each as its sender, with the
	 * text as status line and the time it was sent. */
	static synchronized AfNearByGpsInfo[] history(String me, String region, String city, double lat, double lng, int start, int limit) {
		need(me);
		ArrayList<AfNearByGpsInfo> all = new ArrayList<AfNearByGpsInfo>();
		for (Broadcast b : broadcastsNear(region, city, lat, lng)) {
			AfNearByGpsInfo n = gpsInfo(user(b.afid), me, Double.isNaN(lat) ? Double.NaN : km(lat, lng, b.lat, b.lng));
			n.signature = b.content;
			n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(b.time));
			all.add(n);
		}
		List<AfNearByGpsInfo> l = page(all, start, limit);
		return l.isEmpty() ? null : l.toArray(new AfNearByGpsInfo[l.size()]);
	}

	/** Broadcast chapters near a position, newest first. */
	static synchronized AfResponseComm chapters(String me, int pageId, double lat, double lng, int start, int limit) {
		broadcastPage(me, "chapters", pageId, start);
		AfResponseComm.AfPeoplesChaptersList list = new AfResponseComm.AfPeoplesChaptersList();
		int pos = start;
		for (Broadcast b : page(broadcastsNear(null, null, lat, lng), start, limit)) {
			AfResponseComm.AfChapterInfo c = new AfResponseComm.AfChapterInfo();
			c.mid = b.mid;
			c.content = b.content;
			c.pos = pos++;
			list.list_chapters.add(c);
		}
		AfResponseComm r = new AfResponseComm();
		r.obj = list;
		return r;
	}

	/** Broadcast pages: the first (start 0) opens pageId; a later page of another pageId has expired (-104). */
	static synchronized void broadcastPage(String me, String kind, int pageId, int start) {
		need(me);
		String k = me + ":" + kind;
		if (start == 0) cursors.put(k, new int[] { pageId, 0 });
		else if (cursors.get(k) == null || cursors.get(k)[0] != pageId) throw new Fail(CODE_PAGE_EXPIRED);
	}

	/** People near a position. */
	static synchronized AfResponseComm peoples(String me, int pageId, double lat, double lng, int start, int limit) {
		broadcastPage(me, "people", pageId, start);
		AfResponseComm.AfPeoplesChaptersList list = new AfResponseComm.AfPeoplesChaptersList();
		List<AfNearByGpsInfo> near = page(around(me, lat, lng, (byte) 2, false, null, null), start, limit);
		int pos = start;
		for (AfNearByGpsInfo n : near) {
			AfResponseComm.AfPeopleInfo pi = new AfResponseComm.AfPeopleInfo();
			pi.afid = n.afid;
			pi.sex = n.sex;
			pi.head_img_path = n.head_img_path;
			pi.pos = pos++;
			list.list_peoples.add(pi);
		}
		AfResponseComm r = new AfResponseComm();
		r.obj = list;
		return r;
	}

	// ---------------------------------------------------------------- gifts and the contest

	/** op 2: the daily flowers; op 1: the flowers for the first head image. -106 when not due. */
	static synchronized AfDatingInfo giveGifts(String me, byte op) {
		User u = need(me);
		long today = System.currentTimeMillis() / (24L * 3600 * 1000);
		int amount;
		if (op == 2) {
			if (u.dailyGiftDay == today) throw new Fail(CODE_GIFT);
			u.dailyGiftDay = today;
			amount = DAILY_FLOWERS;
		} else if (op == 1) {
			if (u.headGiftGiven || u.headSerial == null) throw new Fail(CODE_GIFT);
			u.headGiftGiven = true;
			amount = HEAD_FLOWERS;
		} else if (op == 0) {
			if (u.phoneGiftGiven || empty(u.p.dating.dating_phone)) throw new Fail(CODE_GIFT);
			u.phoneGiftGiven = true;
			amount = PHONE_FLOWERS;
		} else throw new Fail(CODE_REFUSED);
		u.p.dating.gift_flower += amount;
		u.p.dating.charm_level = u.p.dating.gift_flower; // one charm point a flower
		AfDatingInfo d = u.p.dating.copy();
		d.dating_phone_flower = amount; // the amount given
		return d;
	}

	/** Region search (36): the users that match, the own profile first on the first page when it matches. */
	static synchronized AfFriendInfo[] lookAround(String me, AfSearchUserParam p) {
		User u = need(me);
		int[] c = cursors.get(me + ":search");
		boolean first = c == null || c[0] != p.pageid || p.pageid == 0;
		AfFriendInfo[] others = search(me, p);
		if (!first || !sexMatches(p.sex, u) || (p.head_image_path && u.headSerial == null)
				|| !same(p.country, u.p.country) || !same(p.region, u.p.region) || !same(p.city, u.p.city)) return others;
		AfFriendInfo[] r = new AfFriendInfo[others.length + 1];
		r[0] = friend(u, me);
		System.arraycopy(others, 0, r, 1, others.length);
		return r;
	}

	/** Stars: the users with flowers, most first; the first nine are the top stars once there are nine. */
	static synchronized AfStarInfo stars(String me) {
		User self = need(me);
		ArrayList<User> l = new ArrayList<User>();
		for (User u : users.values()) if (u.p.dating.gift_flower > 0) l.add(u);
		Collections.sort(l, new Comparator<User>() {
			public int compare(User a, User b) {
				return b.p.dating.gift_flower - a.p.dating.gift_flower;
			}
		});
		AfStarInfo s = new AfStarInfo();
		s.charm_level = self.p.dating.charm_level;
		for (int i = 0; i < l.size(); i++) {
			boolean top = l.size() >= TOP_STARS && i < TOP_STARS;
			(top ? s.top_star : s.normal_star).add(pub(l.get(i), me));
		}
		return s;
	}

	private static List<User> contestants() {
		ArrayList<User> l = new ArrayList<User>();
		for (User u : users.values()) if (u.missJoined != 0) l.add(u);
		Collections.sort(l, new Comparator<User>() {
			public int compare(User a, User b) {
				if (a.p.dating.charm_level != b.p.dating.charm_level) return b.p.dating.charm_level - a.p.dating.charm_level;
				return a.missJoined < b.missJoined ? -1 : a.missJoined > b.missJoined ? 1 : 0;
			}
		});
		return l;
	}

	static final int CODE_CONTEST_ENDED = -174;
	static final int MISS_RECOMMEND_SLOTS = 20;

	/** The contest's end (ms since 1970), a setting: system property palmchat.missNigeriaEnd; by default it never ends. */
	private static void contestRunning() {
		if (System.currentTimeMillis() >= Long.getLong("palmchat.missNigeriaEnd", Long.MAX_VALUE)) throw new Fail(CODE_CONTEST_ENDED);
	}

	/** join (121): joins the contest, with a completed profile; else (122, the first visit): only the greeting {title, text}. */
	static synchronized String[] missJoin(String me, boolean join) {
		User u = need(me);
		contestRunning();
		String name = u.p.name == null ? u.p.afId : u.p.name;
		if (!join) return new String[] { "Miss Nigeria", "Welcome to the contest, " + name + ". " + contestants().size() + " contestants so far." };
		if (u.missJoined == 0) u.missJoined = System.currentTimeMillis();
		int rank = contestants().indexOf(u) + 1;
		return new String[] { "Miss Nigeria", "Welcome to the contest, " + name + ". You are number " + rank + "." };
	}

	static synchronized AfMissNigeriaHomeInfo missHome(String me) {
		User u = need(me);
		contestRunning();
		List<User> all = contestants();
		AfMissNigeriaHomeInfo h = new AfMissNigeriaHomeInfo();
		// The home page's 20 recommended slots: one per contestant, the slots beyond them empty.
		for (int i = 0; i < MISS_RECOMMEND_SLOTS; i++) h.recommend.add(i < all.size() ? pub(all.get(i), me) : new AfProfileInfo());
		h.title = "Miss Nigeria";
		h.tips = all.size() + " contestants";
		h.hasEntry = u.missJoined != 0;
		h.rank = all.indexOf(u) + 1;
		h.charm_level = u.p.dating.charm_level;
		return h;
	}

	/** Pages of 20 from pageId 1. */
	static synchronized AfProfileInfo[] missRank(String me, int pageId) {
		need(me);
		contestRunning();
		List<User> l = page(contestants(), (Math.max(pageId, 1) - 1) * 20, 20);
		AfProfileInfo[] r = new AfProfileInfo[l.size()];
		for (int i = 0; i < r.length; i++) r[i] = pub(l.get(i), me);
		return r;
	}

	/** The display name of a user (for the prediction game's rankings). */
	static synchronized String nameOf(String afid) {
		User u = user(afid);
		return u == null ? null : u.p.name;
	}
}
