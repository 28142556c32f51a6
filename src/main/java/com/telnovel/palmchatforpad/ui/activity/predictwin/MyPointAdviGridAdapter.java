/*
 * Pager adapter for the points banner. Each page is a prebuilt ImageView from mPagerViews, filled
 * with the picture of the ad at the same position in mDataList, and clicking it opens that ad's
 * link. Both lists belong to the caller, which refills them in place and then notifies the
 * adapter. The page count comes from the views while the data is read by the same position, so the
 * two lists must have equal length.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.image.CommonImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfPrizeInfo;

import java.util.ArrayList;

public class MyPointAdviGridAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<View> mPagerViews;
	private ArrayList<AfPrizeInfo.GiftAds> mDataList;

	public MyPointAdviGridAdapter(Context context, ArrayList<View> pageViews, ArrayList<AfPrizeInfo.GiftAds> list) {
		mContext = context;
		mPagerViews = pageViews;
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mPagerViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * POSITION_NONE makes the ViewPager drop and rebuild every page on each notifyDataSetChanged,
	 * so refilled lists appear at once.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		int listSize = mDataList.size();
		ImageView rootView;
		// With no ad data, nothing is added to the container and null is returned.
		if (listSize == 0) {
			rootView = null;
		} else {
			rootView = ((ImageView) mPagerViews.get(position));
			final AfPrizeInfo.GiftAds ad = mDataList.get(position);
			CommonImageInfo cii = new CommonImageInfo(ad.picurl);
			ImageLoader.getInstance().displayImage(rootView, cii);
			setBannerClickListener(rootView, ad);
			container.addView(mPagerViews.get(position));
		}

		return rootView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mPagerViews.get(position));
	}

	private void setBannerClickListener(ImageView imageView, final AfPrizeInfo.GiftAds ad) {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toDetail(ad);
			}
		});
	}

	private void toDetail(AfPrizeInfo.GiftAds ad) {
		// An empty url makes the banner click do nothing. Any failure to parse the url or start
		// the view intent is only printed.
		if (!CommonUtils.isEmpty(ad.url)) {
			try {
				Uri uri = Uri.parse(ad.url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
