package com.telnovel.palmchatforpad.ui.activity.groupchat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfGrpProfileInfo;
import com.core.AfMessageInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;

/**
 * Group chat "room_id": its members and the messages the core holds for it. The core offers no
 * request that sends to a group, so the screen only reads. The menu switches voice playback
 * between speaker and handset.
 */
public class GroupChatActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_GROUP = 0x100;

	private int mListenMode = Chatting.LISTEN_MODE_SPEAKER;

	@Override
	public void findViews() {
		setContentView(R.layout.group_chat_activity);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.group_chat_menu_button).setOnClickListener(this);
	}

	@Override
	public void init() {
		Intent it = getIntent();
		String roomId = it.getStringExtra("room_id");
		String roomName = it.getStringExtra("room_name");
		AfGrpProfileInfo group = roomId == null ? null : CacheManager.getInstance().searchGrpProfileInfo(roomId);
		if (StringUtil.isNullOrEmpty(roomName)) {
			roomName = group != null && !StringUtil.isNullOrEmpty(group.name) ? group.name : roomId;
		}
		((TextView) findViewById(R.id.title_text)).setText(roomName);
		if (it.getIntExtra(JsonConstant.KEY_STATUS, 0) == 1) {
			findViewById(R.id.group_chat_status).setVisibility(View.VISIBLE);
		}

		if (group != null) {
			StringBuilder members = new StringBuilder(getString(R.string.screens_members)).append(": ");
			for (int i = 0; i < group.members.size(); i++) {
				AfGrpProfileInfo.AfGrpProfileItemInfo m = group.members.get(i);
				if (i > 0) {
					members.append(", ");
				}
				members.append(StringUtil.isNullOrEmpty(m.name) ? m.afid : m.name);
			}
			((TextView) findViewById(R.id.group_chat_members)).setText(members);
		}

		ArrayList<String> rows = new ArrayList<String>();
		AfMessageInfo[] msgs = roomId == null ? null : mAfCorePalmchat.AfDbRecentMsgGetRecord(MSG_GROUP, roomId, 0, Integer.MAX_VALUE);
		if (msgs != null) {
			// The core returns the newest first; the list shows the oldest on top.
			for (int i = msgs.length - 1; i >= 0; i--) {
				rows.add(nameOf(group, msgs[i].fromAfid) + ": " + (msgs[i].msg == null ? "" : msgs[i].msg));
			}
			mAfCorePalmchat.AfRecentMsgSetUnread(roomId, 0);
		}
		((ListView) findViewById(R.id.screens_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.screens_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private String nameOf(AfGrpProfileInfo group, String afid) {
		if (afid == null || afid.equals(CacheManager.getInstance().getMyProfile().afId)) {
			return getString(R.string.screens_me);
		}
		if (group != null) {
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
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.group_chat_menu_button:
			Chatting.showListenMenu(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Chatting.showListenMenu(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void switchListenMode(int mode) {
		mListenMode = mode;
		Chatting.setListenMode(this, mode);
	}

	@Override
	protected void onDestroy() {
		if (mListenMode == Chatting.LISTEN_MODE_HANDSET) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		}
		super.onDestroy();
	}
}
