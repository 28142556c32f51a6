/*
 * Holds the caller's list of AfFriendInfo by reference and draws each entry; this adapter is also
 * the result listener for the two-step add chain started by a row's add button. addFriend stores
 * the person as a stranger and sends the message. On success, AfOnResult sends the friend
 * operation, and when that also succeeds it marks the person added and redraws. The progress
 * dialog shown at the start is dismissed on any failure and at the end of the chain, and it
 * appears only when the context is a BaseFragmentActivity.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.List;

/**
 * Rows of the search-by-info results: avatar, name, sex and age, region and signature, and an add
 * button for people who are not friends yet (isAddFriend false). The add button sends the friend
 * request: the request message (flag 32), then the friend operation (flag 28). A tap on a row is
 * handled by the fragment (it opens the profile).
 */
public class SearchByInfoAdapter extends BaseAdapter implements AfHttpResultListener {
	private Context mContext;
	private List<AfFriendInfo> mList;
	private ListViewAddOn mListViewAddOn;

	public SearchByInfoAdapter(Context context, List<AfFriendInfo> list, ListViewAddOn listViewAddOn) {
		mContext = context;
		mList = list;
		mListViewAddOn = listViewAddOn;
	}

	/**
	 * Replaces the list reference without redrawing; the caller has to call notifyDataSetChanged.
	 */
	public void setSearchByInfoList(List<AfFriendInfo> list) {
		mList = list;
	}

	public List<AfFriendInfo> getSearchByInfoList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public AfFriendInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.social_lookaround_items, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
			holder.textName = (TextView) convertView.findViewById(R.id.friend_name);
			holder.textAge = (TextView) convertView.findViewById(R.id.friend_sex_age);
			holder.textRegion = (TextView) convertView.findViewById(R.id.friend_range);
			holder.textSig = (TextView) convertView.findViewById(R.id.friend_sign);
			holder.imgAdd = (ImageView) convertView.findViewById(R.id.friend_add_lookaround);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AfFriendInfo item = mList.get(position);
		// alias is used whenever it is not null, even when it is empty. An empty result then falls
		// back to afId with every "a" removed, which requires afId to be non-null.
		String name = item.alias == null ? item.name : item.alias;
		if (StringUtil.isNullOrEmpty(name)) {
			name = item.afId.replace("a", "");
		}
		holder.textName.setText(name);
		holder.textAge.setText("" + item.age);
		holder.textAge.setBackgroundResource(item.sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
		holder.textAge.setCompoundDrawablesWithIntrinsicBounds(
				item.sex == 0 ? R.drawable.icon_sexage_boy : R.drawable.icon_sexage_girl, 0, 0, 0);
		holder.textRegion.setText(item.region);
		String sig = item.signature;
		if (StringUtil.isNullOrEmpty(sig)) {
			sig = mContext.getString(R.string.default_signature);
		}
		holder.textSig.setText(sig);
		AvatarImageInfo imageInfo = new AvatarImageInfo(item.getAfidFromHead(), item.getSerialFromHead(), name,
				"160x160", item.getServerUrl(), item.sex);
		ImageLoader.getInstance().displayImage(holder.imgPhoto, imageInfo, mListViewAddOn.isSlipping());

		// The button shows only while isAddFriend is false, so it disappears on the redraw after a
		// successful add.
		holder.imgAdd.setVisibility(item.isAddFriend ? View.GONE : View.VISIBLE);
		// The listener is set on every bind, so a recycled row always adds the person it currently
		// shows.
		holder.imgAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriend(item);
			}
		});
		return convertView;
	}

	private void addFriend(AfFriendInfo friend) {
		showProgressDialog();
		// The stranger is saved locally before the request is sent, whether or not the request
		// later succeeds.
		MessagesUtils.addStranger2Db(friend);
		// The friend object is passed along as user data so AfOnResult knows whom each reply is
		// about. The message text has my profile name in place of {$targetName}.
		getCore().AfHttpSendMsg(friend.afId, System.currentTimeMillis(),
				mContext.getString(R.string.want_to_be_friend).replace("{$targetName}",
						CacheManager.getInstance().getMyProfile().name), (byte) 3, friend, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		AfFriendInfo friend = (AfFriendInfo) user_data;
		// A non-zero code from either step ends the chain with one toast, and nothing done so far
		// is undone.
		if (code != 0) {
			dismissProgressDialog();
			ToastManager.getInstance().show(mContext, mContext.getString(R.string.req_failed));
			return;
		}
		switch (flag) {
		case 32:
			// The second step also names this adapter as listener, so its reply comes back to this
			// method as well.
			getCore().AfHttpFriendOpr("all", friend.afId, (byte) 1, (byte) 1, (byte) 0, null, friend, this);
			break;
		case 28:
			MessagesUtils.addMsg2Chats(getCore(), friend.afId, 0);
			// The flag is set on the item in the shared list, which hides its add button once the
			// list redraws.
			friend.isAddFriend = true;
			notifyDataSetChanged();
			dismissProgressDialog();
			ToastManager.getInstance().show(mContext, mContext.getString(R.string.add_friend_req));
			break;
		}
	}

	/**
	 * The core instance held by the application object.
	 */
	private AfPalmchat getCore() {
		return PalmchatApp.getApplication().mAfCorePalmchat;
	}

	private void showProgressDialog() {
		if (mContext instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mContext).showProgressDialog(R.string.Sending);
		}
	}

	private void dismissProgressDialog() {
		if (mContext instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mContext).dismissProgressDialog();
		}
	}

	class ViewHolder {
		ImageView imgPhoto;
		TextView textName;
		TextView textAge;
		TextView textRegion;
		TextView textSig;
		ImageView imgAdd;
	}
}
