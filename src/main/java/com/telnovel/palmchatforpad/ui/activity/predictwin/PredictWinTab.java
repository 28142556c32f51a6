/*
 * Hosts the predict-to-win screen: four fragments sit in a pager, and each can be reached from a
 * title tab, under a header that shows the user's points and two context buttons. onCreate leaves
 * for the launch screen when no lottery setup is cached. Otherwise findViews must run before init,
 * because init configures views that findViews looks up. Page changes flow from the underline
 * indicator's listener into showSelectedOption, which marks the active tab, and into currIndex,
 * which decides what the op2 button does. Unread badges follow flags kept in shared preferences,
 * and the points total is shared with the application object.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.LaunchActivity;
import com.telnovel.palmchatforpad.ui.activity.MenuAdatper;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.customview.CustomViewPager;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.ui.customview.UnderlinePageIndicator;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 预测赢币首页面
 */
public class PredictWinTab extends BaseFragmentActivity implements ListDialog.OnItemClick, View.OnClickListener {

    /**
     * Page indexes. They must match the order in which init adds fragments to listFragments,
     * because the pager, the tabs and the button logic all use these numbers as positions.
     */
    public static final int CONTENT_FRAGMENT_PREDICT = 0;
    public static final int CONTENT_FRAGMENT_MYPREDICT = 1;
    public static final int CONTENT_FRAGMENT_RANKING = 2;
    public static final int CONTENT_FRAGMENT_MYPOINTS = 3;

    public ArrayList<Fragment> listFragments;
    MenuAdatper adapter;
    public CustomViewPager viewpager;

    public Context mContext;

    /**
     * Last page reported by the indicator listener. op2's click handler reads it to choose between
     * opening the menu and jumping to the points page.
     */
    private int currIndex = 0;
    private ImageView img_op2, img_op1;
    private View layout_predict;
    private View layout_mypredict;
    private View layout_ranking;
    private View layout_mypoints;
    private TextView tv_mypoints;
    public View mTabsView;
    public View mTitleView;


    private PredictFragment predictFragment;
    private MyPredictFragment myPredictFragment;
    private RankingFragment rankingFragment;
    private MyPointsFragment myPointsFragment;


    private ImageView me_back;
    
    private ImageView unread_notification;
    private ImageView unread_record_notification;


    public boolean surebet_success = false;

    /**
     * on create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without cached lottery setup data the screen cannot be built, so the user is sent to the
        // launch screen and this activity closes without inflating any layout.
        if (CacheManager.getInstance().getLotteryInit() == null) {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_predictwin_tab);
            findViews();
            init();

            // The highlight is set directly because ViewPager reports no page selection when the
            // requested item is already the current one, which page 0 is at start.
            showSelectedOption(CONTENT_FRAGMENT_PREDICT);
            viewpager.setCurrentItem(CONTENT_FRAGMENT_PREDICT);


            Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
            // Dimensions passed in the intent take precedence over the real display size. Example:
            // a non-HD 1280x800 pair has w greater than h, so the screen locks to landscape, while
            // an HD pair always locks to portrait.
            int w = getIntent().getIntExtra("display_width",defaultDisplay.getWidth());
            int h = getIntent().getIntExtra("display_height",defaultDisplay.getHeight());
            if (CommonUtils.isHD(w,h)) {
                super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else {
                if (w > h) {
                    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else {
                    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

    }

    /*
     * find views
     */
    private void findViews() {

        img_op2 = (ImageView) findViewById(R.id.op2);
        img_op2.setOnClickListener(this);
        img_op1 = (ImageView) findViewById(R.id.op1);
        img_op1.setOnClickListener(this);
        // op1 opens the prediction results screen. The page listener makes it visible only on the
        // My Predict page.
        img_op1.setBackgroundResource(R.drawable.img_ic_history_more);
        tv_mypoints = (TextView) findViewById(R.id.tv_mypoints);

        // title: icon
        layout_predict = findViewById(R.id.layout_predict);
        layout_mypredict = findViewById(R.id.layout_mypredict);
        layout_ranking = findViewById(R.id.layout_ranking);
        layout_mypoints = findViewById(R.id.layout_mypoints);


        layout_predict.setOnClickListener(new MyOnClickListener(CONTENT_FRAGMENT_PREDICT));
        layout_mypredict.setOnClickListener(new MyOnClickListener(CONTENT_FRAGMENT_MYPREDICT));
        layout_ranking.setOnClickListener(new MyOnClickListener(CONTENT_FRAGMENT_RANKING));
        layout_mypoints.setOnClickListener(new MyOnClickListener(CONTENT_FRAGMENT_MYPOINTS));

        viewpager = (CustomViewPager) findViewById(R.id.viewpager);
        viewpager.setScanScroll(false);
        mTitleView = findViewById(R.id.title_layout);
        mTabsView = findViewById(R.id.tabs);
        unread_notification = (ImageView) findViewById(R.id.unread_notification);
        unread_record_notification = (ImageView) findViewById(R.id.unread_record_notification);
        me_back = (ImageView) findViewById(R.id.back_button);
        me_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The exchange badge shows when either the exchange flag or the predict-prize unread flag
        // is set. It hides only when both are clear.
        if (!SharePreferenceUtils.getInstance(this).getUnReadExchange() && !SharePreferenceUtils.getInstance(this).getUnReadPredictPrize()) {
            setExchangeUnread(false);
        } else {
            setExchangeUnread(true);
        }
        
        setRecordUnread(SharePreferenceUtils.getInstance(this).getUnReadPredictRecord());
    }

