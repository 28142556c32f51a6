/*
 * Feeds a ViewPager with pre-built page views, filling each of the first three pages with the
 * names, ages and 160x160 avatars of profiles from a shared list, and wiring each avatar to open
 * that person's profile. The pager calls instantiateItem for a page, which binds three profiles to
 * the page's three slots, adds the view to the container and returns the same view as its key, so
 * isViewFromObject can compare by identity. destroyItem later removes that view. Both lists are
 * held by reference from the caller. Avatar taps go through onClickHeadListener to toProfile,
 * which picks the screen to open.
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
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;

public class NearbystarGridAdapter extends PagerAdapter {
	
    /**
     * Pre-inflated page layouts, one per page; the size of this list, not of the profile list,
     * sets the page count.
     */
    private ArrayList<View> mPagerViews;
    private Context mContext;
    /**
     * Profiles laid out three per page in order: page 0 uses indices 0 to 2, page 1 uses 3 to 5,
     * and page 2 uses 6 to 8.
     */
    private ArrayList<AfProfileInfo> mDataList;
    /**
     * Stores the caller's lists by reference, so later changes to them show up the next time a
     * page is instantiated.
     */
    public NearbystarGridAdapter(Context mContext,ArrayList<View> mPagerViews,ArrayList<AfProfileInfo> mDataList){
        this.mContext = mContext;
        this.mPagerViews = mPagerViews;
        this.mDataList = mDataList;
    }
    @Override
    public int getCount() {
        return mPagerViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every existing page as stale, so notifyDataSetChanged
        // destroys and rebuilds all pages, and they rebind to the current mDataList.
        return POSITION_NONE;
    }

    // Each page shows three consecutive profiles of mDataList.
    @Override
    public View instantiateItem(ViewGroup container, int position) {
    	int size = mDataList.size() ;
    	// With no profiles the page is neither bound nor added, and ViewPager receives null as the
    	// key for this position.
    	if(size == 0 )
    		return null ;
        // The cached view is reused and rebound on each call, so for pages 0 to 2 all three slots
        // are overwritten every time.
        View view = mPagerViews.get(position);
        TextView textName1 = (TextView) view.findViewById(R.id.text_name1) ;
        TextView textName2 = (TextView) view.findViewById(R.id.text_name2) ;
        TextView textName3 = (TextView) view.findViewById(R.id.text_name3) ;
        TextView text_age1 = (TextView) view.findViewById(R.id.text_age1);
        TextView text_age2 = (TextView) view.findViewById(R.id.text_age2);
        TextView text_age3 = (TextView) view.findViewById(R.id.text_age3);

        ImageView img_photo1 = (ImageView)view.findViewById(R.id.img_photo1);
        ImageView img_photo2 = (ImageView)view.findViewById(R.id.img_photo2);
        ImageView img_photo3 = (ImageView)view.findViewById(R.id.img_photo3);
        // Each case reads fixed indices, so page n needs at least 3n+3 profiles. Page 2, for
        // example, reads index 8 and so needs nine entries, or get throws
        // IndexOutOfBoundsException.
        switch (position) {
		case 0:
			AfProfileInfo p0 = mDataList.get(0);
			AfProfileInfo p1 = mDataList.get(1) ;
			AfProfileInfo p2 = mDataList.get(2) ;

			textName1.setText(p0.name);
			textName2.setText(p1.name);
			textName3.setText(p2.name);
			
			text_age1.setText(String.valueOf(p0.age));
			text_age2.setText(String.valueOf(p1.age));
			text_age3.setText(String.valueOf(p2.age));
			
			// The avatar request uses the id and serial taken from the profile's head data at size
			// 160x160, and is handed to the shared ImageLoader for this slot.
			AvatarImageInfo avatarInfo1 = new AvatarImageInfo(
	                p0.getAfidFromHead(),
	                p0.getSerialFromHead(), p0.name,
	                "160x160",  p0.getServerUrl(),
	                p0.sex, false, false);
	        ImageLoader.getInstance().displayImage(img_photo1,
	                avatarInfo1);
	        AvatarImageInfo avatarInfo2 = new AvatarImageInfo(
	        		 p1.getAfidFromHead(),
	        		 p1.getSerialFromHead(), p1.name,
	                "160x160", p1.getServerUrl(),
	                p1.sex, false, false);
	        ImageLoader.getInstance().displayImage(img_photo2,
	                avatarInfo2);
	        AvatarImageInfo avatarInfo3 = new AvatarImageInfo(
	        		 p2.getAfidFromHead(),
	        		 p2.getSerialFromHead(), p2.name,
	                "160x160", p2.getServerUrl(),
	                p2.sex, false, false);
	        ImageLoader.getInstance().displayImage(img_photo3,
	                avatarInfo3);
	        // Listeners are reattached on every bind, so a reused view opens the profile now shown
	        // in its slot rather than one bound earlier.
	        onClickHeadListener(img_photo1, p0);
	        onClickHeadListener(img_photo2, p1);
	        onClickHeadListener(img_photo3, p2);
			break;
		case 1:
			AfProfileInfo p3 = mDataList.get(3);
			AfProfileInfo p4 = mDataList.get(4) ;
			AfProfileInfo p5 = mDataList.get(5) ;

			textName1.setText(p3.name);
			textName2.setText(p4.name);
			textName3.setText(p5.name);
			
			text_age1.setText(String.valueOf(p3.age));
			text_age2.setText(String.valueOf(p4.age));
			text_age3.setText(String.valueOf(p5.age));
			
			AvatarImageInfo avatarInfo4 = new AvatarImageInfo(
					p3.getAfidFromHead(),
					p3.getSerialFromHead(), p3.name,
	                "160x160", p3.getServerUrl(),
	                p3.sex, false, false);
	        ImageLoader.getInstance().displayImage(img_photo1,
	                avatarInfo4);
	        AvatarImageInfo avatarInfo5 = new AvatarImageInfo(
	        		p4.getAfidFromHead(),
	        		p4.getSerialFromHead(), p4.name,
	                "160x160",  p4.getServerUrl(),
	                p4.sex, false, false);
	        ImageLoader.getInstance().displayImage(img_photo2,
	                avatarInfo5);
	        AvatarImageInfo avatarInfo6 = new AvatarImageInfo(
	        		p5.getAfidFromHead(),
	        		p5.getSerialFromHead(), p5.name,
	                "160x160", p5.getServerUrl(),
	                p5.sex, false, false);
	        ImageLoader.getInstance().displayImage(img_photo3,
	                avatarInfo6);
	        onClickHeadListener(img_photo1, p3);
	        onClickHeadListener(img_photo2, p4);
	        onClickHeadListener(img_photo3, p5);
			break;
		case 2:
			AfProfileInfo p6 = mDataList.get(6);
			AfProfileInfo p7 = mDataList.get(7) ;
			AfProfileInfo p8 = mDataList.get(8) ;
			textName1.setText(p6.name);
			textName2.setText(p7.name);
			textName3.setText(p8.name);
			
			 text_age1.setText(String.valueOf(p6.age));
			 text_age2.setText(String.valueOf(p7.age));
			 text_age3.setText(String.valueOf(p8.age));
			 
			 AvatarImageInfo avatarInfo7 = new AvatarImageInfo(
						p6.getAfidFromHead(),
						p6.getSerialFromHead(),
						p6.name,"160x160",
						 p6.getServerUrl(),
	                p6.sex, false, false);
	            ImageLoader.getInstance().displayImage(img_photo1,
	                    avatarInfo7);
	            AvatarImageInfo avatarInfo8 = new AvatarImageInfo(
	            		p7.getAfidFromHead(),
	            		p7.getSerialFromHead(),
	                     p7.name,
	                    "160x160", p7.getServerUrl(),
	                    p7.sex, false, false);
	            ImageLoader.getInstance().displayImage(img_photo2,
	                    avatarInfo8);
	            AvatarImageInfo avatarInfo9 = new AvatarImageInfo(
	            		p8.getAfidFromHead(),
	            		p8.getSerialFromHead(), p8.name,
	                    "160x160", p8.getServerUrl(),
	                    p8.sex, false, false);
	            ImageLoader.getInstance().displayImage(img_photo3,
	                    avatarInfo9);
	            onClickHeadListener(img_photo1, p6);
		        onClickHeadListener(img_photo2, p7);
		        onClickHeadListener(img_photo3, p8);
			break;
			
		// Positions past 2 keep whatever the view already shows, but the view is still added and
		// returned below.
		default:
			break;
		}
        // The same object is added and returned, which is what the identity check in
        // isViewFromObject relies on.
        container.addView(mPagerViews.get(position));
        return mPagerViews.get(position);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position rather than by the passed object; both refer to the same view
        // because instantiateItem returns the list entry.
        container.removeView(mPagerViews.get(position));
    }
    
    /**
     * The profile is captured as a final variable by the anonymous listener, so each avatar opens
     * the profile that was bound when the listener was set.
     */
    private void onClickHeadListener(ImageView head, final AfProfileInfo mProfile)
	{
		head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toProfile(mProfile) ;
			}
		}) ;
	}

	/**
	 * A profile with a null afId ignores the tap. Otherwise its id is compared with the signed-in
	 * user's cached profile. On a match, MyProfileActivity opens with only the id in a Bundle. Any
	 * other id opens ProfileActivity with the full profile, the flag set to true, and the id.
	 */
	private void toProfile(AfProfileInfo mProfile) {
		if (mProfile.afId != null) {
			AfProfileInfo mMyProfile = CacheManager.getInstance().getMyProfile();
			if (mProfile.afId.equals(mMyProfile.afId)) {
				Bundle mBundle = new Bundle();
				mBundle.putString(JsonConstant.KEY_AFID, mProfile.afId);
				Intent mIntent = new Intent(mContext,
						MyProfileActivity.class);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(mContext,
						ProfileActivity.class);
				mIntent.putExtra(JsonConstant.KEY_PROFILE, mProfile);
				mIntent.putExtra(JsonConstant.KEY_FLAG, true);
				mIntent.putExtra(JsonConstant.KEY_AFID, mProfile.afId);
				mContext.startActivity(mIntent);
			}
		}
	}

}
