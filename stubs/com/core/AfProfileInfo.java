// Stand-in for the maker's native core library (com.core): a user's full profile (the own one is kept by CacheManager).
package com.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AfProfileInfo extends AfFriendInfo implements java.io.Serializable {
	public String email;
	public String password;
	public String phone;
	public String phone_cc;
	public String country;
	public String city;
	public String birth; // server form yyyy-MM-dd; the screens also write dd-MM-yyyy
	public String hobby;
	public String profession;
	public String religion;
	public String school;
	public String third_account;
	public String fdsn;
	public int gpsn;
	public String pbsn;
	public String lat;
	public String lng;
	public String attr1; // photo-wall serials, comma separated
	public String attr2;
	public String local_img_path;
	public int level;
	public byte login_type;
	public boolean is_bind_email;
	public boolean is_bind_phone;
	public boolean has_new_public;
	public boolean isChange;
	public AfDatingInfo dating = new AfDatingInfo();
	private ArrayList<String> serials;

	public AfProfileInfo deepClone() {
		AfProfileInfo p = new AfProfileInfo();
		copyTo(p);
		p.email = email; p.password = password; p.phone = phone; p.phone_cc = phone_cc; p.country = country; p.city = city;
		p.birth = birth; p.hobby = hobby; p.profession = profession; p.religion = religion; p.school = school;
		p.third_account = third_account; p.fdsn = fdsn; p.gpsn = gpsn; p.pbsn = pbsn; p.lat = lat; p.lng = lng;
		p.attr1 = attr1; p.attr2 = attr2; p.local_img_path = local_img_path; p.level = level; p.login_type = login_type;
		p.is_bind_email = is_bind_email; p.is_bind_phone = is_bind_phone; p.has_new_public = has_new_public; p.isChange = isChange;
		p.dating = dating == null ? new AfDatingInfo() : dating.copy();
		if (serials != null) p.serials = new ArrayList<String>(serials);
		return p;
	}

	/** The afid as shown to the user. */
	public String showAfid() {
		return afId == null ? "" : afId.replace("a", "");
	}

	/** The photo-wall serials (the same list each time; write it back with serialToAttr1()). */
	public List<String> getSerials() {
		if (serials == null) {
			serials = new ArrayList<String>();
			if (attr1 != null) for (String s : attr1.split(",")) if (s.length() > 0) serials.add(s);
		}
		return serials;
	}

	public void serialToAttr1() {
		StringBuilder b = new StringBuilder();
		for (String s : getSerials()) b.append(b.length() > 0 ? "," : "").append(s);
		attr1 = b.toString();
	}

	/** {year, month (1-12), day} of birth, or null. Reads yyyy-MM-dd and dd-MM-yyyy. */
	static int[] ymd(String birth) {
		if (birth == null) return null;
		String[] p = birth.trim().split("-");
		if (p.length != 3) return null;
		try {
			int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
			return p[0].length() == 4 ? new int[] { a, b, c } : new int[] { c, b, a };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private int birthPart(int i, int def) {
		int[] d = ymd(birth);
		return d == null ? def : d[i];
	}

	public int getYear() { return birthPart(0, 1990); }
	public int getMonth() { return birthPart(1, 1); }
	public int getDay() { return birthPart(2, 1); }

	/** Birth as shown: dd-MM-yyyy. */
	public String getBirthNew(Context c) {
		int[] d = ymd(birth);
		return d == null ? "" : String.format(java.util.Locale.US, "%02d-%02d-%04d", d[2], d[1], d[0]);
	}

	/** Birth as sent to the server: yyyy-MM-dd. */
	public String getUploadBirth(Context c) {
		int[] d = ymd(birth);
		return d == null ? birth : String.format(java.util.Locale.US, "%04d-%02d-%02d", d[0], d[1], d[2]);
	}

	public String getShowHobby(Context c) { return hobby == null ? "" : hobby; }
	public String getShowProfession(Context c) { return profession == null ? "" : profession; }
	public String getShowReligion(Context c) { return religion == null ? "" : religion; }
}
