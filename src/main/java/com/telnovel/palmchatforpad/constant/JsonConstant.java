package com.telnovel.palmchatforpad.constant;

/**
 * Keys of intent extras and bundles passed between screens, and one preference key.
 * KEY_COUNTRY and KEY_CITY are also read under the literals "country" and "city".
 */
public final class JsonConstant {

	public static final String KEY_ACTION = "key_action";
	public static final String KEY_AFID = "key_afid";
	public static final String KEY_PROFILE = "key_profile";
	public static final String KEY_FLAG = "key_flag";
	public static final String KEY_FROM = "key_from";
	public static final String KEY_PHONE = "key_phone";
	public static final String KEY_COUNTRY_CODE = "key_country_code";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_CITY = "city";
	/** The region list goes out and comes back under the same key. */
	public static final String KEY_REGION = "key_region_list";
	public static final String KEY_PASSWD = "key_passwd";
	public static final String KEY_PASS = "key_pass";
	public static final String KEY_WITH_EMAIL = "key_with_email";
	public static final String KEY_SHOW_GUIDE = "key_show_guide";
	public static final String KEY_NO_PASSWORD = "key_no_password";
	public static final String KEY_EMAIL = "key_email";
	public static final String KEY_UUID = "key_uuid";
	public static final String KEY_FROM_UUID = "key_from_uuid";
	public static final String KEY_FROM_NAME = "key_from_name";
	public static final String KEY_FROM_XX_PROFILE = "key_from_xx_profile";
	public static final String KEY_HEAD = "key_head";
	public static final String KEY_NAME = "key_name";
	public static final String KEY_STATUS = "key_status";
	public static final String KEY_USER_MSISDN = "key_user_msisdn";
	public static final String KEY_PREDICT_ADDRESS = "key_predict_address";

	private JsonConstant() {
	}
}
