/*
 * Holds one account's login fields as AccountDB stores them, and converts them to and from
 * AfLoginInfo. Each converter returns null for null input and copies the same thirteen fields one
 * by one, leaving _id, sound and vibrate out.
 */
package com.telnovel.palmchatforpad.util.accountcenter.db;

import android.util.Log;

import com.core.AfLoginInfo;

public class AccountInfo {
	
	/** 登录信息未处理过 **/
	public static final int TELNOVEL_LOGIN_INFO_NORMAL = 0;
	/** 登录信息已处理过 **/
	public static final int TELNOVEL_LOGIN_INFO_LOGINED = 1;
	
	/**
	 * 逻辑id，无实际意义，比如数据库主键id 
	 */
	public int _id;
	

	/**
	 * palmid
	 */	
	public String afid;

	/**
	 * 密码
	 */
	public String password;
	

	/**
	 * 登陆方式
	 */
	public int type;

	/**
	 *用户状态
	 */
	public int status = 1;
	
	/**
	 * fdsn
	 */
	public String fdsn;
	
	/**
	 * gpsn
	 */
	public int gpsn;
	
	/**
	 * pbsn
	 */
	public String pbsn;
	
	/**
	 *第三方用户信息
	 */
	public String third_account;
	
	/**
	 * email
	 */
	public String email;

	/**
	 * phone
	 */
	public String phone;
	/**
	 * Stored by AccountDB in text columns of the same names and copied by both converters.
	 */
	public String cc;
	public String mcc;
	
	
	/**
	 * Carried only through the AfLoginInfo conversions; AccountDB has no column for it, so a
	 * record read from the table has 0 here.
	 */
	public long update_time;
	
	/**
	 * Neither converter nor AccountDB copies these two flags, so they keep whatever a caller sets.
	 */
	public boolean sound;
	public boolean vibrate;


	/**
	 * The copy is field by field, so the string fields of the result refer to the same objects as
	 * the source.
	 */
	public static AfLoginInfo accountInfoToAfLoginInfo(AccountInfo accountinfo) {
		if (accountinfo==null) {
			return null;
		}
		
		AfLoginInfo aflogininfo = new AfLoginInfo();		
		aflogininfo.afid = accountinfo.afid;
		aflogininfo.password = accountinfo.password;
		aflogininfo.phone = accountinfo.phone;
		aflogininfo.email = accountinfo.email;
		aflogininfo.cc = accountinfo.cc;
		aflogininfo.update_time = accountinfo.update_time;
		aflogininfo.gpsn = accountinfo.gpsn;
		aflogininfo.fdsn = accountinfo.fdsn;
		aflogininfo.pbsn = accountinfo.pbsn;
		aflogininfo.status = accountinfo.status;
		aflogininfo.mcc = accountinfo.mcc;
		aflogininfo.type = accountinfo.type;
		aflogininfo.third_account = accountinfo.third_account;
		
		return aflogininfo;
	}


	/**
	 * The new object starts with status 1, but the copy below replaces it with the source status,
	 * and _id stays 0.
	 */
	public static AccountInfo afLogininfoToAccountInfo(AfLoginInfo afLoginInfo) {
		if (afLoginInfo==null) {
			return null;
		}
		
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.afid = afLoginInfo.afid;
		accountInfo.password = afLoginInfo.password;
		accountInfo.phone = afLoginInfo.phone;
		accountInfo.email = afLoginInfo.email;
		accountInfo.cc = afLoginInfo.cc;
		accountInfo.update_time = afLoginInfo.update_time;
		accountInfo.gpsn = afLoginInfo.gpsn;
		accountInfo.fdsn = afLoginInfo.fdsn;
		accountInfo.pbsn = afLoginInfo.pbsn;
		accountInfo.status = afLoginInfo.status;
		accountInfo.mcc = afLoginInfo.mcc;
		accountInfo.type = afLoginInfo.type;
		accountInfo.third_account = afLoginInfo.third_account;
		// Logs the id and login type on every conversion.
		Log.e("AccountInfo", "afid=" + accountInfo.afid + ",type="+accountInfo.type);
		return accountInfo;
	}	
}
