/*
 * Registers one Android account with a fixed name and type, built from the cached profile and the
 * stored login type, and then finishes. The profile's fields are copied into an AfLoginInfo and
 * then stored as string user data on the account. On success, the account name and type are handed
 * back to the AccountManager caller. Any exception is only logged, and the activity still
 * finishes.
 */
package com.telnovel.palmchatforpad.util.accountcenter;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.core.AfLoginInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

public class SleepyAccountAuthenticatorActivity extends AccountAuthenticatorActivity {

	// 帐户名称
	public final static String ACCOUNT_NAME_PALM = "Palm";
	// 帐户密码
	public final static String ACCOUNT_PASSWORD = "36881180";// 密码
	// 帐户类型
	public final static String ACCOUNT_TYPE = "com.telnovel.AccountType";

	// 帐户信息
	public static String KEY_PALM_ID = "PalmID";
	public static String KEY_PALM_PASSWORD = "Password";
	public static String KEY_LOGIN_TYPE = "type";
	public static String KEY_STATUS = "status";
	public static String KEY_FDSN = "fdsn";
	public static String KEY_GPSN = "gpsn";
	public static String KEY_PBSN = "pbsn";
	public static String KEY_THIRD_ACCOUNT ="thirdAccount";//第三方登录帐号，第三方登录时为第三方登录帐号id值
	public static String KEY_EMAIL = "email";
	public static String KEY_PHONE = "phone";
	public static String KEY_CC = "cc";
	public static String KEY_MCC = "mcc";

	public static String KEY_PALM_ISLOGOUT = "IsLogout";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			// 创建帐户
			Account account = new Account(ACCOUNT_NAME_PALM, ACCOUNT_TYPE);
			// 添加帐户信息
			Bundle userdata = new Bundle();

			// ======================获取登录帐号或注册帐号信息======================
			AfLoginInfo login = new AfLoginInfo();
			AfProfileInfo myProfile = CacheManager.getInstance().getMyProfile();
			byte b_login_type = SharePreferenceUtils.getInstance(this).getLoginType();
			// The block is entered when the stored type is 3 or 5, or when the profile has any
			// positive login_type. If getMyProfile returns null, the exception is caught below.
			if (b_login_type == 5 || b_login_type == 3|| myProfile.login_type>0) {
				myProfile.password = "111111";

				// A stored 3 or 5 takes precedence. Otherwise, a profile login_type of 3 or 5
				// replaces it; for example, stored 1 with profile 5 becomes 5. Other positive
				// values leave the stored type as it is.
				if (b_login_type != 5 && b_login_type != 3) {
					if (3==myProfile.login_type) {
						b_login_type = 3;
					} else if (5==myProfile.login_type) {
						b_login_type = 5;
					}

				}
				if (TextUtils.isEmpty(myProfile.third_account)) {
					// An empty third_account is looked up in the local login database with 2 and
					// the afId. A null record leaves it empty.
					AfLoginInfo tmp = PalmchatApp.getApplication().mAfCorePalmchat.AfDbLoginGet(2, myProfile.afId);
					if (tmp != null) {
						myProfile.third_account = tmp.third_account;
					}
				}

				// For type 3 only, a still-empty third_account falls back to the device IMEI.
				if (b_login_type ==3 && TextUtils.isEmpty(myProfile.third_account)) {
					myProfile.third_account = PalmchatApp.getOsInfo().getImei();
				}
				PalmchatLogUtils.println("getFriendList myProfile.third_account " + myProfile.third_account);
				login.third_account = myProfile.third_account;
			}

			// These fields are copied on every path, but third_account is assigned only inside the
			// branch above.
			login.afid = myProfile.afId;
			login.password = myProfile.password;
			login.cc = PalmchatApp.getOsInfo().getCountryCode();

			login.email = myProfile.email;
			login.fdsn = myProfile.fdsn;
			login.gpsn = myProfile.gpsn;
			login.phone = myProfile.phone;
			login.pbsn = myProfile.pbsn;
			login.mcc = PalmchatApp.getOsInfo().getAfid_mcc();
			// The login type is derived from b_login_type after any adjustment above.
			login.type = CommonUtils.getLoginType(b_login_type);
			login.status = 1;
		

			// ======================保存登录帐号或注册帐号信息起来======================
			userdata.putString(KEY_PALM_ID, login.afid);
			userdata.putString(KEY_PALM_PASSWORD, login.password);
			userdata.putString(KEY_LOGIN_TYPE, String.valueOf(login.type));
			userdata.putString(KEY_EMAIL, login.email);
			userdata.putString(KEY_PHONE, login.phone);
			userdata.putString(KEY_FDSN, login.fdsn);
			userdata.putString(KEY_GPSN, String.valueOf(login.gpsn));
			userdata.putString(KEY_PBSN, login.pbsn);
			userdata.putString(KEY_THIRD_ACCOUNT, login.third_account);
			userdata.putString(KEY_CC, login.cc);
			userdata.putString(KEY_MCC, login.mcc);

			userdata.putString(KEY_STATUS, String.valueOf(login.status));
			

			// ======================创建帐户======================
			AccountManager am = AccountManager.get(this);
			// 向AccountManager添加一个帐户
			boolean isCreate = am.addAccountExplicitly(account, ACCOUNT_PASSWORD, userdata);

			if (isCreate) {// 创建账号成功

				Bundle result = new Bundle();

				result.putString(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT_NAME_PALM);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
				// The auth-token entry carries the account type string rather than an issued
				// token.
				result.putString(AccountManager.KEY_AUTHTOKEN, ACCOUNT_TYPE);

				this.setAccountAuthenticatorResult(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			PalmchatLogUtils.i("WXL", e.toString());
		}

		// The activity finishes on every path, which delivers the result set above, or a
		// cancellation if none was set, to the AccountManager caller.
		this.finish();
	}
}
