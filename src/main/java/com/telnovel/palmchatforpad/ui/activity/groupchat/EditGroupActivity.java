/*
 * Chooses its mode from the room_id extra in init. With a room it looks the group up in the core's
 * cache and lists its members, each opening a profile built from that member's fields. Without
 * one, showFriends lists friends for multiple choice and create sends the checked afids and the
 * typed name to the core; AfOnResult adds the returned group to the group list and opens its chat.
 * mFriends and mMembers share positions with their list rows, which is how taps and checks map
 * back to users.
 */
package com.telnovel.palmchatforpad.ui.activity.groupchat;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group info: the name and members of group "room_id" from the core's group list; a member opens
 * that user's profile. Without a room ("come_page" = "create_group") it creates a group: the user
 * types a name and picks friends, and the new group's chat opens.
 */
public class EditGroupActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	private final List<AfGrpProfileInfo.AfGrpProfileItemInfo> mMembers = new ArrayList<AfGrpProfileInfo.AfGrpProfileItemInfo>();
	private final List<AfFriendInfo> mFriends = new ArrayList<AfFriendInfo>();
	private ListView mList;
	private EditText mNameInput;

	@Override
	public void findViews() {
		setContentView(R.layout.edit_group_activity);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.edit_group_create).setOnClickListener(this);
	}

	@Override
	public void init() {
		String roomId = getIntent().getStringExtra("room_id");
		String roomName = getIntent().getStringExtra("room_name");
		// The room may be missing from the cache, in which case group is null and no members are
		// listed.
		AfGrpProfileInfo group = roomId == null ? null : CacheManager.getInstance().searchGrpProfileInfo(roomId);
		if (roomId == null) {
			// Title text: room_name extra, else the cached group's name, else the room id; e.g. no
			// extra and no cached name for room "r1" shows "r1".
			roomName = getString(R.string.screens_new_group);
		} else if (StringUtil.isNullOrEmpty(roomName)) {
			roomName = group != null && !StringUtil.isNullOrEmpty(group.name) ? group.name : roomId;
		}
		((TextView) findViewById(R.id.title_text)).setText(R.string.groupchat);
		((TextView) findViewById(R.id.edit_group_name)).setText(roomName);

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (group != null) {
			for (AfGrpProfileInfo.AfGrpProfileItemInfo m : group.members) {
				mMembers.add(m);
				Map<String, String> row = new HashMap<String, String>();
				row.put("t", StringUtil.isNullOrEmpty(m.name) ? m.afid : m.name);
				row.put("s", m.afid);
				rows.add(row);
			}
		}
		ListView list = (ListView) findViewById(R.id.screens_list);
		// Create mode returns here, before the member adapter and click handler are set.
		if (roomId == null) {
			showFriends(list);
			return;
		}
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "t", "s" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AfGrpProfileInfo.AfGrpProfileItemInfo m = mMembers.get(position);
				// Taps on the user's own row or on a member without an afid do nothing.
				if (m.afid == null || m.afid.equals(CacheManager.getInstance().getMyProfile().afId)) {
					return;
				}
				// The profile passed on is built from the member's fields in the group data.
				AfProfileInfo info = new AfProfileInfo();
				info.afId = m.afid;
				info.name = m.name;
				info.alias = m.alias;
				info.sex = m.sex;
				info.age = m.age;
				info.signature = m.signature;
				info.head_img_path = m.head_image_path;
				Intent intent = new Intent(EditGroupActivity.this, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, info);
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, m.afid);
				startActivity(intent);
			}
		});
		findViewById(R.id.screens_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Create mode: the name box, the friends to pick and the create button. */
	private void showFriends(ListView list) {
		mList = list;
		mNameInput = (EditText) findViewById(R.id.edit_group_name_input);
		mNameInput.setVisibility(View.VISIBLE);
		findViewById(R.id.edit_group_create).setVisibility(View.VISIBLE);
		List<String> names = new ArrayList<String>();
		for (AfFriendInfo f : CacheManager.getInstance().getFriendsCacheSortListEx((byte) 0).getList()) {
			mFriends.add(f);
			// A friend without a name is listed by its afid.
			names.add(StringUtil.isNullOrEmpty(f.name) ? f.afId : f.name);
		}
		// Multiple choice makes the list track checked positions, which create reads.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		findViewById(R.id.screens_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Asks the core to create the group of the picked friends with the typed name. */
	private void create() {
		String name = mNameInput.getText().toString().trim();
		StringBuilder members = new StringBuilder();
		// Positions match mFriends, and get returns false for rows never checked; e.g. friends A,
		// B, C with A and C checked give "A,C", afids joined by commas with no trailing comma.
		SparseBooleanArray checked = mList.getCheckedItemPositions();
		for (int i = 0; i < mFriends.size(); i++) {
			if (checked.get(i)) {
				members.append(members.length() > 0 ? "," : "").append(mFriends.get(i).afId);
			}
		}
		// An empty name or no checked friend shows a hint and sends nothing.
		if (name.length() == 0 || members.length() == 0) {
			showToast(R.string.screens_group_name_and_friends);
			return;
		}
		showProgressDialog(R.string.please_wait);
		mHandler = mAfCorePalmchat.AfHttpGrpOpr(members.toString(), name, null, 43, null, this);
	}

	/** The new group goes into the group list and its chat opens. */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		dismissProgressDialog();
		// On failure the screen stays open with the name and picks intact for another try.
		if (code != 0) {
			Consts.getInstance().showToast(this, code, flag, http_code);
			return;
		}
		AfGrpProfileInfo group = (AfGrpProfileInfo) result;
		// The new group is added to the cached group list before its chat opens.
		CacheManager.getInstance().getGrpCacheSortList((byte) 3).saveOrUpdate(group, true, true);
		startActivity(new Intent(this, GroupChatActivity.class).putExtras(GroupChatActivity.extras(group)));
		// Finishing means back from the new chat does not land on this form.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		} else if (v.getId() == R.id.edit_group_create) {
			// create uses mNameInput and mList, which only showFriends sets.
			create();
		}
	}
}
