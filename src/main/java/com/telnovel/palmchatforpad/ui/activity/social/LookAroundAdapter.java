/*
 * Backs the nearby-people list with a private list of AfNearByGpsInfo that new pages are merged
 * into without duplicates. setNearPeopleList does the merging and counts the rows it adds, and
 * notifyDataSetChanged(list, isLoadMore) calls it and then redraws; the constructor copies the
 * first page unchecked. getView fills each row and passes the image loader whether the list is
 * slipping, as reported by the shared ListViewAddOn.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfNearByGpsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Look Around list: avatar, name, sex/age, distance, time and status of each person
 * near me.
 */
public class LookAroundAdapter extends BaseAdapter {
	private BaseFragmentActivity mActivity;
	private List<AfNearByGpsInfo> mList = new ArrayList<AfNearByGpsInfo>();
	private ListViewAddOn mListViewAddOn;

	/**
	 * The first page is copied as given, with no duplicate check.
	 */
	public LookAroundAdapter(BaseFragmentActivity activity, List<AfNearByGpsInfo> list, ListViewAddOn listViewAddOn) {
		mActivity = activity;
		mListViewAddOn = listViewAddOn;
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * Takes a new page: it replaces the rows, or with isLoadMore adds the people not listed yet.
	 * Returns the number of rows taken.
	 */
	public int setNearPeopleList(List<AfNearByGpsInfo> list, boolean isLoadMore) {
		// Without isLoadMore the list is cleared, so contains() below only drops duplicates within
		// the new page itself. For example, a page of three where two share an afid adds two rows
		// and returns 2.
		if (!isLoadMore) {
			mList.clear();
		}
		int count = 0;
		// A null list adds nothing and returns 0. This method alone does not redraw;
		// notifyDataSetChanged(list, isLoadMore) does.
		if (list != null) {
			for (AfNearByGpsInfo info : list) {
				if (!contains(info)) {
					mList.add(info);
					count++;
				}
			}
		}
		return count;
	}

	private boolean contains(AfNearByGpsInfo info) {
		for (AfNearByGpsInfo item : mList) {
			// Matches the same object or the same non-null afid. Two people whose afid is null are
			// both kept unless they are the same object.
			if (item == info || (item.afid != null && item.afid.equals(info.afid))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show on the next redraw.
	 */
	public List<AfNearByGpsInfo> getNearPeopleList() {
		return mList;
	}

	public void notifyDataSetChanged(List<AfNearByGpsInfo> list, boolean isLoadMore) {
		setNearPeopleList(list, isLoadMore);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.social_nearby_items, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
			holder.textName = (TextView) convertView.findViewById(R.id.friend_name);
			holder.textAge = (TextView) convertView.findViewById(R.id.friend_sex_age);
			holder.textRange = (TextView) convertView.findViewById(R.id.friend_range);
			holder.textTime = (TextView) convertView.findViewById(R.id.friend_time);
			holder.textSig = (TextView) convertView.findViewById(R.id.friend_sign);
			convertView.findViewById(R.id.friend_add_lookaround).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AfNearByGpsInfo info = mList.get(position);
		String name = info.name;
		// A null or empty name falls back to the afid with every "a" removed. If the afid is null
		// too, the name stays null or empty.
		if (StringUtil.isNullOrEmpty(name) && info.afid != null) {
			name = info.afid.replace("a", "");
		}
		holder.textName.setText(name);
		holder.textAge.setText(String.valueOf(info.age));
		// sex 0 picks the male background and boy icon; any other value gets the female ones.
		holder.textAge.setBackgroundResource(info.sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
		holder.textAge.setCompoundDrawablesWithIntrinsicBounds(info.sex == 0 ? R.drawable.icon_sexage_boy
				: R.drawable.icon_sexage_girl, 0, 0, 0);
		holder.textRange.setText(info.range);
		holder.textTime.setText(info.time);
		holder.textSig.setText(StringUtil.isNullOrEmpty(info.signature) ? mActivity.getString(R.string.default_signature)
				: info.signature);
		AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name, "160x160",
				info.getServerUrl(), info.sex);
		// The third argument tells the loader whether the list is slipping at the moment this row
		// is drawn.
		ImageLoader.getInstance().displayImage(holder.imgPhoto, imageInfo, mListViewAddOn.isSlipping());
		return convertView;
	}

	class ViewHolder {
		ImageView imgPhoto;
		TextView textName;
		TextView textAge;
		TextView textRange;
		TextView textTime;
		TextView textSig;
	}
}
