/*
 * Shows a list of AfProfileInfo held by reference rather than copied, so changes the caller makes
 * appear once a redraw is requested. getView fills one row per profile, hides the distance, range
 * and time parts, and draws the score in the font passed in when there is one. A null list gives
 * zero rows.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.graphics.Typeface;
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
import com.core.AfProfileInfo;

import java.util.ArrayList;

/**
 * Rows of the nearby-star list: avatar, name, sex/age, status and charm score.
 */
public class NearbyStarListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AfProfileInfo> mList;
	private Typeface mFontFace;

	public NearbyStarListAdapter(Context context, ArrayList<AfProfileInfo> list, Typeface fontFace) {
		mContext = context;
		// Kept by reference and may be null, which getCount reports as zero rows.
		mList = list;
		mFontFace = fontFace;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public AfProfileInfo getItem(int position) {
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
			// Distance, range and time are hidden once when the row is made; recycled rows keep
			// them hidden.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.miss_nigeria_list_item, null);
			holder = new ViewHolder();
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.textAge = (TextView) convertView.findViewById(R.id.text_age);
			holder.textSign = (TextView) convertView.findViewById(R.id.text_sign);
			holder.textScore = (TextView) convertView.findViewById(R.id.text_score);
			// With a null font the score keeps the layout's own typeface.
			if (mFontFace != null) {
				holder.textScore.setTypeface(mFontFace);
			}
			convertView.findViewById(R.id.text_distance).setVisibility(View.GONE);
			convertView.findViewById(R.id.text_range).setVisibility(View.GONE);
			convertView.findViewById(R.id.text_time).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AfProfileInfo info = mList.get(position);
		String name = info.name;
		// A null or empty name falls back to the afId with every "a" removed.
		if (StringUtil.isNullOrEmpty(name) && info.afId != null) {
			name = info.afId.replace("a", "");
		}
		holder.textName.setText(name);
		holder.textAge.setText(String.valueOf(info.age));
		// Only the background depends on sex here: 0 picks the male one, any other value the
		// female one.
		holder.textAge.setBackgroundResource(info.sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
		holder.textSign.setText(StringUtil.isNullOrEmpty(info.signature) ? mContext.getString(R.string.default_signature)
				: info.signature);
		// A profile without dating data shows "0"; otherwise its charm_level is shown.
		holder.textScore.setText(info.dating == null ? "0" : String.valueOf(info.dating.charm_level));
		AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name, "160x160",
				info.getServerUrl(), info.sex);
		// The two-argument displayImage is used here, with no scroll state passed.
		ImageLoader.getInstance().displayImage(holder.imgPhoto, imageInfo);
		return convertView;
	}

	class ViewHolder {
		ImageView imgPhoto;
		TextView textName;
		TextView textAge;
		TextView textSign;
		TextView textScore;
	}
}
