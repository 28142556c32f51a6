/*
 * Opens one group's chat on top of Chatting. init reads the "room_id" and "room_name" extras,
 * looks the group up in CacheManager and fills the title, an optional status marker and a
 * comma-joined member line. It then sets the inherited mMsgType, mAfid and list empty view before
 * calling showMessages. The looked-up group stays in mGroup so senderName can turn sender afids
 * into member names. extras builds the Bundle that init reads back, and init uses views that only
 * exist once findViews has set the layout.
 */
package com.telnovel.palmchatforpad.ui.activity.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfGrpProfileInfo;
import com.core.cache.CacheManager;

/**
 * Group chat "room_id": its members, and the chat of Chatting addressed to the group: the
 * messages the core holds for it, a box that sends to the group and the messages it receives.
 * The menu switches voice playback between speaker and handset.
 */
public class GroupChatActivity extends Chatting {

	/**
	 * Stored into the inherited mMsgType by init to mark this chat as a group chat.
	 */
	private static final int MSG_GROUP = 0x100;

	/**
	 * Null when the intent has no room id or the cache has no such group; names then fall back to
	 * raw afids.
	 */
	private AfGrpProfileInfo mGroup;

	@Override
	public void findViews() {
		setContentView(R.layout.group_chat_activity);
		findViewById(R.id.group_chat_menu_button).setOnClickListener(this);
		findChatViews();
	}

	@Override
	public void init() {
		Intent it = getIntent();
		String roomId = it.getStringExtra("room_id");
		String roomName = it.getStringExtra("room_name");
		// Without a room id no lookup is made, so the member line stays as laid out.
		AfGrpProfileInfo group = roomId == null ? null : CacheManager.getInstance().searchGrpProfileInfo(roomId);
		if (StringUtil.isNullOrEmpty(roomName)) {
			// The title falls back from the extra to the cached group name, then to the room id.
			roomName = group != null && !StringUtil.isNullOrEmpty(group.name) ? group.name : roomId;
		}
		((TextView) findViewById(R.id.title_text)).setText(roomName);
		// Only a status extra of 1 shows the marker; a missing extra reads as 0.
		if (it.getIntExtra(JsonConstant.KEY_STATUS, 0) == 1) {
			findViewById(R.id.group_chat_status).setVisibility(View.VISIBLE);
		}

		if (group != null) {
			StringBuilder members = new StringBuilder(getString(R.string.screens_members)).append(": ");
			for (int i = 0; i < group.members.size(); i++) {
				AfGrpProfileInfo.AfGrpProfileItemInfo m = group.members.get(i);
				// Members "Ann" and an unnamed "b1" give "<members label>: Ann, b1".
				if (i > 0) {
					members.append(", ");
				}
				members.append(StringUtil.isNullOrEmpty(m.name) ? m.afid : m.name);
			}
			((TextView) findViewById(R.id.group_chat_members)).setText(members);
		}

		mGroup = group;
		mMsgType = MSG_GROUP;
		// The room id becomes the inherited chat address, so Chatting loads and sends for the
		// group.
		mAfid = roomId;
		// Set before showMessages so an empty history shows the empty view at once.
		mListView.setEmptyView(findViewById(R.id.screens_empty));
		showMessages();
	}

	/** The extras that open the chat of group g. */
	public static Bundle extras(AfGrpProfileInfo g) {
		Bundle bundle = new Bundle();
		// Uses the same keys init reads, so a group with status 1 opens with the marker shown.
		bundle.putInt(JsonConstant.KEY_STATUS, g.status);
		bundle.putString("room_id", g.afid);
		bundle.putString("room_name", g.name);
		return bundle;
	}

	@Override
	protected String senderName(String afid) {
		return nameOf(mGroup, afid);
	}

	private String nameOf(AfGrpProfileInfo group, String afid) {
		// A null sender or the cached own afid shows as "me".
		if (afid == null || afid.equals(CacheManager.getInstance().getMyProfile().afId)) {
			return getString(R.string.screens_me);
		}
		if (group != null) {
			// The first member with this afid and a non-empty name wins; an unnamed match keeps
			// scanning and may end at the raw afid.
			for (AfGrpProfileInfo.AfGrpProfileItemInfo m : group.members) {
				if (afid.equals(m.afid) && !StringUtil.isNullOrEmpty(m.name)) {
					return m.name;
				}
			}
		}
		return afid;
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is handled here; every other click goes to Chatting.
		if (v.getId() == R.id.group_chat_menu_button) {
			Chatting.showListenMenu(this);
		} else {
			super.onClick(v);
		}
	}
}
