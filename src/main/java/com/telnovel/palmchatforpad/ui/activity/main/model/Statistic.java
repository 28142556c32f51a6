/*
 * Process-wide usage counters grouped by chat, login, finding friends and other actions; each is a
 * public static int starting at zero, and nothing in this class changes them, so callers increment
 * and read them directly.
 */
package com.telnovel.palmchatforpad.ui.activity.main.model;

public class Statistic {
	// chat
	public static int chat_emojj = 0;
	public static int chat_image = 0;
	public static int chat_voice = 0;
	public static int chat_text = 0;
	/**
	 * Message counts are split by sender kind and direction, apart from the chat_ media-type
	 * tallies above.
	 */
	public static int friend_send_msg = 0;
	public static int stranger_send_msg = 0;
	public static int friend_receiver_msg = 0;
	public static int stranger_receiver_msg = 0;

	// login
	public static int afid_login = 0;
	public static int email_number_login = 0;
	public static int phone_number_login = 0;
	public static int imei_login = 0;
	public static int reset_pass = 0;

	// found friend
	public static int shake = 0;
	public static int look_around = 0;
	public static int people_may_know = 0;
	public static int people_may_know_commom_friends = 0;
	public static int people_may_know_add = 0;
	public static int people_may_know_profile = 0;
	public static int invite_friends = 0;

	// other
	public static int edit_head = 0;
	public static int watch_big_photo = 0;
	public static int sms_fail = 0;
	public static int update = 0;

}
