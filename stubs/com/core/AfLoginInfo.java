// Stand-in for the maker's native core library (com.core): stored login credentials of an account.
package com.core;

public class AfLoginInfo implements java.io.Serializable {
	public String afid;
	public String password;
	public String phone;
	public String email;
	public String cc;
	public long update_time;
	public int gpsn;
	public String fdsn;
	public String pbsn;
	public int status; // 0 = logged out, 1 = logged in
	public int type;
	public String third_account;
	public String mcc;

	AfLoginInfo copy() {
		AfLoginInfo l = new AfLoginInfo();
		l.afid = afid; l.password = password; l.phone = phone; l.email = email; l.cc = cc; l.update_time = update_time;
		l.gpsn = gpsn; l.fdsn = fdsn; l.pbsn = pbsn; l.status = status; l.type = type; l.third_account = third_account; l.mcc = mcc;
		return l;
	}
}
