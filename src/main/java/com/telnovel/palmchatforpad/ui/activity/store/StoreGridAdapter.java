/*
 * Pager adapter for store banners. Each page is an ImageView from the supplied view list, filled
 * from the banner at the same index. Images load only after setAddr supplies the address prefix.
 * Tapping a banner records an analytics event and opens the face detail screen for that banner.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.StoreImageInfo;
import com.core.AfStoreProdList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class StoreGridAdapter extends PagerAdapter {
    private ArrayList<View> mPagerViews;
    private ArrayList<AfStoreProdList.AfBannerInfo> mDataList;
    private String mStaticAddr;
    private Context mContext;

    public StoreGridAdapter(Context context, ArrayList<View> pagerViews, ArrayList<AfStoreProdList.AfBannerInfo> dataList) {
        this.mContext = context;
        this.mPagerViews = pagerViews;
        this.mDataList = dataList;
    }

    public void setAddr(String addr) {
        mStaticAddr = addr;
    }

    @Override
    public int getCount() {
        // The page count follows the view list, so the data list needs at least as many entries,
        // or get in instantiateItem fails.
        return mPagerViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new banner
        // data is picked up.
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        int listSize = mDataList.size();
        // With no banner data, nothing is added to the container and null is returned.
        if (listSize == 0) {
            return null;
        }

        ImageView view = (ImageView) mPagerViews.get(position);
        AfStoreProdList.AfBannerInfo banner = mDataList.get(position);

        if (mStaticAddr != null) {
            // The path is the prefix followed directly by image_path; a prefix a/ with image_path
            // b.png gives a/b.png.
            String proPath = mStaticAddr + banner.image_path;
            StoreImageInfo imageInfo = new StoreImageInfo(proPath, true);
            ImageLoader.getInstance().displayImage(view, imageInfo);
        }

        // The click listener is attached even when no image was requested because the address was
        // missing.
        setBannerClickListener(view, banner);
        container.addView(mPagerViews.get(position));

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mPagerViews.get(position));
    }

    private void setBannerClickListener(ImageView imageView, final AfStoreProdList.AfBannerInfo banner) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(banner);
            }
        });
    }

    private void toDetail(AfStoreProdList.AfBannerInfo banner) {
        new ReadyConfigXML().saveReadyInt("em_detail");
        MobclickAgent.onEvent(mContext, "em_detail");

        Bundle bundle = new Bundle();
        // The banner's image_id is passed to the detail screen under the key item_id.
        bundle.putString("item_id", banner.image_id);
        Intent intent = new Intent(mContext, ActivityStoreFaceDetail.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
