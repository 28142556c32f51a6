/*
 * Drives a chat screen from intent extras to sent messages. findViews sets the layout and
 * listeners, and findChatViews looks up the list and input that init and send later use; init
 * picks a title and calls showMessages, which fills the list and registers the message receiver.
 * send hands a text message to the core with the message itself as user data, and AfOnResult gets
 * it back to store, broadcast and show it. mAfid and mMsgType are shared by loading, receiving and
 * sending, which lets a subclass reuse all three for another kind of chat.
 */
package com.telnovel.palmchatforpad.ui.activity.chats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.customview.Action;
import com.telnovel.palmchatforpad.ui.customview.MenuData;
import com.telnovel.palmchatforpad.ui.customview.MenuDialog;
import com.telnovel.palmchatforpad.ui.customview.SwitchSpeakerOrHandsetAction;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfFriendInfo;
import com.core.AfMessageInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;

/**
 * One-to-one chat: the messages the core holds for the friend in KEY_FROM_UUID, and a box that
 * sends a text message to it; messages the core receives for the chat meanwhile are shown and read.
 * The menu switches voice playback between speaker and handset. GroupChatActivity is this screen
 * for a group.
 */
public class Chatting extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	/**
	 * The values the menu's actions carry into switchListenMode and setListenMode.
	 */
	public static final int LISTEN_MODE_SPEAKER = 0;
	public static final int LISTEN_MODE_HANDSET = 1;

	private static final int MSG_PRIVATE = 0x200;
	private static final int STATUS_SENT = 256;

	/** The chat's messages: private here, group (0x100) in GroupChatActivity. */
	protected int mMsgType = MSG_PRIVATE;
	/** The peer, or the group. */
	protected String mAfid;
	private String mName;
	protected ListView mListView;
	private EditText mInput;
	private ArrayAdapter<String> mAdapter;
	/**
	 * The last mode picked, read by onDestroy.
	 */
	private int mListenMode = LISTEN_MODE_SPEAKER;

	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AfMessageInfo msg = (AfMessageInfo) intent.getSerializableExtra("af_message");
			// A message is taken only if its type shares a bit with this chat's type and its key
			// is the peer: with the private 0x200, a group message of 0x100 gives 0x100 & 0x200 =
			// 0 and is dropped.
			if (msg != null && mAfid != null && (msg.type & mMsgType) != 0 && mAfid.equals(msg.getKey())) {
				addRow(msg);
				// A message shown here counts as read, so the chat's unread count goes back to
				// zero.
				mAfCorePalmchat.AfRecentMsgSetUnread(mAfid, 0);
			}
		}
	};

	@Override
	public void findViews() {
		setContentView(R.layout.chatting);
		findViewById(R.id.chatting_menu_button).setOnClickListener(this);
		findChatViews();
	}

	/** The views every chat screen has: back, the message list, the input and its send button. */
	protected void findChatViews() {
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.chatting_send).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.screens_list);
		mInput = (EditText) findViewById(R.id.chatting_input);
	}

	@Override
	public void init() {
		Intent it = getIntent();
		mAfid = it.getStringExtra(JsonConstant.KEY_FROM_UUID);
		AfFriendInfo friend = (AfFriendInfo) it.getSerializableExtra("friend");
		String alias = it.getStringExtra("from_alias");
		mName = !StringUtil.isNullOrEmpty(alias) ? alias : it.getStringExtra(JsonConstant.KEY_FROM_NAME);
		// Title order: alias extra, then name extra, then the friend object's name, then the afid,
		// then an empty string; e.g. no alias and the name extra "Ann" gives "Ann".
		if (StringUtil.isNullOrEmpty(mName) && friend != null) {
			mName = friend.name;
		}
		if (StringUtil.isNullOrEmpty(mName)) {
			mName = mAfid == null ? "" : mAfid;
		}
		((TextView) findViewById(R.id.title_text)).setText(mName);
		showMessages();
	}

	/** Lists the messages the core holds for the chat (they are read now), and shows those it receives. */
	protected void showMessages() {
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		// Without a peer the list stays empty and no receiver is registered, which onDestroy
		// relies on.
		if (mAfid == null) {
			return;
		}
		// The core returns the newest first; the list shows the oldest on top.
		AfMessageInfo[] msgs = mAfCorePalmchat.AfDbRecentMsgGetRecord(mMsgType, mAfid, 0, Integer.MAX_VALUE);
		if (msgs != null) {
			// E.g. [m3, m2, m1] is added as m1, m2, m3.
			for (int i = msgs.length - 1; i >= 0; i--) {
				addRow(msgs[i]);
			}
		}
		mAfCorePalmchat.AfRecentMsgSetUnread(mAfid, 0);
		// Android 13 and later accept an export flag here; RECEIVER_NOT_EXPORTED keeps broadcasts
		// sent by other apps away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, new IntentFilter(PalmchatApp.ACTION_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, new IntentFilter(PalmchatApp.ACTION_MESSAGE));
		}
	}

	private void addRow(AfMessageInfo msg) {
		String myAfid = CacheManager.getInstance().getMyProfile().afId;
		boolean mine = msg.fromAfid == null || msg.fromAfid.equals(myAfid);
		String who = mine ? getString(R.string.screens_me) : senderName(msg.fromAfid);
		mAdapter.add(who + ": " + (msg.msg == null ? "" : msg.msg));
	}

	/** The name shown for a message another user sent. */
	protected String senderName(String afid) {
		// In a one-to-one chat every other sender is the peer, so its display name serves; the
		// afid parameter lets a subclass name each sender.
		return mName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.chatting_menu_button:
			showMenu();
			break;
		case R.id.chatting_send:
			send();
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
		showListenMenu(this);
	}

	/**
	 * The menu of a chat screen: voice through the speaker or the handset. Its actions call the
	 * screen's switchListenMode.
	 */
	public static void showListenMenu(Activity activity) {
		MenuDialog dialog = new MenuDialog(activity);
		// The actions, texts and icons arrays are parallel: index 0 is the speaker item, index 1
		// the handset item.
		Action[] actions = new Action[] { new SwitchSpeakerOrHandsetAction(activity, dialog, LISTEN_MODE_SPEAKER),
				new SwitchSpeakerOrHandsetAction(activity, dialog, LISTEN_MODE_HANDSET) };
		String[] texts = new String[] { activity.getString(R.string.screens_speaker), activity.getString(R.string.screens_handset) };
		int[] icons = new int[] { R.drawable.chatting_menu_speaker, R.drawable.chatting_menu_handset };
		dialog.setNumColumns(2);
		dialog.setData(new MenuData(actions, texts, icons));
		dialog.show();
	}

	private void send() {
		String text = mInput.getText().toString().trim();
		// Whitespace-only text or a missing peer sends nothing.
		if (mAfid == null || text.length() == 0) {
			return;
		}
		AfMessageInfo msg = new AfMessageInfo();
		msg.type = mMsgType;
		msg.fromAfid = CacheManager.getInstance().getMyProfile().afId;
		msg.toAfid = mAfid;
		msg.msg = text;
		msg.client_time = System.currentTimeMillis();
		showProgressDialog(R.string.Sending);
		// msg travels as user data and comes back in AfOnResult, where it is stored.
		mHandler = mAfCorePalmchat.AfHttpSendMsg(mAfid, msg.client_time, text, (byte) 0, msg, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		if (flag != 32) {
			return;
		}
		dismissProgressDialog();
		// On failure the typed text stays in the box, since it is cleared only on success.
		if (code != 0) {
			Consts.getInstance().showToast(this, code, flag, http_code);
			return;
		}
		AfMessageInfo msg = (AfMessageInfo) user_data;
		msg.status = STATUS_SENT;
		msg._id = mAfCorePalmchat.AfDbMsgInsert(msg);
		MessagesUtils.insertMsg(msg, true, true);
		sendBroadcast(new Intent("com.telnovel.palmchat.refreshchats"));
		addRow(msg);
		mInput.setText("");
	}

	public void switchListenMode(int mode) {
		mListenMode = mode;
		setListenMode(this, mode);
	}

	/**
	 * 0 plays voice through the speaker, 1 through the earpiece (handset).
	 */
	public static void setListenMode(Context context, int mode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Handset: speakerphone off and the communication audio mode, which routes voice to the
		// earpiece; speaker: speakerphone on and the normal mode.
		if (mode == LISTEN_MODE_HANDSET) {
			am.setSpeakerphoneOn(false);
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			ToastManager.getInstance().show(context, R.string.screens_listen_handset);
		} else {
			am.setSpeakerphoneOn(true);
			am.setMode(AudioManager.MODE_NORMAL);
			ToastManager.getInstance().show(context, R.string.screens_listen_speaker);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches showMessages, which registers the receiver only when there is a peer.
		if (mAfid != null) {
			unregisterReceiver(mMessageReceiver);
		}
		// Leaving in handset mode resets the device to the normal audio mode so the communication
		// mode does not outlast the screen.
		if (mListenMode == LISTEN_MODE_HANDSET) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		}
		super.onDestroy();
	}
}
