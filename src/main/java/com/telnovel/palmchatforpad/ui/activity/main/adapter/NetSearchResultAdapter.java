/*
 * Shows the users a server search returned, one row each, with the display name, the afId under it
 * and an avatar. The caller passes results to setSearchResult or clearSearchResult and then
 * refreshes the list itself, since neither method does. A row's click compares the user's afId
 * with the cached own profile. A match goes to the toMeListener, and any other user opens
 * ProfileActivity with that user's profile.
 */
package com.telnovel.palmchatforpad.ui.activity.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.AfFriendInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;

import java.util.ArrayList;

/**
 * The users found on the server by a Palm ID search in the contacts pane. Tapping one opens its
 * profile, or the user's own profile screen when it is the user.
 */
public class NetSearchResultAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AfFriendInfo> list = new ArrayList<AfFriendInfo>();
	private ListViewAddOn listViewAddOn;
	/**
	 * Optional; while it is null, tapping the own row does nothing.
	 */
	private toMeListener meListener;

	public NetSearchResultAdapter(Context context, ArrayList<AfFriendInfo> list, ListViewAddOn listViewAddOn) {
		this.context = context;
		this.listViewAddOn = listViewAddOn;
		setSearchResult(list);
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list don't
	 * show here; null leaves the list empty.
	 */
	public void setSearchResult(ArrayList<AfFriendInfo> result) {
		list.clear();
		if (result != null) {
			list.addAll(result);
		}
	}

	public void clearSearchResult() {
		list.clear();
	}

	public void setOntoMeListener(toMeListener listener) {
		meListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AfFriendInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names a slot and not a user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.net_search_result_adapter_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AfFriendInfo info = list.get(position);
		holder.title.setText(CommonUtils.getRealDisplayName(info));
		holder.content.setText(info.afId);
		// A non-null alias always wins, even when it is empty. An empty or null result then falls
		// back to the afId with every 'a' removed: e.g. alias null, name "", afId "a123" gives
		// "123".
		String name = info.alias == null ? info.name : info.alias;
		if (StringUtil.isNullOrEmpty(name) && info.afId != null) {
			name = info.afId.replace("a", "");
		}
		AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name,
				"160x160", info.getServerUrl(), info.sex);
		ImageLoader.getInstance().displayImage(holder.icon, imageInfo, listViewAddOn.isSlipping());
		// A new listener is set on every bind, because a recycled row may now show another user
		// and an old listener would still hold the previous one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String myAfid = CacheManager.getInstance().getMyProfile().afId;
				if (info.afId != null && info.afId.equals(myAfid)) {
					if (meListener != null) {
						meListener.OntoMeListener();
					}
					return;
				}
				Intent intent = new Intent(context, ProfileActivity.class);
				AfProfileInfo profile = AfFriendInfo.friendToProfile(info);
				intent.putExtra(JsonConstant.KEY_PROFILE, profile);
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, profile.afId);
				intent.putExtra(JsonConstant.KEY_USER_MSISDN, profile.user_msisdn);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
	}
}
