/*
 * Background thread that, once started, picks a parser by type and posts the result to the given
 * Handler. Only type 55 is handled: it sends an empty AfFriendInfo list as the obj of a what-55
 * message, and any other type posts nothing.
 */
package com.telnovel.palmchatforpad.ui.activity.people;

import android.content.Context;
import android.os.Handler;

import com.core.AfFriendInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParseResponseData extends Thread {
	private int type;
	private JSONObject data;
	private Handler handler;

	private Context context;

	public ParseResponseData(Context context,JSONObject data, int type, Handler handler) {
		this.context =context;
		this.data = data;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run() {
		switch (type) {
		case 55: // common friends
			parseMutualFriendsData();
			break;
		default:
			break;
		}
	}

	/**
	 * Mutual Friends: posts an empty list to the handler.
	 */
	private void parseMutualFriendsData() {
		List<AfFriendInfo> list = new ArrayList<AfFriendInfo>();
		handler.obtainMessage(55, list).sendToTarget();
	}
}
