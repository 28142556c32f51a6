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
import com.telnovel.palmchatforpad.ui.customview.Action;
import com.telnovel.palmchatforpad.ui.customview.MenuData;
import com.telnovel.palmchatforpad.ui.customview.MenuDialog;
import com.telnovel.palmchatforpad.ui.customview.SwitchSpeakerOrHandsetAction;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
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

	public static final int LISTEN_MODE_SPEAKER = 0;
	public static final int LISTEN_MODE_HANDSET = 1;

	private static final int MSG_GROUP = 0x100;

	private int mListenMode = LISTEN_MODE_SPEAKER;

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
			showMenu();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showMenu() {
		MenuDialog dialog = new MenuDialog(this);
		Action[] actions = new Action[] { new SwitchSpeakerOrHandsetAction(this, dialog, LISTEN_MODE_SPEAKER),
				new SwitchSpeakerOrHandsetAction(this, dialog, LISTEN_MODE_HANDSET) };
		String[] texts = new String[] { getString(R.string.screens_speaker), getString(R.string.screens_handset) };
		int[] icons = new int[] { R.drawable.chatting_menu_speaker, R.drawable.chatting_menu_handset };
		dialog.setNumColumns(2);
		dialog.setData(new MenuData(actions, texts, icons));
		dialog.show();
	}

	/**
	 * 0 plays voice through the speaker, 1 through the earpiece (handset).
	 */
	public void switchListenMode(int mode) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mListenMode = mode;
		if (mode == LISTEN_MODE_HANDSET) {
			am.setSpeakerphoneOn(false);
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			ToastManager.getInstance().show(this, R.string.screens_listen_handset);
		} else {
			am.setSpeakerphoneOn(true);
			am.setMode(AudioManager.MODE_NORMAL);
			ToastManager.getInstance().show(this, R.string.screens_listen_speaker);
		}
	}

	@Override
	protected void onDestroy() {
		if (mListenMode == LISTEN_MODE_HANDSET) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		}
		super.onDestroy();
	}
}
