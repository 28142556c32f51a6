/*
 * Shows a paged grid of profiles in a ViewPager, with four profiles on each page, drawing each
 * page into a View that the caller built in advance. The constructor takes the page views and the
 * profile list. instantiateItem fills the four name, age and photo slots of page p from list
 * indexes 4p to 4p+3, then attaches that page to the container, and destroyItem detaches the same
 * View again. Each photo gets a click listener that calls toProfile, which records analytics
 * events and opens either the own-profile screen or another user's profile screen. The page count
 * comes from the views list, so that list and the data list must agree in size.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Holds no page state beyond its three fields. The same View objects are bound again each time a
 * page is created, so anything set on a page during binding stays on it until the next bind
 * overwrites it.
 */
public class MissNigeriaGridAdapter extends PagerAdapter {
    /**
     * Profiles to show, read in groups of four per page. The list object belongs to the caller,
     * and the constructor changes its elements.
     */
    private ArrayList<AfProfileInfo> mDataList;
    private Context mContext;
    /**
     * One prebuilt View per page. Its size is the page count, and each view must contain the four
     * name, age and photo ids looked up in instantiateItem.
     */
    private ArrayList<View> mPagerViews;


    /**
     * Keeps references to both lists rather than copies. It sets sex to 1 on every profile in the
     * list, so each avatar request built later receives that value.
     */
    public MissNigeriaGridAdapter(Context context, ArrayList<View> views, ArrayList<AfProfileInfo> list) {
        this.mContext = context;
        this.mPagerViews = views;
        mDataList = list;
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).sex=1;
        }
    }

    @Override
    public int getCount() {
        // Counts pages from the views list, not from the data. Five views therefore need at least
        // twenty profiles, because page 4 reads indexes 16 to 19 of mDataList.
        return mPagerViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page View itself as the key, so an identity comparison is
        // enough to match a view to its page.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;// 返回这个的主要作用是每次调用notifyDataSetChanged()时instantiateItem()方法也会重新初始化一次
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // With no data, the page is neither filled nor added to the container, and null becomes
        // the key for that position.
        if (mDataList.size() == 0) {
            return null;
        } else {
            // mDataList中存在数据，开始写入

            View v = mPagerViews.get(position);

            // Each page layout holds four slots, and slot k uses the views whose ids end in k. The
            // switch below maps slots 1 to 4 of page p to list indexes 4p to 4p+3.
            TextView name_1 = (TextView) v.findViewById(R.id.text_name1);
            TextView name_2 = (TextView) v.findViewById(R.id.text_name2);
            TextView name_3 = (TextView) v.findViewById(R.id.text_name3);
            TextView name_4 = (TextView) v.findViewById(R.id.text_name4);

            TextView age_1 = (TextView) v.findViewById(R.id.text_age1);
            TextView age_2 = (TextView) v.findViewById(R.id.text_age2);
            TextView age_3 = (TextView) v.findViewById(R.id.text_age3);
            TextView age_4 = (TextView) v.findViewById(R.id.text_age4);

            ImageView img_photo_1 = (ImageView) v.findViewById(R.id.img_photo1);
            ImageView img_photo_2 = (ImageView) v.findViewById(R.id.img_photo2);
            ImageView img_photo_3 = (ImageView) v.findViewById(R.id.img_photo3);
            ImageView img_photo_4 = (ImageView) v.findViewById(R.id.img_photo4);
            AvatarImageInfo avatarImageInfo;
            // Only pages 0 to 4 are filled. For position 2, for example, slots 1 to 4 get the
            // profiles at indexes 8, 9, 10 and 11. A position of 5 or more reaches default, and
            // the page is added with whatever text and images it last held.
            switch (position) {
                case 0:

                    AfProfileInfo model = mDataList.get(0);

                    AfProfileInfo model1 = mDataList.get(1);

                    AfProfileInfo model2 = mDataList.get(2);

                    AfProfileInfo model3 = mDataList.get(3);

                    name_1.setText(model.name);
                    name_2.setText(model1.name);
                    name_3.setText(model2.name);
                    name_4.setText(model3.name);

                    age_1.setText(String.valueOf(model.age));
                    age_2.setText(String.valueOf(model1.age));
                    age_3.setText(String.valueOf(model2.age));
                    age_4.setText(String.valueOf(model3.age));

                {
                    // Builds an avatar request for this profile at 160x160 from the head afid,
                    // serial, name, server url and sex, then hands it to the shared ImageLoader
                    // together with the first photo slot. The remaining arguments are passed
                    // through as given.
                    avatarImageInfo = new AvatarImageInfo(model.getAfidFromHead(), model.getSerialFromHead(), model.name, "160x160", model.getServerUrl(), model.sex, false, false, true);
                }
                ImageLoader.getInstance().displayImage(img_photo_1, avatarImageInfo);

                {
                    avatarImageInfo = new AvatarImageInfo(model1.getAfidFromHead(), model1.getSerialFromHead(), model1.name, "160x160", model1.getServerUrl(), model1.sex, false, false, true);
                }
                ImageLoader.getInstance().displayImage(img_photo_2, avatarImageInfo);

                {
                    avatarImageInfo = new AvatarImageInfo(model2.getAfidFromHead(), model2.getSerialFromHead(), model2.name, "160x160", model2.getServerUrl(), model2.sex, false, false, true);
                }
                ImageLoader.getInstance().displayImage(img_photo_3, avatarImageInfo);

                {
                    avatarImageInfo = new AvatarImageInfo(model3.getAfidFromHead(), model3.getSerialFromHead(), model3.name, "160x160", model3.getServerUrl(), model3.sex, false, false, true);
                }
                ImageLoader.getInstance().displayImage(img_photo_4, avatarImageInfo);
                // Click listeners are set on every bind, which replaces any listener an earlier
                // bind left on the reused view. A tap therefore always opens the profile currently
                // shown in that slot.
                onClickHeadListener(img_photo_1, model);
                onClickHeadListener(img_photo_2, model1);
                onClickHeadListener(img_photo_3, model2);
                onClickHeadListener(img_photo_4, model3);

                break;

                case 1:
                    // Page 1 repeats the page 0 steps for list indexes 4 to 7, so the list needs
                    // at least 8 entries before this page can be drawn.
                    AfProfileInfo model4 = mDataList.get(4);
                    AfProfileInfo model5 = mDataList.get(5);
                    AfProfileInfo model6 = mDataList.get(6);
                    AfProfileInfo model7 = mDataList.get(7);

                    name_1.setText(model4.name);
                    name_2.setText(model5.name);
                    name_3.setText(model6.name);
                    name_4.setText(model7.name);

                    age_1.setText(String.valueOf(model4.age));
                    age_2.setText(String.valueOf(model5.age));
                    age_3.setText(String.valueOf(model6.age));
                    age_4.setText(String.valueOf(model7.age));

                    {
                        avatarImageInfo = new AvatarImageInfo(model4.getAfidFromHead(), model4.getSerialFromHead(), model4.name, "160x160", model4.getServerUrl(), model4.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_1, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model5.getAfidFromHead(), model5.getSerialFromHead(), model5.name, "160x160", model5.getServerUrl(), model5.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_2, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model6.getAfidFromHead(), model6.getSerialFromHead(), model6.name, "160x160", model6.getServerUrl(), model6.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_3, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model7.getAfidFromHead(), model7.getSerialFromHead(), model7.name, "160x160", model7.getServerUrl(), model7.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_4, avatarImageInfo);


                    onClickHeadListener(img_photo_1, model4);
                    onClickHeadListener(img_photo_2, model5);
                    onClickHeadListener(img_photo_3, model6);
                    onClickHeadListener(img_photo_4, model7);

                    break;

                case 2:
                    // Page 2 repeats the same steps for list indexes 8 to 11, so the list needs at
                    // least 12 entries.
                    AfProfileInfo model8 = mDataList.get(8);
                    AfProfileInfo model9 = mDataList.get(9);
                    AfProfileInfo model10 = mDataList.get(10);
                    AfProfileInfo model11 = mDataList.get(11);

                    name_1.setText(model8.name);
                    name_2.setText(model9.name);
                    name_3.setText(model10.name);
                    name_4.setText(model11.name);

                    age_1.setText(String.valueOf(model8.age));
                    age_2.setText(String.valueOf(model9.age));
                    age_3.setText(String.valueOf(model10.age));
                    age_4.setText(String.valueOf(model11.age));

                    {
                        avatarImageInfo = new AvatarImageInfo(model8.getAfidFromHead(), model8.getSerialFromHead(), model8.name, "160x160", model8.getServerUrl(), model8.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_1, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model9.getAfidFromHead(), model9.getSerialFromHead(), model9.name, "160x160", model9.getServerUrl(), model9.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_2, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model10.getAfidFromHead(), model10.getSerialFromHead(), model10.name, "160x160", model10.getServerUrl(), model10.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_3, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model11.getAfidFromHead(), model11.getSerialFromHead(), model11.name, "160x160", model11.getServerUrl(), model11.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_4, avatarImageInfo);


                    onClickHeadListener(img_photo_1, model8);
                    onClickHeadListener(img_photo_2, model9);
                    onClickHeadListener(img_photo_3, model10);
                    onClickHeadListener(img_photo_4, model11);
                    break;
                case 3:
                    // Page 3 repeats the same steps for list indexes 12 to 15, so the list needs
                    // at least 16 entries.
                    AfProfileInfo model12 = mDataList.get(12);
                    AfProfileInfo model13 = mDataList.get(13);
                    AfProfileInfo model14 = mDataList.get(14);
                    AfProfileInfo model15 = mDataList.get(15);
                    name_1.setText(model12.name);
                    name_2.setText(model13.name);
                    name_3.setText(model14.name);
                    name_4.setText(model15.name);

                    age_1.setText(String.valueOf(model12.age));
                    age_2.setText(String.valueOf(model13.age));
                    age_3.setText(String.valueOf(model14.age));
                    age_4.setText(String.valueOf(model15.age));

                    {
                        avatarImageInfo = new AvatarImageInfo(model12.getAfidFromHead(), model12.getSerialFromHead(), model12.name, "160x160", model12.getServerUrl(), model12.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_1, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model13.getAfidFromHead(), model13.getSerialFromHead(), model13.name, "160x160", model13.getServerUrl(), model13.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_2, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model14.getAfidFromHead(), model14.getSerialFromHead(), model14.name, "160x160", model14.getServerUrl(), model14.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_3, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model15.getAfidFromHead(), model15.getSerialFromHead(), model15.name, "160x160", model15.getServerUrl(), model15.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_4, avatarImageInfo);
                    onClickHeadListener(img_photo_1, model12);
                    onClickHeadListener(img_photo_2, model13);
                    onClickHeadListener(img_photo_3, model14);
                    onClickHeadListener(img_photo_4, model15);
                    break;
                case 4:

                    // Page 4 covers list indexes 16 to 19, the last group this switch reads, so
                    // the list needs 20 entries for this page.
                    AfProfileInfo model16 = mDataList.get(16);
                    AfProfileInfo model17 = mDataList.get(17);
                    AfProfileInfo model18 = mDataList.get(18);
                    AfProfileInfo model19 = mDataList.get(19);
                    name_1.setText(model16.name);
                    name_2.setText(model17.name);
                    name_3.setText(model18.name);
                    name_4.setText(model19.name);

                    age_1.setText(String.valueOf(model16.age));
                    age_2.setText(String.valueOf(model17.age));
                    age_3.setText(String.valueOf(model18.age));
                    age_4.setText(String.valueOf(model19.age));

                    {
                        avatarImageInfo = new AvatarImageInfo(model16.getAfidFromHead(), model16.getSerialFromHead(), model16.name, "160x160", model16.getServerUrl(), model16.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_1, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model17.getAfidFromHead(), model17.getSerialFromHead(), model17.name, "160x160", model17.getServerUrl(), model17.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_2, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model18.getAfidFromHead(), model18.getSerialFromHead(), model18.name, "160x160", model18.getServerUrl(), model18.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_3, avatarImageInfo);

                    {
                        avatarImageInfo = new AvatarImageInfo(model19.getAfidFromHead(), model19.getSerialFromHead(), model19.name, "160x160", model19.getServerUrl(), model19.sex, false, false, true);
                    }
                    ImageLoader.getInstance().displayImage(img_photo_4, avatarImageInfo);
                    onClickHeadListener(img_photo_1, model16);
                    onClickHeadListener(img_photo_2, model17);
                    onClickHeadListener(img_photo_3, model18);
                    onClickHeadListener(img_photo_4, model19);

                    break;

                default:
                    break;
            }
            // The same View object is reused on every bind, so destroyItem must have detached it
            // from its earlier parent before this page is instantiated again.
            container.addView(mPagerViews.get(position));// 添加页卡
            return mPagerViews.get(position);// 返回页卡
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view by position rather than by the object argument. Both refer to the same
        // View, because instantiateItem returned mPagerViews.get(position) for that position.
        container.removeView(mPagerViews.get(position));// 删除页卡
    }

    /**
     * Installs a listener on the photo that passes the profile captured at bind time to toProfile.
     */
    private void onClickHeadListener(ImageView iv, final AfProfileInfo afProfile) {
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toProfile(afProfile);

            }
        });
    }

    /**
     * Does nothing for a profile whose afId is null. Otherwise it stores two counters through
     * ReadyConfigXML, sends the same two event names to Umeng analytics, and then picks the target
     * screen by comparing afId with the cached own profile.
     */
    private void toProfile(final AfProfileInfo profile) {

        if (profile.afId != null) {
            new ReadyConfigXML().saveReadyInt("miss_t_pf");
            MobclickAgent.onEvent(mContext, "miss_t_pf");
            new ReadyConfigXML().saveReadyInt("missnew_t_pf");
            MobclickAgent.onEvent(mContext, "missnew_t_pf");

            AfProfileInfo myProfile = CacheManager.getInstance().getMyProfile();
            // A match opens the own-profile screen with only the afId, packed in a Bundle. Any
            // other user opens ProfileActivity with the whole profile object, a true flag and the
            // afId as extras, all started from the adapter's context.
            if (profile.afId.equals(myProfile.afId)) {
                Bundle bundle = new Bundle();
                bundle.putString(JsonConstant.KEY_AFID, profile.afId);
                Intent intent = new Intent(mContext, MyProfileActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra(JsonConstant.KEY_PROFILE, profile);
                intent.putExtra(JsonConstant.KEY_FLAG, true);
                intent.putExtra(JsonConstant.KEY_AFID, profile.afId);
                mContext.startActivity(intent);
            }
        }
    }
}
