/*
 * Loads one page of nearby broadcasts from the core and lists each sender's name with their status
 * and distance. The two lists mItems and mRows grow together, one pair per result, so a tapped
 * position indexes both. The saved position is used when it is not 0,0; otherwise my profile's
 * region and city are used. Only results for the two broadcast-history flags are handled. They add
 * rows, show the core's error, or toggle the empty view.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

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
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfNearByGpsInfo;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The broadcast messages near me, as the core answers the broadcast history (by the saved
 * position, or by my region and city when none is saved); one opens the sender's profile.
 */
public class BroadcastFragment extends BaseFragment implements AfHttpResultListener {

	/**
	 * Page size for the history request. Only the first page, at offset 0, is ever asked for.
	 */
	private static final int LIMIT = 20;

	/**
	 * Kept in step with mRows: entry i here is the sender of row i, which the click handler needs.
	 */
	private final List<AfNearByGpsInfo> mItems = new ArrayList<AfNearByGpsInfo>();
	private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	public BroadcastFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.broadcast_fragment);
		((TextView) findViewById(R.id.title_text)).setText(R.string.broadcast_messages);
		findViewById(R.id.back_button).setOnClickListener(this);

		ListView list = (ListView) findViewById(R.id.screens_list);
		// Each row map gives "t" for the first text line and "s" for the second.
		mAdapter = new SimpleAdapter(context, mRows, android.R.layout.simple_list_item_2, new String[] { "t", "s" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mItems directly, relying on the two lists having been
				// filled in the same order.
				AfNearByGpsInfo info = mItems.get(position);
				Intent intent = new Intent(context, ProfileActivity.class);
				// The profile screen gets the entry converted into a profile, with KEY_FLAG set
				// and the sender's afid.
				intent.putExtra(JsonConstant.KEY_PROFILE, AfNearByGpsInfo.NearByGpsInfoToProfile(info));
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, info.afid);
				startActivity(intent);
			}
		});

		double lat = Double.valueOf(SharePreferenceUtils.getInstance(context).getLat());
		double lng = Double.valueOf(SharePreferenceUtils.getInstance(context).getLng());
		// A saved position of exactly 0,0 counts as none, and the request falls back to my
		// profile's region and city.
		if (lat == 0 && lng == 0) {
			AfProfileInfo me = CacheManager.getInstance().getMyProfile();
			mAfCorePalmchat.AfHttpBroadcastHistory(me.region, me.city, 0, 0, LIMIT, null, this);
		} else {
			mAfCorePalmchat.AfHttpBroadcastHistory(lat, lng, 0, 0, LIMIT, null, this);
		}
		return mMainView;
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// Results for other flags are ignored, as are results arriving after the fragment is
		// detached, when views and resources are no longer usable.
		if (!isAdded() || (flag != 86 && flag != 87)) {
			return;
		}
		if (code != 0) {
			Consts.getInstance().showToast(context, code, flag, http_code);
		} else if (result != null) {
			// Results are appended, so a second answer would add to the rows already shown.
			for (AfNearByGpsInfo info : (AfNearByGpsInfo[]) result) {
				mItems.add(info);
				Map<String, String> row = new HashMap<String, String>();
				// The title falls back to the raw afid when the name is empty.
				row.put("t", StringUtil.isNullOrEmpty(info.name) ? info.afid : info.name);
				// The status falls back to the default text when null, and the distance is added
				// after two spaces when present. For example, a null signature with range "2 km"
				// becomes the default status followed by "  2 km".
				row.put("s", (info.signature == null ? getFragString(R.string.default_status) : info.signature)
						+ (StringUtil.isNullOrEmpty(info.range) ? "" : "  " + info.range));
				mRows.add(row);
			}
			mAdapter.notifyDataSetChanged();
		}
		// The empty view is updated after errors too, so a failed first load shows it.
		findViewById(R.id.screens_empty).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			// Inside the sliding menu, back opens the menu. Otherwise it closes the hosting
			// activity, as in ActivityBroadcastMessages.
			if (menu != null) {
				menu.showMenu();
			} else if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
