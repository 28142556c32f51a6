/*
 * Builds the room list each time the view is created: mRooms and the row maps are filled in the
 * same order from the core's group list, so a tapped position indexes straight into mRooms to open
 * that group's chat. The back button returns to the sliding menu when the fragment sits in one,
 * else closes the hosting activity.
 */
package com.telnovel.palmchatforpad.ui.activity.chattingroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.groupchat.GroupChatActivity;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfGrpProfileInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat rooms (group chats) in the core's group list; one opens its group chat.
 */
public class ChattingRoomListFragment extends BaseFragment {

	private final List<AfGrpProfileInfo> mRooms = new ArrayList<AfGrpProfileInfo>();

	public ChattingRoomListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.chatting_room_list_fragment);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_chat_rooms);
		findViewById(R.id.back_button).setOnClickListener(this);

		// Cleared first so that recreating the view does not append the rooms a second time.
		mRooms.clear();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (AfGrpProfileInfo g : CacheManager.getInstance().getGrpCacheSortList((byte) 3).getList()) {
			mRooms.add(g);
			Map<String, String> row = new HashMap<String, String>();
			// A room without a name shows its afid; the second line is the member count, e.g. a
			// group of four members gets the members label followed by ": 4".
			row.put("t", StringUtil.isNullOrEmpty(g.name) ? g.afid : g.name);
			row.put("s", getFragString(R.string.screens_members) + ": " + g.members.size());
			rows.add(row);
		}
		ListView list = (ListView) findViewById(R.id.screens_list);
		list.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2, new String[] { "t", "s" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// GroupChatActivity.extras turns the room into the extras that screen reads.
				startActivity(new Intent(context, GroupChatActivity.class).putExtras(GroupChatActivity.extras(mRooms.get(position))));
			}
		});
		// The empty view shows only when the group list gave no rooms.
		findViewById(R.id.screens_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		return mMainView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			if (menu != null) {
				menu.showMenu();
			} else if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
