/*
 * init copies the core's friend list into mFriends and builds one two-line row per friend in the
 * same order, so a tapped position picks the friend whose chat opens. Chatting receives the
 * friend's afid, name, alias and the friend object, and takes its title from them.
 */
package com.telnovel.palmchatforpad.ui.activity.friends;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.core.AfFriendInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My friends, from the core's friend list; a friend opens the chat with it.
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

	private final List<AfFriendInfo> mFriends = new ArrayList<AfFriendInfo>();

	@Override
	public void findViews() {
		setContentView(R.layout.contacts_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_contacts);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	@Override
	public void init() {
		mFriends.addAll(CacheManager.getInstance().getFriendsCacheSortListEx((byte) 0).getList());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (AfFriendInfo f : mFriends) {
			Map<String, String> row = new HashMap<String, String>();
			// The first line is the display name CommonUtils works out for the friend.
			row.put("t", CommonUtils.getRealDisplayName(f));
			// A friend without a signature shows the default status text.
			row.put("s", f.signature == null ? getString(R.string.default_status) : f.signature);
			rows.add(row);
		}
		ListView list = (ListView) findViewById(R.id.screens_list);
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "t", "s" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AfFriendInfo f = mFriends.get(position);
				Intent intent = new Intent(ContactsActivity.this, Chatting.class);
				// Chatting prefers from_alias for its title, then the name, then the friend
				// object's name.
				intent.putExtra(JsonConstant.KEY_FROM_UUID, f.afId);
				intent.putExtra(JsonConstant.KEY_FROM_NAME, f.name);
				intent.putExtra("from_alias", f.alias);
				intent.putExtra("friend", f);
				startActivity(intent);
			}
		});
		// The empty view shows only when there are no friends.
		findViewById(R.id.screens_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
