/*
 * Lists public accounts. onCreateView reads friend list 6 from CacheManager and keeps only entries
 * of type 13. Each kept entry becomes a two-line row holding its display name and signature.
 * mAccounts holds the kept entries in row order, so a tapped position maps back to its
 * AfFriendInfo, which is sent to ActivityPublicAccountDetails as "Info".
 */
package com.telnovel.palmchatforpad.ui.activity.invitefriends;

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
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.core.AfFriendInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The public accounts in the core's friend list (type 13); one opens its details.
 */
public class PublicAccountsFragment extends BaseFragment {

	/**
	 * Parallel to the rows: entry i backs row i. It is cleared on each onCreateView so a rebuilt
	 * view does not duplicate entries.
	 */
	private final List<AfFriendInfo> mAccounts = new ArrayList<AfFriendInfo>();

	public PublicAccountsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.public_accounts_fragment);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_public_accounts);
		findViewById(R.id.back_button).setOnClickListener(this);

		mAccounts.clear();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (AfFriendInfo f : CacheManager.getInstance().getFriendsCacheSortListEx((byte) 6).getList()) {
			if (f.type != 13) {
				continue;
			}
			mAccounts.add(f);
			Map<String, String> row = new HashMap<String, String>();
			row.put("t", CommonUtils.getRealDisplayName(f));
			// A null signature becomes "" so the second line shows blank.
			row.put("s", f.signature == null ? "" : f.signature);
			rows.add(row);
		}
		ListView list = (ListView) findViewById(R.id.screens_list);
		list.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2, new String[] { "t", "s" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ActivityPublicAccountDetails.class);
				// The position is a valid index because mAccounts and rows are filled in the same
				// loop.
				intent.putExtra("Info", mAccounts.get(position));
				startActivity(intent);
			}
		});
		// The empty view shows only when no entry of type 13 was found.
		findViewById(R.id.screens_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		return mMainView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			// With a menu the back button opens it; otherwise the host activity is finished.
			if (menu != null) {
				menu.showMenu();
			} else if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
