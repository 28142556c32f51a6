/*
 * Shows the user's point balance, an unread badge and an auto-scrolling ad banner, with buttons
 * that open recharging or the records screen. The ads are requested once the fragment becomes
 * visible, and the reply arrives in AfOnResult, which rebuilds the banner through updateGrid.
 * mPagerViews and mGridData are shared with MyPointAdviGridAdapter and are refilled in place
 * before it is notified. Scrolling is a Handler chain that reposts itself. onResume and lifting a
 * finger start it, while onPause and pressing or dragging stop it.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.customview.AdvViewPager;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfLottery;
import com.core.AfPrizeInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPointsFragment extends BaseFragment implements View.OnClickListener, AfHttpResultListener {
    private static final String TAG = MyPointsFragment.class.getSimpleName();
    private Button mRechargeBtn;
    private Button mRecordBtn;
    private AdvViewPager mGridPager;
    private ArrayList<View> mPagerViews = new ArrayList<>();
    private ArrayList<AfPrizeInfo.GiftAds> mGridData = new ArrayList<>();
    private MyPointAdviGridAdapter mGridAdapter;
    private LinearLayout mDots;
    /**
     * Drives the banner. stopAutoScroll clears every callback on it, so any pending step is
     * dropped at once.
     */
    private Handler mTimer = new Handler();
    private TextView mTvMyPointsNum;
    private TextView mUnread_msg_predict;
    private View mAdvertisementView;
    /**
     * Set only after a successful ads reply, so a failed request is sent again the next time the
     * fragment becomes visible.
     */
    private boolean isReqedGiftsAdsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_my_point);

        mRechargeBtn = (Button) findViewById(R.id.btn_recharge_point);
        mRecordBtn = (Button) findViewById(R.id.btn_points_record);
        mTvMyPointsNum = (TextView) findViewById(R.id.tv_mypoints_num);

        mRechargeBtn.setOnClickListener(this);
        mRecordBtn.setOnClickListener(this);

        // 我的我是否有未读
        mUnread_msg_predict = (TextView) findViewById(R.id.unread_msg_predict);
        // Either unread flag shows the badge. When both are clear, setUnread(false) also resets
        // the stored flags and the tab's badge.
        if (SharePreferenceUtils.getInstance(getActivity()).getUnReadExchange() || SharePreferenceUtils.getInstance(getActivity()).getUnReadPredictPrize()) {
            setUnread(true);
        } else {
            setUnread(false);
        }
        // 广告位
        mAdvertisementView = findViewById(R.id.advertisement);
        mDots = (LinearLayout) findViewById(R.id.dots);
        mGridPager = (AdvViewPager) findViewById(R.id.pager_star);
        // The height is the display width divided by 2.4; for example, a width of 1200 px gives a
        // 500 px banner.
        int bannerHeight = (int) (ImageUtil.DISPLAYW / 2.4F);
        mGridPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));

        mGridPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing or dragging halts the timer and lifting restarts it, so a page does not
                // change under the finger. Returning false lets the pager still handle the swipe.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAutoScroll(0);
                        break;

                }
                return false;
            }
        });

        mGridAdapter = new MyPointAdviGridAdapter(context, mPagerViews, mGridData);
        mGridPager.setAdapter(mGridAdapter);
        // Refills the pages when the data outlived an earlier view. A copy is passed because
        // updateGrid clears mGridData before adding, which would empty the list if mGridData
        // itself were the argument.
        if (!mGridData.isEmpty()) {
            mAdvertisementView.setVisibility(View.VISIBLE);
            updateGrid(new ArrayList<>(mGridData));
        }

        mGridPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The dots' tag holds the dot that is currently lit, so only that one is dimmed
                // before the dot for the new position is lit.
                if (mDots.getTag() != null) {
                    ((ImageView) mDots.getTag()).setImageResource(R.drawable.store_page);
                }
                mDots.setTag(mDots.getChildAt(position));
                ((ImageView) mDots.getChildAt(position)).setImageResource(R.drawable.store_page_now);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopAutoScroll() in onPause(), so that only one timer chain runs while the
        // fragment is visible.
        startAutoScroll(0);
        MobclickAgent.onPageStart(TAG);

        if (SharePreferenceUtils.getInstance(getActivity()).getUnReadExchange() || SharePreferenceUtils.getInstance(getActivity()).getUnReadPredictPrize()) {
            setUnread(true);
        } else {
            setUnread(false);
        }

        // Read again on every resume, so the balance is current each time the fragment returns to
        // the foreground.
        mTvMyPointsNum.setText(CommonUtils.getMicrometerData(PalmchatApp.getApplication().getMyPoints()));
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
        MobclickAgent.onPageEnd(TAG);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge_point:
                // Recharging needs the cached lottery setup; without it, a network error toast is
                // shown instead. With it, a SIM that cannot be used shows a toast instead of
                // opening the recharge screen.
                AfLottery.LotteryInit li = CacheManager.getInstance().getLotteryInit();
                if (li != null) {

                    if (getActivity() != null && !CommonUtils.isCanUseSim(getActivity())) {

                        ToastManager.getInstance().show(context, getResources().getString(R.string.no_sim));
                    } else {
                        startActivity(new Intent(context, PredictSMSRechargingActivity.class));
                    }

                } else {
                    ToastManager.getInstance().show(context, R.string.network_unavailable);
                }
                break;

            case R.id.btn_points_record:
                startActivity(new Intent(getActivity(), PredictRecordsTab.class));
                break;
        }
    }

    /**
     * Showing the badge only changes visibility. Hiding it also clears both stored unread flags
     * and, when the host is PredictWinTab, that tab's exchange badge.
     */
    public void setUnread(boolean isUnRead) {
        if (isUnRead) {
            mUnread_msg_predict.setVisibility(View.VISIBLE);
        } else {
            mUnread_msg_predict.setVisibility(View.GONE);
            SharePreferenceUtils.getInstance(getActivity()).setUnReadExchange(false);
            SharePreferenceUtils.getInstance(getActivity()).setUnReadPredictPrize(false);

            if (getActivity() != null && getActivity() instanceof PredictWinTab) {

                if (getActivity() != null) {
                    ((PredictWinTab) getActivity()).setExchangeUnread(false);
                }

            }

        }
    }

    /**
     * Each run advances the pager and posts itself again after 4 seconds, so one call starts a
     * chain that runs until stopAutoScroll. Only pos 0 moves the pager, but the chain keeps
     * reposting for any value.
     */
    private void startAutoScroll(final int pos) {
        mTimer.postDelayed(new Runnable() {
            @Override
            public void run() {

                switch (pos) {
                    case 0:
                        int curItem = mGridPager.getCurrentItem();
                        curItem++;
                        // Wraps past the last page; with 3 pages, page 2 becomes 3, which is not
                        // below the count, so it goes back to 0.
                        if (curItem >= mGridAdapter.getCount()) {
                            curItem = 0;
                        }
                        mGridPager.setCurrentItem(curItem);
                        break;
                }
                mTimer.postDelayed(this, 4000L);

            }
        }, 4000L);
    }

    private void stopAutoScroll() {
        mTimer.removeCallbacksAndMessages(null);
    }

    /**
     * Creates one blank ImageView page and one dot per ad, lights the first dot and tags it as
     * current, so onPageSelected can dim it later. The pictures are loaded by the adapter when it
     * creates the pages.
     */
    private void updateGrid(ArrayList<AfPrizeInfo.GiftAds> banners) {
        mDots.removeAllViews();
        mPagerViews.clear();
        mGridData.clear();
        mGridData.addAll(banners);
        for (int i = 0; i < mGridData.size(); i++) {
            ImageView view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mPagerViews.add(view);

            // 动态生成点
            ImageView img = new ImageView(context);
            if (i == 0) {
                img.setImageResource(R.drawable.store_page_now);
            } else {
                img.setImageResource(R.drawable.store_page);
            }
            // The 10 px right padding spaces the dots apart.
            img.setPadding(0, 0, 10, 0);
            mDots.addView(img);

        }
        mGridAdapter.notifyDataSetChanged();
        mDots.setTag(mDots.getChildAt(0));
    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
        PalmchatLogUtils.println("flag = "+flag+" code="+code+ " result= "+result);
        // A zero code is success. Any other code shows an error toast, but only while the fragment
        // is attached and its activity is not finishing.
        if (code == 0) {
            switch (flag) {
                // gift ads list
                case 191:
                    AfPrizeInfo prizeInfo = (AfPrizeInfo) result;
                    if (prizeInfo != null) {
                        ArrayList<AfPrizeInfo.GiftAds> gtList = prizeInfo.giftAdsList;
                        // An empty list hides the whole ad area instead of leaving a blank pager.
                        if (gtList.size() > 0) {
                            mAdvertisementView.setVisibility(View.VISIBLE);
                            updateGrid(gtList);
                        } else {
                            mAdvertisementView.setVisibility(View.GONE);
                        }
                    }
                    isReqedGiftsAdsList = true;
                    break;
            }

        } else if (isAdded() && context != null && !context.isFinishing()) {
            Consts.getInstance().showToast(context, code, flag, http_code);

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //广告位
        if (getUserVisibleHint()) {
            if (getActivity() != null) {
                mTvMyPointsNum.setText(CommonUtils.getMicrometerData(PalmchatApp.getApplication().getMyPoints()));
            }

            if (!isReqedGiftsAdsList) {

                mAfCorePalmchat.AfHttpPredictGiftAds(CacheManager.getInstance().getMyProfile().afId, 0, 50, this);


            }
        }
    }

}
