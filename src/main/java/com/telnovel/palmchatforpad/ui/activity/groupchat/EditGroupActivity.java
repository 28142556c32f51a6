package com.telnovel.palmchatforpad.ui.activity.groupchat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfGrpProfileInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group info: the name and members of group "room_id" from the core's group list; a member opens
 * that user's profile. Without a room ("come_page" = "create_group") it shows a new, empty group.
 */
public class EditGroupActivity extends BaseActivity implements View.OnClickListener {

	private final List<AfGrpProfileInfo.AfGrpProfileItemInfo> mMembers = new ArrayList<AfGrpProfileInfo.AfGrpProfileItemInfo>();

	@Override
	public void findViews() {
		setContentView(R.layout.edit_group_activity);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	@Override
	public void init() {
		String roomId = getIntent().getStringExtra("room_id");
		String roomName = getIntent().getStringExtra("room_name");
		AfGrpProfileInfo group = roomId == null ? null : CacheManager.getInstance().searchGrpProfileInfo(roomId);
		if (roomId == null) {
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
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "t", "s" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AfGrpProfileInfo.AfGrpProfileItemInfo m = mMembers.get(position);
				if (m.afid == null || m.afid.equals(CacheManager.getInstance().getMyProfile().afId)) {
					return;
				}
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
