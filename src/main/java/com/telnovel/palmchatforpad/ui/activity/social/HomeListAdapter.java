/*
 * Backs a list view with rows that each hold either a person or a chapter, kept in a private list
 * that the lists handed in are copied into. The constructor and notifyDataSetChanged(list,
 * isLoadMore, ...) fill that list, either replacing or appending, while the two _Bymid methods
 * remove or patch chapter rows matched by mid; each of these three ends by redrawing the view.
 * getView inflates one shared row layout, hides the parts neither row kind uses, and fills it one
 * way for a person and another way for a chapter.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfResponseComm.AfChapterInfo;
import com.core.AfResponseComm.AfPeopleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "far far away" lists: people near a chosen position, or broadcast chapters posted
 * there.
 */
public class HomeListAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Lists passed in are copied into this one with addAll, so later adds or removes on the
	 * caller's list do not show here until that list is passed in again.
	 */
	private List<HomeAdapterData> mList = new ArrayList<HomeAdapterData>();
	private double mLat;
	private double mLng;

	public HomeListAdapter(Activity activity, List<HomeAdapterData> list, boolean unused1, boolean unused2) {
		mActivity = activity;
		if (list != null) {
			mList.addAll(list);
		}
	}

	/** The position the lists were searched around. */
	public void setFarFarAwayLatLng(double lat, double lng, Activity activity) {
		mLat = lat;
		mLng = lng;
		mActivity = activity;
	}

	/**
	 * Without isLoadMore the old rows are cleared first, so a null list with isLoadMore false
	 * empties the adapter. With isLoadMore the page is appended with no duplicate check.
	 */
	public void notifyDataSetChanged(List<HomeAdapterData> list, boolean isLoadMore, boolean unused) {
		if (!isLoadMore) {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged_removeBymid(String mid) {
		// Walks from the end, so removing index i does not shift rows not yet visited. Every
		// matching chapter row goes, not just the first, and person rows, which have no chapter,
		// are never removed.
		for (int i = mList.size() - 1; i >= 0; i--) {
			AfChapterInfo chapter = mList.get(i).mAfChapterInfo;
			if (chapter != null && chapter.mid != null && chapter.mid.equals(mid)) {
				mList.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged_updateLikeBymid(AfChapterInfo info) {
		for (HomeAdapterData data : mList) {
			// Only isLike is copied from info, into every chapter row with the same mid. The other
			// fields of the listed chapter stay as they were.
			if (data.mAfChapterInfo != null && data.mAfChapterInfo.mid != null && data.mAfChapterInfo.mid.equals(info.mid)) {
				data.mAfChapterInfo.isLike = info.isLike;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public HomeAdapterData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. The holder tagged on it keeps
		// the child lookups, and the sex/age, range and add views are hidden once here because
		// neither row kind shows them.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.social_nearby_items, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
			holder.textName = (TextView) convertView.findViewById(R.id.friend_name);
			holder.textContent = (TextView) convertView.findViewById(R.id.friend_sign);
			holder.textLike = (TextView) convertView.findViewById(R.id.friend_time);
			convertView.findViewById(R.id.friend_sex_age).setVisibility(View.GONE);
			convertView.findViewById(R.id.friend_range).setVisibility(View.GONE);
			convertView.findViewById(R.id.friend_add_lookaround).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeAdapterData data = mList.get(position);
		// A person takes precedence when a row holds both a person and a chapter.
		if (data.mAfPeopleInfo != null) {
			AfPeopleInfo people = data.mAfPeopleInfo;
			// The name is the afid with every letter "a" removed, e.g. "a1024" shows as "1024"; a
			// null afid shows an empty name.
			String name = people.afid == null ? "" : people.afid.replace("a", "");
			// Photo visibility and all three texts are set again because the view may be recycled
			// from a chapter row that hid the photo.
			holder.imgPhoto.setVisibility(View.VISIBLE);
			holder.textName.setText(name);
			holder.textContent.setText("");
			holder.textLike.setText("");
			ImageLoader.getInstance().displayImage(holder.imgPhoto, new AvatarImageInfo(people.afid,
					people.getSerialFromHead(), name, "160x160", people.getServerUrl(), people.sex));
		} else if (data.mAfChapterInfo != null) {
			AfChapterInfo chapter = data.mAfChapterInfo;
			// Chapter rows hide the photo, show the chapter content and show the liked label only
			// while isLike is true.
			holder.imgPhoto.setVisibility(View.GONE);
			holder.textName.setText("");
			holder.textContent.setText(chapter.content);
			holder.textLike.setText(chapter.isLike ? mActivity.getString(R.string.liked) : "");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgPhoto;
		TextView textName;
		TextView textContent;
		TextView textLike;
	}
}
