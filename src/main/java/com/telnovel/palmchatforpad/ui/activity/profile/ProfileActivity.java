/*
 * Shows another user's profile and lets the viewer message or befriend them. init takes the
 * profile from the intent, or an empty one holding only the afId, draws it at once, and asks the
 * server for the full profile, which replaces mInfo and redraws when its reply comes with flag 69.
 * A friend request runs as two calls chained through AfOnResult: the request message, then on its
 * success the friend operation, with one progress dialog spanning both.
 */
package com.telnovel.palmchatforpad.ui.activity.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.LargeHeadActivity;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfFriendInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;

/**
 * Another user's profile, as carried by the KEY_PROFILE extra, or fetched from the core by
 * KEY_AFID. A friend can be messaged; anyone else can be sent a friend request.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	private AfProfileInfo mInfo;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_profile);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.profile_add_friend).setOnClickListener(this);
		findViewById(R.id.profile_send_message).setOnClickListener(this);
		findViewById(R.id.img_photo).setOnClickListener(this);
	}

	@Override
	public void init() {
		mInfo = (AfProfileInfo) getIntent().getSerializableExtra(JsonConstant.KEY_PROFILE);
		// Without a profile extra only the afId is known until the fetch answers; every other
		// field shows its default.
		if (mInfo == null) {
			mInfo = new AfProfileInfo();
			mInfo.afId = getIntent().getStringExtra(JsonConstant.KEY_AFID);
		}
		// The full profile (a list's entry has no photo wall) replaces the one shown when it comes.
		if (mInfo.afId != null) {
			// The 69 passed here is the flag AfOnResult switches on for this reply.
			mAfCorePalmchat.AfHttpGetInfo(new String[] { mInfo.afId }, 69, null, null, this);
		}
		show();
	}

	private void show() {
		AfProfileInfo info = mInfo;
		// A missing name falls back to the afId with every "a" removed, so "a1234" shows "1234";
		// if both are missing the name stays null.
		String name = StringUtil.isNullOrEmpty(info.name) && info.afId != null ? info.afId.replace("a", "") : info.name;
		((TextView) findViewById(R.id.title_text)).setText(name);
		((TextView) findViewById(R.id.profile_text_name)).setText(name);
		((TextView) findViewById(R.id.profile_text_afid)).setText(StringUtil.isNullOrEmpty(info.afId) ? "" : getString(R.string.label_palm_id) + ": " + info.showAfid());
		TextView age = (TextView) findViewById(R.id.text_age);
		age.setText(String.valueOf(info.age));
		age.setBackgroundResource(info.sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
		((TextView) findViewById(R.id.profile_region_value)).setText(info.region);
		((TextView) findViewById(R.id.profile_whatsup_value)).setText(StringUtil.isNullOrEmpty(info.signature)
				? getString(R.string.default_status) : info.signature);
		AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name, "160x160",
				info.getServerUrl(), info.sex);
		ImageLoader.getInstance().displayImage((ImageView) findViewById(R.id.img_photo), imageInfo);

		// The buttons follow the relation: a friend found in the friend cache gets message and no
		// add; the own profile and an unknown afId get neither; anyone else gets add only. show
		// runs again for the fetched profile, so they are rechecked then.
		boolean isFriend = info.afId != null && CacheManager.getInstance().findAfFriendInfoByAfId(info.afId) != null;
		boolean isMe = info.afId != null && info.afId.equals(CacheManager.getInstance().getMyProfile().afId);
		findViewById(R.id.profile_send_message).setVisibility(isFriend ? View.VISIBLE : View.GONE);
		findViewById(R.id.profile_add_friend).setVisibility(isFriend || isMe || info.afId == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.profile_add_friend:
			// Friend request: the request message (result 32), then the friend operation (28).
			showProgressDialog(R.string.Sending);
			MessagesUtils.addStranger2Db(mInfo);
			// The request text is the want-to-be-friend string with {$targetName} replaced by the
			// own name; both later steps in AfOnResult read user_data as the target's afId.
			mAfCorePalmchat.AfHttpSendMsg(mInfo.afId, System.currentTimeMillis(), getString(R.string.want_to_be_friend)
					.replace("{$targetName}", CacheManager.getInstance().getMyProfile().name), (byte) 3, mInfo.afId, this);
			break;
		case R.id.img_photo:
			// The enlarged pictures: the head, then the photo wall.
			ArrayList<String> sns = new ArrayList<String>();
			// The head picture comes first when there is one, then the photo wall, and the viewer
			// opens on the first; with neither, nothing opens.
			if (mInfo.getSerialFromHead() != null) {
				sns.add(mInfo.getSerialFromHead());
			}
			sns.addAll(mInfo.getSerials());
			if (!sns.isEmpty()) {
				Intent large = new Intent(this, LargeHeadActivity.class);
				large.putExtra(JsonConstant.KEY_AFID, mInfo.afId);
				large.putExtra(JsonConstant.KEY_HEAD, true);
				large.putStringArrayListExtra("sns", sns);
				large.putExtra("sn", sns.get(0));
				startActivity(large);
			}
			break;
		case R.id.profile_send_message:
			// The button is visible only when show found this afId among the friends; the friend's
			// id, name and alias go to the chat.
			AfFriendInfo friend = CacheManager.getInstance().findAfFriendInfoByAfId(mInfo.afId);
			Intent intent = new Intent(this, Chatting.class);
			intent.putExtra(JsonConstant.KEY_FROM_UUID, friend.afId);
			intent.putExtra(JsonConstant.KEY_FROM_NAME, friend.name);
			intent.putExtra("from_alias", friend.alias);
			intent.putExtra("friend", friend);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		switch (flag) {
		case 69:
			// A failed or empty fetch keeps the profile already shown, with no message.
			if (code == 0 && result != null) {
				mInfo = (AfProfileInfo) result;
				show();
			}
			break;
		case 32:
			if (code == 0) {
				// Request message sent: the friend operation follows for the same afId, and the
				// progress dialog stays up until its reply.
				mAfCorePalmchat.AfHttpFriendOpr("all", (String) user_data, (byte) 1, (byte) 1, (byte) 0, null, user_data, this);
			} else {
				dismissProgressDialog();
				ToastManager.getInstance().show(this, getString(R.string.req_failed));
			}
			break;
		case 28:
			// The dialog closes on either outcome of the last step; on success the chats are
			// refreshed by broadcast and the add button hides, so the request is not sent twice
			// from this screen.
			dismissProgressDialog();
			if (code == 0) {
				MessagesUtils.addMsg2Chats(mAfCorePalmchat, (String) user_data, 0);
				sendBroadcast(new Intent("com.telnovel.palmchat.refreshchats"));
				ToastManager.getInstance().show(this, getString(R.string.add_friend_req));
				findViewById(R.id.profile_add_friend).setVisibility(View.GONE);
			} else {
				ToastManager.getInstance().show(this, getString(R.string.req_failed));
			}
			break;
		}
	}
}
