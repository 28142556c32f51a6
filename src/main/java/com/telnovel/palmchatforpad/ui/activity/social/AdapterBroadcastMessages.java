/*
 * A BaseAdapter over a private copy of broadcast entries, one row each with avatar, name, message,
 * distance and time. The rows are replaced, or extended for the next page, through
 * notifyDataSetChanged(list, isLoadMore). getView reuses recycled rows through a ViewHolder and
 * hides the row layout's sex/age and add views. A name that is missing falls back to the afid with
 * its "a" characters removed, and that name is also passed to the avatar loader.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfNearByGpsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the local broadcast list: the sender's avatar and name, the message, distance and time.
 */
public class AdapterBroadcastMessages extends BaseAdapter {
	private Context mContext;
	/**
	 * The adapter keeps its own list, so later changes to the caller's list do not change the rows
	 * until notifyDataSetChanged(list, ...) is called.
	 */
	private List<AfNearByGpsInfo> mList = new ArrayList<AfNearByGpsInfo>();

	public AdapterBroadcastMessages(Context context, List<AfNearByGpsInfo> list) {
		mContext = context;
		// A null list gives an adapter with no rows.
		if (list != null) {
			mList.addAll(list);
		}
	}

	/** Replaces the rows, or with isLoadMore appends the next page. */
	public void notifyDataSetChanged(List<AfNearByGpsInfo> list, boolean isLoadMore) {
		// With isLoadMore false the old rows are dropped first. A null list then leaves the
		// adapter empty.
		if (!isLoadMore) {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AfNearByGpsInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids change when the rows are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once. Recycled rows bring their holder
		// back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.social_nearby_items, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
			holder.textName = (TextView) convertView.findViewById(R.id.friend_name);
			holder.textMessage = (TextView) convertView.findViewById(R.id.friend_sign);
			holder.textRange = (TextView) convertView.findViewById(R.id.friend_range);
			holder.textTime = (TextView) convertView.findViewById(R.id.friend_time);
			// The shared row layout's sex/age and add views do not apply to broadcasts, so they
			// are hidden once, when the row is inflated.
			convertView.findViewById(R.id.friend_sex_age).setVisibility(View.GONE);
			convertView.findViewById(R.id.friend_add_lookaround).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AfNearByGpsInfo info = mList.get(position);
		String name = info.name;
		// With no name, the afid is shown with every "a" removed, e.g. "a10023" becomes "10023".
		if (StringUtil.isNullOrEmpty(name) && info.afid != null) {
			name = info.afid.replace("a", "");
		}
		holder.textName.setText(name);
		holder.textMessage.setText(info.signature);
		holder.textRange.setText(info.range);
		holder.textTime.setText(info.time);
		// The avatar uses the id and serial taken from the head field, a 160x160 size and the sex
		// for the default picture. The display name is passed too.
		AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name, "160x160",
				info.getServerUrl(), info.sex);
		ImageLoader.getInstance().displayImage(holder.imgPhoto, imageInfo);
		return convertView;
	}

	class ViewHolder {
		ImageView imgPhoto;
		TextView textName;
		TextView textMessage;
		TextView textRange;
		TextView textTime;
	}
}