    /**
     * exchange unread indicator, that tells to Exchange Awards
     *
     * @param isUnRead unread indicator
     */
    public void setExchangeUnread(boolean isUnRead) {
        // Returns without effect when the badge view was not found. GONE is used so the hidden
        // badge takes no layout space.
        if (unread_notification != null) {
            if (isUnRead) {
                unread_notification.setVisibility(View.VISIBLE);
            } else {
                unread_notification.setVisibility(View.GONE);
            }
        }
    }
    /**
     * record unread indicator, that tells to record
     *
     * @param isUnRead unread indicator
     */
    public void setRecordUnread(boolean isUnRead){
    	if(isUnRead){
    		unread_record_notification.setVisibility(View.VISIBLE);
    	}else{
    		unread_record_notification.setVisibility(View.GONE);
    	}
    }

    private void init() {
        // When launched with the net_unavailable extra, the pending network notification is
        // cancelled on arrival.
        boolean isNetUnavilable = getIntent().getBooleanExtra("net_unavailable", false);
        if (isNetUnavilable) {
            CommonUtils.cancelNetUnavailableNoticefacation();
        }

        // main page
        mContext = this;

        listFragments = new ArrayList<Fragment>();

        predictFragment = new PredictFragment();
        myPredictFragment = new MyPredictFragment();
        rankingFragment = new RankingFragment();
        myPointsFragment = new MyPointsFragment();

        // This adding order defines page positions 0 to 3 and must stay in step with the
        // CONTENT_FRAGMENT constants.
        listFragments.add(predictFragment);
        listFragments.add(myPredictFragment);
        listFragments.add(rankingFragment);
        listFragments.add(myPointsFragment);

        adapter = new MenuAdatper(getSupportFragmentManager(), listFragments);

        viewpager.setAdapter(adapter);
        TextView _title = (TextView) findViewById(R.id.title_text);
        _title.setText(R.string.predictWin);
        _title.setVisibility(View.VISIBLE);
        // A limit of 4 covers more than the three neighbouring pages, so every fragment stays
        // alive while the user moves between tabs.
        viewpager.setOffscreenPageLimit(4);
        img_op2.setVisibility(View.VISIBLE);
        tv_mypoints.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams para1;
        para1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values and are not scaled for screen density.
        para1.setMargins(6, 0, 25, 0);
        tv_mypoints.setLayoutParams(para1);
        img_op2.setBackgroundResource(R.drawable.ic_my_points);
        tv_mypoints.setOnClickListener(this);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewpager);
        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.log_blue));


        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelectedOption(position);
                // Header buttons per page: Predict and Ranking show the points text and the points
                // icon. My Predict also shows op1. My Points hides the points text and swaps op2
                // to the navigation icon, which then opens the menu.
                switch (position) {
                    case 0:
                    case 2:
                        img_op1.setVisibility(View.GONE);

                        img_op2.setVisibility(View.VISIBLE);
                        tv_mypoints.setVisibility(View.VISIBLE);
                        img_op2.setBackgroundResource(R.drawable.ic_my_points);
                        break;
                    case 1:
                        img_op1.setVisibility(View.VISIBLE);
                        img_op2.setVisibility(View.VISIBLE);
                        tv_mypoints.setVisibility(View.VISIBLE);
                        img_op2.setBackgroundResource(R.drawable.ic_my_points);
                        
                        break;
                    case 3:
                        img_op1.setVisibility(View.GONE);
                        tv_mypoints.setVisibility(View.GONE);
                        img_op2.setVisibility(View.VISIBLE);
                        img_op2.setBackgroundResource(R.drawable.navigation);
                        break;
                }
                if (listFragments != null) {
                    listFragments.get(1).onStop();
                }
                // Updated last, so a click that arrives after this call sees the new page.
                currIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Formats the total into the header and also stores it on the application object, where
     * onResume reads it back.
     */
    public void setMyPoints(long points) {
        tv_mypoints.setText(CommonUtils.getMicrometerData(points));
        PalmchatApp.getApplication().setMyPoints(points);
    }

    /**
     * Exactly one tab layout is left selected for an index from 0 to 3. Any other index changes
     * nothing.
     */
    private void showSelectedOption(int pos) {
        switch (pos) {
            case CONTENT_FRAGMENT_PREDICT:
                layout_predict.setSelected(true);
                layout_mypredict.setSelected(false);
                layout_ranking.setSelected(false);
                layout_mypoints.setSelected(false);


                break;
            case CONTENT_FRAGMENT_MYPREDICT:
                layout_predict.setSelected(false);
                layout_mypredict.setSelected(true);
                layout_ranking.setSelected(false);
                layout_mypoints.setSelected(false);
                // Opening My Predict counts as reading its records. The stored unread flag is
                // cleared and the badge hidden, so the badge stays off the next time findViews
                // reads the preference.
                SharePreferenceUtils.getInstance(this).setUnReadPredictRecord(false);
                setRecordUnread(false);
                

                break;
            case CONTENT_FRAGMENT_RANKING:
                layout_predict.setSelected(false);
                layout_mypredict.setSelected(false);
                layout_ranking.setSelected(true);
                layout_mypoints.setSelected(false);


                break;
            case CONTENT_FRAGMENT_MYPOINTS:
                layout_predict.setSelected(false);
                layout_mypredict.setSelected(false);
                layout_ranking.setSelected(false);
                layout_mypoints.setSelected(true);


                break;

        }
    }

    /**
     * Tab click handler bound to one fixed page index. It sets the highlight itself, so the tab
     * updates even when the pager reports no change for the page already shown.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            viewpager.setCurrentItem(index);
            showSelectedOption(index);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.op1:
                Intent intent = new Intent(this, PredictResultActivity.class);
                startActivity(intent);
                break;
            case R.id.op2:
                // On the My Points page op2 carries the navigation icon and opens the help menu.
                // On every other page it is a shortcut to My Points.
                if (currIndex == CONTENT_FRAGMENT_MYPOINTS) {
                    alertMenu();
                } else {
                    viewpager.setCurrentItem(CONTENT_FRAGMENT_MYPOINTS);
                }
                break;
            case R.id.tv_mypoints:
                viewpager.setCurrentItem(CONTENT_FRAGMENT_MYPOINTS);
                break;


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header from the app-wide total each time the screen returns. This picks up
        // points changed elsewhere, such as a card recharge.
        tv_mypoints.setText("" + CommonUtils.getNumberByK(PalmchatApp.getApplication().getMyPoints()));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 四个小点
     */
    public void alertMenu() {
        // Three entries. Only help and introduce have actions in onItemClick, and cancel triggers
        // nothing there.
        DialogItem[] items = {new DialogItem(R.string.help, R.layout.custom_dialog_normal),
                new DialogItem(R.string.introduce, R.layout.custom_dialog_normal),
                new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel)};

        ListDialog dialog = new ListDialog(this, Arrays.asList(items));
        dialog.setItemClick(this);
        dialog.show();

    }

    @Override
    public void onItemClick(DialogItem item) {
        // Items are told apart by their text resource id, so each id used in alertMenu must be
        // distinct.
        if (item.getTextId() == R.string.help) {
            startActivity(new Intent(this, PredictWinHelpActivity.class)); // Help
        } else if (item.getTextId() == R.string.introduce) { // Introduce
            // The introduce page receives the address it should load through the PARAM_URL_TO_LOAD
            // extra.
            Intent intent = new Intent(this, PredictIntroduceActivity.class)
                    .putExtra(PredictIntroduceActivity.PARAM_URL_TO_LOAD,
                            "http://portal.example/guess/info");
            startActivity(intent);
        }

    }

}
