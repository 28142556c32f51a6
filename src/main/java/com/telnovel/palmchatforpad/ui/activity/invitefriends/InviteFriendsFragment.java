/*
 * Builds a two-group expandable list. onCreateView creates the group headers and adapter, then
 * calls load once. load puts friend list 1 in the first group and collects the numbers on lists 1
 * and 0 so they can be skipped. It then reads the device phone book and keeps each unseen number
 * for the SMS group. Both lists go to the adapter, their sizes go into the headers, and both
 * groups are expanded.
 */
package com.telnovel.palmchatforpad.ui.activity.invitefriends;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.HomeListAdapter;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.customview.HomeListView;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Invite phone contacts. Group 0: the users the core lists for the phone book (friend list 1),
 * each with a friend-request button. Group 1: the phone's other contacts, each invited by SMS.
 */
public class InviteFriendsFragment extends BaseFragment {

	private HomeListView mListView;
	private HomeListAdapter mAdapter;
	/**
	 * Group headers whose msgCount load overwrites with the final sizes.
	 */
	private HomeGroupInfo mCanAddGroup;
	private HomeGroupInfo mSmsGroup;

	public InviteFriendsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.invite_friends_fragment);
		((TextView) findViewById(R.id.title_text)).setText(R.string.invite_friends);
		findViewById(R.id.back_button).setOnClickListener(this);

		// The order of these calls fixes the group indexes 0 and 1 that load expands.
		List<Map<String, HomeGroupInfo>> groups = new ArrayList<Map<String, HomeGroupInfo>>();
		mCanAddGroup = group(groups, R.string.screens_invite_can_add);
		mSmsGroup = group(groups, R.string.screens_invite_by_sms);
		mListView = (HomeListView) findViewById(R.id.invite_friends_list);
		mAdapter = new HomeListAdapter(context, mListView, groups, new ListViewAddOn());
		mListView.setAdapter(mAdapter);
		load();
		return mMainView;
	}

	private HomeGroupInfo group(List<Map<String, HomeGroupInfo>> groups, int titleRes) {
		HomeGroupInfo info = new HomeGroupInfo();
		info.title = getFragString(titleRes);
		// Shows "0" until load sets the real count.
		info.msgCount = "0";
		Map<String, HomeGroupInfo> map = new HashMap<String, HomeGroupInfo>();
		// Each header sits in its own single-entry map; its position in groups is its group index.
		map.put("g", info);
		groups.add(map);
		return info;
	}

	private void load() {
		// Numbers already on friend lists 1 and 0, so those people are not offered an SMS invite.
		HashSet<String> known = new HashSet<String>();
		List<AfFriendInfo> canAdd = new ArrayList<AfFriendInfo>();
		for (AfFriendInfo f : CacheManager.getInstance().getFriendsCacheSortListEx((byte) 1).getList()) {
			canAdd.add(f);
			known.add(f.user_msisdn);
		}
		for (AfFriendInfo f : CacheManager.getInstance().getFriendsCacheSortListEx((byte) 0).getList()) {
			known.add(f.user_msisdn);
		}
		List<AfFriendInfo> contacts = new ArrayList<AfFriendInfo>();
		Cursor c = null;
		try {
			// Rows come sorted by display name, so the SMS group keeps that order.
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			while (c != null && c.moveToNext()) {
				String number = c.getString(1);
				// add returns false for a number already present, so a number repeated in the
				// phone book or on either friend list yields at most one row; null numbers are
				// skipped.
				if (number == null || !known.add(number)) {
					continue;
				}
				AfFriendInfo info = new AfFriendInfo();
				info.name = c.getString(0);
				info.user_msisdn = number;
				contacts.add(info);
			}
		} catch (SecurityException e) {
			// Without the contacts permission the SMS group stays empty.
		} finally {
			// Runs on every path, including a SecurityException.
			if (c != null) {
				c.close();
			}
		}
		mAdapter.setBlockList(canAdd);
		mAdapter.setContactList(contacts);
		// Counts are stored as strings on the headers; notifyDataSetChanged makes the list redraw
		// them.
		mCanAddGroup.msgCount = String.valueOf(canAdd.size());
		mSmsGroup.msgCount = String.valueOf(contacts.size());
		mAdapter.notifyDataSetChanged();
		mListView.expandGroup(0);
		mListView.expandGroup(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			// With a menu the back button opens it; otherwise the host activity is finished, and a
			// detached fragment does nothing.
			if (menu != null) {
				menu.showMenu();
			} else if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
