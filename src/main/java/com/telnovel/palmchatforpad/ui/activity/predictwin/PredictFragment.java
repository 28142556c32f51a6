/*
 * Shows a paged list of prediction actions (football matches or guessing questions) with their
 * odds options, opens a bet screen when an option is tapped, and plays a flower draw animation
 * when the cached lottery init says a draw is still pending. All server calls go through
 * mAfCorePalmchat with a request code, and every reply comes back to AfOnResult, which dispatches
 * on that code. opFlag records which list operation the next list reply belongs to, while
 * isRefresh and isLoadMore keep pull operations from overlapping, with a two-minute timeout on
 * mHandler. The first successful list reply fetches announcements, which are then shown one after
 * another through PredictStartTimer callbacks.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.widget.XListView;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.FlowerAniView;
import com.telnovel.palmchatforpad.util.AppUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.DateUtil;
import com.telnovel.palmchatforpad.util.NetworkUtils;
import com.telnovel.palmchatforpad.util.PredictStartTimer;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.CommonImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfLottery;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 预测fragment
 *
 */
public class PredictFragment extends BaseFragment implements XListView.IXListViewListener, AfHttpResultListener,
        DialogInterface.OnKeyListener, FlowerAniView.AnimationChangeListener {

    /**
     * Draw animation; it is started with this fragment as listener, and its end (animationStoped)
     * sends the draw request.
     */
    private FlowerAniView mFlowerAniView;

    private View fl_main;

    /**
     * Rows shown by the list. refreshByData may swap in a new list together with a new adapter, so
     * the adapter's own reference follows whichever list was last passed to it.
     */
    private ArrayList<AfLottery.PredictActions> mDataList;

    private PredictAdapter mPredictAdapter;

    private View ll_system_undergoing;

    private XListView mListView;

    /**
     * Page size for the first page and for each load-more request.
     */
    private static final int LIMIT = 10;

    /**
     * Upper bet limit from the lottery init, handed to the bet screen.
     */
    private long maxPoints;
    /**
     * Tells refreshByData how to apply the next list reply: 1 replaces the list, 2 refreshes rows
     * or merges odds, 3 appends a page. It is set before the request goes out.
     */
    private int opFlag = 1;
    /**
     * True while a pull-to-refresh is waiting for its reply; onLoadMore refuses to start while it
     * is set, and the timeout only acts while it is set.
     */
    private boolean isRefresh = false;
    /**
     * True while a load-more request is waiting; settingStop clears it together with the list
     * footer.
     */
    private boolean isLoadMore = false;

    /**
     * Row and option of the last tapped odds view, read back from view tags; showBetDialog and
     * onActivityResult both bounds-check them before use.
     */
    private int selectedActionPos;
    private int selectedOddsPos;

    /**
     * Static, so announcements are requested only once while the class stays loaded, not once per
     * fragment instance.
     */
    private static boolean isFirstEnter = true;

    /**
     * Prize from the lottery init; it is added to the shown points and put into the congratulation
     * text when the draw reply arrives.
     */
    private long winPoiont;

    /**
     * Single loading dialog, created lazily by showProgDialog and closed by dismissDialog.
     */
    private Dialog dialog;
    View ll_announcement;
    TextView tv_announcement;
    ImageView img_close;
    /**
     * Announcements from the last announcement reply; annountment_timer_count indexes into it.
     */
    ArrayList<AfLottery.Announcement> announcementList;
    /**
     * Timer of the announcement now on screen, kept so the close button can stop it.
     */
    PredictStartTimer predictstarttimer;

    /**
     * Pattern with a two-digit year, used for the last-refresh label under the list header.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    /**
     * two minutes later,if no data returns, reset the refresh state.
     */
    private Handler mHandler =new Handler();


    private int start_announcement=0;

    /**
     * 当前显示到第几条公告
     */
    private int annountment_timer_count=0;

    /**
     * 下注请求码
     */
    private final int TO_BET=1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * findViews must run before init, since init sets the adapter on mListView and may start the
     * animation or a refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragement_predict);
        findViews();
        init();
        Log.i("PredictFragment","onCreateView");
        return mMainView;
    }

    /**
     * Both pull directions are enabled with this fragment as listener, and the announcement close
     * button is routed to onClick.
     */
    private void findViews() {
        ll_system_undergoing = findViewById(R.id.ll_system_undergoing);
        fl_main = findViewById(R.id.fl_main);
        mListView = (XListView) findViewById(R.id.listview);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mFlowerAniView = (FlowerAniView) findViewById(R.id.view_predict_lottery);
        ll_announcement=findViewById(R.id.ll_announcement);
        tv_announcement= (TextView)ll_announcement.findViewById(R.id.tv_announcement);
        img_close= (ImageView)ll_announcement.findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
    }

    /**
     * Points are always requested first. With a cached init, flag 1 means the draw is done and the
     * list is loaded at once; flag 0 means a draw is pending, so the animation plays and the list
     * is loaded only after the draw reply. Without a cached init nothing but points is requested.
     */
    private void init() {

        mDataList = new ArrayList<>();
        mPredictAdapter = new PredictAdapter(context, mDataList);
        mListView.setAdapter(mPredictAdapter);

        getPoints();
        AfLottery.LotteryInit lotteryInit= CacheManager.getInstance().getLotteryInit();
        if (lotteryInit != null) {
            maxPoints = lotteryInit.maxPoints;
            if(getActivity() == null)
                return;

            if (lotteryInit.flag == 1) {
                opFlag = 1;
                showRefresh();
            } else if (lotteryInit.flag == 0){
                winPoiont = lotteryInit.win;
                if (mFlowerAniView != null && lotteryInit.lottery_list != null) {
                    // Each prize is cast to int for the animation; e.g. prizes of 10, 50 and 100
                    // points give the array {10, 50, 100}.
                    int[] lotteryPoints = new int[lotteryInit.lottery_list.size()];
                    for (int i = 0; i < lotteryInit.lottery_list.size(); i++) {
                        lotteryPoints[i] = (int) lotteryInit.lottery_list.get(i).points;
                    }
                    mFlowerAniView.startPlayPredict(this, lotteryPoints, (int) winPoiont);
                }
            }

        }
    }

    /**
     * Asks for limit actions from offset start; onLoadMore passes the current row count as start,
     * so e.g. 20 loaded rows fetch rows 20 to 29.
     */
    private void getPredictActionList(boolean isShowPro, int type, int start, int limit) {
        if (isShowPro) {
            showProgDialog(R.string.please_wait);
        }

        mAfCorePalmchat.AfHttpGetPredictActionList(181, type, getAfId(), start, limit, this);
    }

    /**
     * Always fetches from offset 0 with the current row count as limit, so a refresh covers every
     * loaded row; e.g. 25 rows give start 0, limit 25.
     */
    private void reFreshPredictActionList(boolean isshowPro, int type, int limit) {
        if (isshowPro) {
            showProgDialog(R.string.please_wait);
        }
        mAfCorePalmchat.AfHttpGetPredictActionList(181, type, getAfId(), 0, limit, this);
    }

    /**
     * The draw reply arrives in AfOnResult under code 180.
     */
    private void turnLottery() {

        AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
        mAfCorePalmchat.AfHttpTurnLottery(afProfileInfo.afId, this);
    }

    /**
     * The reply arrives under code 185 and sets the points shown in the host tab.
     */
    private void getPoints() {
        AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
        String afid = afProfileInfo.afId;
        mAfCorePalmchat.AfHttpPredictGetPoints(afid, this);
    }


    /**
     * Fetches up to 20 announcements from offset 0; the reply arrives under code 188.
     */
    private void getAnnouncement() {
        if (isFirstEnter) {
            isFirstEnter = false;
            AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
            String afid = afProfileInfo.afId;
            mAfCorePalmchat.AfHttpGetAnnouncement(afid, 0, 20, this);
        }

    }

    /**
     * 显示公告
     */
    private void showAnnouncementDialog () {

        // The bounds check ends the chain once every announcement has been shown. With two
        // entries: entry 0 shows and the count becomes 1, its timer stops and entry 1 shows, the
        // count becomes 2, and the next call does nothing.
        if(annountment_timer_count>=0&&annountment_timer_count<announcementList.size()) {
            AfLottery.Announcement announcement=announcementList.get(annountment_timer_count);
            if (announcement != null) {
                tv_announcement.setText(announcement.content);
                // Each timer, when it stops, calls this method again, which shows the next entry;
                // the count is raised after posting so the next call reads the following index.
                predictstarttimer = PredictStartTimer.startTimer(ll_announcement, new PredictStartTimer.StopPrecitStartTimer() {
                    @Override
                    public void onStopPrecictTimer() {
                        showAnnouncementDialog( );

                    }
                });
                PredictStartTimer.timerHandler.post(predictstarttimer);
                annountment_timer_count++;
            }
        }



    }

    /**
     * Returns without opening anything when the stored row or option index no longer points into
     * the current data.
     */
    private void showBetDialog () {
        if (selectedActionPos < 0 || selectedActionPos >= mDataList.size())
            return;

        AfLottery.PredictActions mPredictActions = mDataList.get(selectedActionPos);
        String actionId = mPredictActions.actionId + "";
        ArrayList<AfLottery.PredictOddsItem> mOddList = mPredictActions.oddlist;

        if (mOddList == null || selectedOddsPos < 0 || selectedOddsPos >= mOddList.size())
            return;

        AfLottery.PredictOddsItem mPredictOddsItem = mOddList.get(selectedOddsPos);
        String itemId = mPredictOddsItem.oddId + "";

        int type = mPredictActions.type;

        String title = "";

        // Type 1 titles read "team1 VS team2", type 2 uses the question title, and any other type
        // sends an empty title.
        if (type == 1) {
            title = mPredictActions.teamName1 + " VS "
                    + mPredictActions.teamName2;
        } else if (type == 2) {
            title = mPredictActions.title;
        }

        Intent mIntent = new Intent(getActivity(), PredictDialogActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("actionId", actionId);
        mBundle.putString("itemId", itemId);
        mBundle.putString("title", title);
        mBundle.putString("oddItem", mPredictOddsItem.oddItem);
        // Current points come from the application object, not from a reply held in this fragment.
        mBundle.putLong("MyPoints", PalmchatApp.getApplication().getMyPoints());
        mBundle.putString("odds", mPredictOddsItem.odds);
        mBundle.putLong("maxPoints", maxPoints);

        mIntent.putExtras(mBundle);
        // The bet screen's result returns to onActivityResult under TO_BET.
        startActivityForResult(mIntent, TO_BET);
    }




    private String getAfId() {
        AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
        return afProfileInfo.afId;
    }

    /**
     * Applies a list reply according to opFlag, which the caller set when the request was sent.
     */
    private void refreshByData(ArrayList<AfLottery.PredictActions> action_list, ArrayList<AfLottery.PredictOdds> odds_list) {
        switch (opFlag) {
            case 1:
                // Initial load: a fresh list replaces the old one, and the adapter is rebuilt only
                // when the reply carried actions.
                mDataList = new ArrayList<AfLottery.PredictActions>();
                if(action_list!=null) {
                    mDataList.addAll(action_list);
                    mPredictAdapter = new PredictAdapter(context, mDataList);
                    mListView.setAdapter(mPredictAdapter);

                }

                if (mDataList == null || mDataList.size() == 0) {

                    ToastManager.getInstance().show(getActivity(),getUserVisibleHint(),R.string.no_data,"guess first");
                }
                break;
            case 2:
                // Refresh with actions replaces the rows in place and rebuilds the adapter on the
                // same list.
                if (action_list != null && action_list.size() > 0 ) {
                    if(mDataList!=null) {
                        mDataList.clear();
                        mDataList.addAll(action_list);
                        mPredictAdapter = new PredictAdapter(context, mDataList);
                        mListView.setAdapter(mPredictAdapter);
                    }
                }
                else if(odds_list!=null && odds_list.size()>0)
                {
                    // Without actions, odds are merged by position and applied only when action
                    // ids match; e.g. odds for ids 7 and 9 against rows 7 and 8 update row 0 and
                    // leave row 1 unchanged.
                    for(int i=0;i<odds_list.size();i++)
                    {
                        AfLottery.PredictOdds mPredictOdds=odds_list.get(i);
                        AfLottery.PredictActions mPredictActions=mDataList.get(i);
                        if(mPredictOdds.actionId==mPredictActions.actionId)
                        {
                            mPredictActions.oddlist=mPredictOdds.oddlist;
                        }
                    }
                    mPredictAdapter.notifyDataSetChanged();
                }
                else {
                    ToastManager.getInstance().show(getActivity(),getUserVisibleHint(),R.string.no_data,"guess refresh");
                }
                break;
            case 3:
                // Load more appends the page to the existing list and redraws.
                if (action_list != null && action_list.size() > 0) {
                    mDataList.addAll(action_list);
                    mPredictAdapter.notifyDataSetChanged();
                }else {
                    ToastManager.getInstance().show(getActivity(),getUserVisibleHint(),R.string.no_data,"guess loadmore");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog and its text are created on the first call only; later calls just show the same
     * dialog again, so their resId is not applied.
     */
    private void showProgDialog(int resId) {

        if (null == dialog) {
            dialog = new Dialog(context, R.style.Theme_LargeDialog);
            dialog.setOnKeyListener(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            TextView tipsView = (TextView) dialog
                    .findViewById(R.id.textview_tips);
            tipsView.setText(resId);
        }
        dialog.show();
    }

    /**
     * Keys are not consumed, so the dialog's default key handling still applies.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only closes a dialog that exists and is showing; an exception from cancel is logged and
     * ignored.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * two minutes later,if request failed reset refresh animate
     */
    public void two_minutes_Cancel_Refresh_Animation(){
        // It acts only if isRefresh is still set after 120000 ms (two minutes). A reply, a newer
        // timeout or the fragment's destruction removes the pending task.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isRefresh){
                    settingStop();
                    if(context != null){
                        ToastManager.getInstance().show(context,context.getString(R.string.network_unavailable));
                    }
                }

            }
        },120000L);
    }

    /**
     * Clears the pending timeout first, then ends whichever pull state is active; it runs on every
     * list reply, success or failure.
     */
    public void settingStop()
    {
        mHandler.removeCallbacksAndMessages(null);
        if(isLoadMore)
        {
            stopLoadMore();
        }
        if(isRefresh)
        {
            stopRefresh();
        }
    }

    private void stopLoadMore()
    {
        isLoadMore = false;
        mListView.stopLoadMore();
    }

    /**
     * Also stamps the header's last-refresh label with the current time.
     */
    private void stopRefresh()
    {
        isRefresh = false;
        mListView.stopRefresh(true);
        mListView.setRefreshTime(mDateFormat.format(new Date(System.currentTimeMillis())));
    }

    /**
     * A second pull while one is running is ignored. With rows present, a type 1 request
     * re-fetches all of them; with none, the first page is fetched with type 0. Any load-more flag
     * is dropped, and the timeout starts.
     */
    @Override
    public void onRefresh(View view) {
        if(NetworkUtils.isNetworkAvailable(context)){
            if(!isRefresh) {
                isLoadMore = false;
                isRefresh = true;
                opFlag = 2;
                if (mDataList != null && !mDataList.isEmpty()){
                    reFreshPredictActionList(false,1,mDataList.size());
                }else {
                    getPredictActionList(false, 0, 0, LIMIT);
                }
                two_minutes_Cancel_Refresh_Animation();
            }
        }else{
            // With no network the header is closed at once so it does not stay open.
            ToastManager.getInstance().show(context,context.getString(R.string.network_unavailable));
            stopRefresh();
        }
    }

    /**
     * Load more starts only when neither operation is running; if a refresh is running, the footer
     * is stopped straight away instead.
     */
    @Override
    public void onLoadMore(View view) {
        if(NetworkUtils.isNetworkAvailable(context)) {
            if (!isLoadMore && !isRefresh) {
                isLoadMore = true;
                opFlag = 3;
                getPredictActionList(false, 0, mDataList.size(), LIMIT);
            } else if (!isLoadMore) {
                mListView.stopLoadMore();
            }
        }else{
            ToastManager.getInstance().show(context, context.getString(R.string.network_unavailable));
            stopLoadMore();
        }
    }

    /**
     * 触发列表刷新（无网络时提示网络不可用）
     */
    public void showRefresh()
    {
        if(NetworkUtils.isNetworkAvailable(context)) {

            if (getActivity() != null) {
                int px = AppUtils.dpToPx(getActivity(), 60);
                mListView.performRefresh(px);
                isLoadMore = false;
            }
        }else{
            ToastManager.getInstance().show(context,context.getString(R.string.network_unavailable));
            stopRefresh();

        }
    }

    /**
     * The close button stops the current announcement timer, if one exists, and hides the bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                if(predictstarttimer!=null)
                    predictstarttimer.stopTimer(ll_announcement);
                ll_announcement.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * Binds one row per action: header icon and texts, team or question block by type, and one
     * tappable view per odds option.
     */
    class PredictAdapter extends BaseAdapter {

        ArrayList<AfLottery.PredictActions> mDataList;
        Context mContext;

        public PredictAdapter(Context mContext, ArrayList<AfLottery.PredictActions> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;
        }

        private View.OnClickListener myOnClickListener;

        public void setOnClickListener(View.OnClickListener onClickListener) {
            myOnClickListener = onClickListener;
        }

        /**
         * Counts the list the adapter was given, which may differ from the fragment's field after
         * refreshByData replaces it.
         */
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: views are looked up once per inflated row and reused when the
         * row is recycled.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.fragement_predict_lv_item, parent, false);

                viewHolder.img_title_pic = (ImageView) convertView.findViewById(R.id.img_title_pic);
                viewHolder.tv_title_bottom = (TextView) convertView.findViewById(R.id.tv_title_bottom);
                viewHolder.tv_title_top = (TextView) convertView.findViewById(R.id.tv_title_top);
                viewHolder.rl_team = (ViewGroup) convertView.findViewById(R.id.rl_team);
                viewHolder.img_team_1 = (ImageView) convertView.findViewById(R.id.img_team_1);
                viewHolder.tv_team_name_1 = (TextView) convertView.findViewById(R.id.tv_team_name_1);
                viewHolder.tv_team_vs_time_top = (TextView) convertView.findViewById(R.id.tv_team_vs_time_top);
                viewHolder.img_team_2 = (ImageView) convertView.findViewById(R.id.img_team_2);
                viewHolder.tv_team_name_2 = (TextView) convertView.findViewById(R.id.tv_team_name_2);

                viewHolder.ll_question = (ViewGroup) convertView.findViewById(R.id.ll_question);
                viewHolder.img_question = (ImageView) convertView.findViewById(R.id.img_question);
                viewHolder.tv_question_title = (TextView) convertView.findViewById(R.id.tv_question_title);
                viewHolder.tv_question_time_top = (TextView) convertView.findViewById(R.id.tv_question_time_top);

                viewHolder.ll_odds = (ViewGroup) convertView.findViewById(R.id.ll_odds);
                viewHolder.ll_odds_title = (ViewGroup) convertView.findViewById(R.id.ll_odds_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The row position is stored on the odds container on every bind, because a recycled
            // row shows a different position; odds clicks read it back.
            viewHolder.ll_odds.setTag(position);
            final ViewHolder mViewHolder = viewHolder;
            AfLottery.PredictActions mPredictActions = mDataList.get(position);
            if (mPredictActions == null)
                return convertView;

            int type = mPredictActions.type;
            // Type 1 shows the two-team block with optional team logos; type 2 shows the question
            // block with an optional picture. Missing image URLs hide the image.
            if (type == 1) {
                viewHolder.img_title_pic.setBackgroundResource(R.drawable.ic_match_predict);
                viewHolder.tv_title_top.setText(getResources().getString(R.string.football_match));
                viewHolder.tv_title_bottom.setText(mPredictActions.title);
                viewHolder.rl_team.setVisibility(View.VISIBLE);
                viewHolder.ll_question.setVisibility(View.GONE);
                if (!CommonUtils.isEmpty(mPredictActions.teamPicUrl1)) {
                    viewHolder.img_team_1.setVisibility(View.VISIBLE);
                    CommonImageInfo commonImageInfo = new CommonImageInfo(mPredictActions.teamPicUrl1, CommonImageInfo.TYPE_PREDICT_DEFAULT_NO_STRETCH);
                    ImageLoader.getInstance().displayImage(viewHolder.img_team_1, commonImageInfo);
                } else {
                    viewHolder.img_team_1.setVisibility(View.GONE);
                }
                viewHolder.tv_team_name_1.setText(mPredictActions.teamName1);

                viewHolder.tv_team_name_2.setText(mPredictActions.teamName2);
                // The time shown is the action's stop time formatted by DateUtil.
                viewHolder.tv_team_vs_time_top.setText(DateUtil.getPredictEndTime(getActivity(),mPredictActions.StopTime));
                if (!CommonUtils.isEmpty(mPredictActions.teamPicUrl2)) {
                    viewHolder.img_team_2.setVisibility(View.VISIBLE);
                    CommonImageInfo commonImageInfo = new CommonImageInfo(mPredictActions.teamPicUrl2, CommonImageInfo.TYPE_PREDICT_DEFAULT_NO_STRETCH);
                    ImageLoader.getInstance().displayImage(viewHolder.img_team_2, commonImageInfo);
                } else {
                    viewHolder.img_team_2.setVisibility(View.GONE);
                }

            } else if (type == 2) {
                if (!CommonUtils.isEmpty(mPredictActions.picUrl)) {
                    viewHolder.img_question.setVisibility(View.VISIBLE);
                    CommonImageInfo commonImageInfo = new CommonImageInfo(mPredictActions.picUrl, CommonImageInfo.TYPE_PREDICT_DEFAULT_STRETCH);
                    ImageLoader.getInstance().displayImage(viewHolder.img_question, commonImageInfo);
                } else {
                    viewHolder.img_question.setVisibility(View.GONE);
                }
                viewHolder.img_title_pic.setBackgroundResource(R.drawable.ic_question_predict);
                viewHolder.tv_title_top.setText(getResources().getString(R.string.guessing_game));
                viewHolder.tv_title_bottom.setText(getResources().getString(R.string.choose_right_answer));
                viewHolder.rl_team.setVisibility(View.GONE);
                viewHolder.ll_question.setVisibility(View.VISIBLE);
                viewHolder.tv_question_title.setText(mPredictActions.title);
                viewHolder.tv_question_time_top.setText(DateUtil.getPredictEndTime(getActivity(), mPredictActions.StopTime));
            }

            ArrayList<AfLottery.PredictOddsItem> mOddList = mPredictActions.oddlist;
            // Odds views are rebuilt on every bind. Removing the old ones first keeps a recycled
            // row from stacking up or keeping options from earlier rows, also when this action has
            // no odds list.
            viewHolder.ll_odds.removeAllViews();
            if (mOddList != null) {
                viewHolder.ll_odds_title.setVisibility(View.VISIBLE);
                for (int i = 0; i < mOddList.size(); i++) {
                    final AfLottery.PredictOddsItem mPredictOddsItem = mOddList.get(i);
                    View oddsView = LayoutInflater.from(mContext).inflate(
                            R.layout.predict_odds_item, parent, false);
                    TextView tv_odds_name = (TextView) oddsView
                            .findViewById(R.id.tv_odds_name);
                    TextView tv_odds = (TextView) oddsView
                            .findViewById(R.id.tv_odds);
                    TextView tv_odds_number = (TextView) oddsView
                            .findViewById(R.id.tv_odds_number);

                    tv_odds_name.setText(mPredictOddsItem.oddItem);
                    tv_odds.setText(mPredictOddsItem.odds);

                    tv_odds_number.setText(mPredictOddsItem.number+"");


                    // The click reads the row from the container tag and the option from the
                    // view's own tag, so it uses the positions current at click time.
                    oddsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String action_tag = mViewHolder.ll_odds.getTag().toString().trim();
                            selectedActionPos = Integer.parseInt(action_tag);
                            String odds_tag = view.getTag().toString().trim();
                            selectedOddsPos = Integer.parseInt(odds_tag);
                            showBetDialog();
                        }
                    });
                    // The tag holds the option index that the click handler parses back.
                    oddsView.setTag(i);
                    // Every option but the last gets a 16-pixel bottom margin, which spaces the
                    // options without a gap after the last one.
                    if (i == mOddList.size() - 1) {
                        viewHolder.ll_odds.addView(oddsView);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, 16);
                        viewHolder.ll_odds.addView(oddsView, lp);
                    }

                }
            }

            return convertView;
        }

        class ViewHolder {
            private ImageView img_title_pic;
            private TextView tv_title_bottom;
            private TextView tv_title_top;
            private ViewGroup rl_team;
            private ImageView img_team_1;
            private TextView tv_team_name_1;
            private TextView tv_team_vs_time_top;
            private ImageView img_team_2;
            private TextView tv_team_name_2;
            private ViewGroup ll_question;
            private ImageView img_question;
            private TextView tv_question_title;
            private TextView tv_question_time_top;

            private ViewGroup ll_odds;
            private ViewGroup ll_odds_title;

        }
    }

    /**
     * Re-shows the application's current points in the host tab; the host activity is cast to
     * PredictWinTab.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExploreFragment"); // 统计页面
        if(getActivity() != null)
        {
            ((PredictWinTab)getActivity()).setMyPoints(PalmchatApp.getApplication().getMyPoints());
        }
    }

    /**
     * Ends the page timing started in onResume under the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExploreFragment");
    }

    /**
     * Pending timeout tasks are removed so none runs after destruction, and the draw animation is
     * stopped.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if(mFlowerAniView != null){
            mFlowerAniView.stopPlayPredict();
        }
    }

    /**
     * Both buttons and the dismiss listener do nothing, so the dialog only shows the message and
     * closes.
     */
    private void showOKDialog(String str)
    {
        AppDialog appDialog = new AppDialog(context);
        appDialog.createOKDialog(context, str, new AppDialog.OnConfirmButtonDialogListener() {
            @Override
            public void onRightButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {

            }
        });
        appDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        appDialog.show();
    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
        // flag is the request code sent with the call: 181 is the action list, 180 the draw, 185 my
        // points and 188 announcements. Only 180 and 181 act on failure; failures of the others are
        // ignored.
        if (code == 0) {
            switch (flag) {
                // 竞猜列表
                case 181:
                    // The pull state ends before the null check, so an empty reply still closes
                    // the header or footer.
                    settingStop();
                    if (result == null)
                        return;
                    AfLottery mAfLottery = (AfLottery) result;
                    refreshByData(mAfLottery.action_list, mAfLottery.odds_list);
                    // Announcements are requested after the list, at most once thanks to
                    // isFirstEnter.
                    getAnnouncement();

                    break;
                // 抽奖结果
                case 180:
                    dismissDialog();
                    // New total is the application's points plus the prize; e.g. 300 + 50 gives
                    // 350 shown in the tab.
                    long currentPoint = PalmchatApp.getApplication().getMyPoints();
                    currentPoint += winPoiont;

                    // The cached init is marked as drawn, so a later init goes straight to loading
                    // the list.
                    CacheManager.getInstance().getLotteryInit().flag = 1;
                    if(getActivity() == null)
                        return;
                    ((PredictWinTab) getActivity()).setMyPoints(currentPoint);

                    opFlag = 1;
                    String str = PalmchatApp.getApplication().getString(R.string.predict_pcongratulation);
                    // The placeholder XXX in the message is replaced with the prize, e.g. 50.
                    str = str.replace("XXX", String.valueOf(winPoiont));
                    showOKDialog(str);
                    // opFlag 1 is set just before, and the list is loaded only now that the draw
                    // is done.
                    showRefresh();
                    break;
                // 下注结果
                case 185:
                    if (result == null)
                        return;
                    mAfLottery = (AfLottery) result;
                    AfLottery.BetInfo betInfo = mAfLottery.betInfo;
                    if(null == betInfo || getActivity() == null)
                        return;
                    // Shows the points value sent by the server.
                    long points = betInfo.points;
                    ((PredictWinTab) getActivity()).setMyPoints(points);
                    break;
                // 公告
                case 188:

                    if (result == null)
                        return;
                    mAfLottery = (AfLottery) result;
                    announcementList=mAfLottery.announcementList;
                    if(announcementList!=null&&announcementList.size()>0){
                        // Restarts the chain from the first announcement of this reply.
                        annountment_timer_count=0;
                        showAnnouncementDialog();
                    }

                    break;
            }
        } else {
            switch (flag) {
                // A failed draw still closes the loading dialog and loads the list, then reports
                // the error.
                case 180:
                    dismissDialog();
                    showRefresh();
                    Consts.getInstance().showToast(context, code, flag, http_code);

                    break;
                case 181:
                    settingStop();
                    Consts.getInstance().showToast(context, code, flag, http_code);

                    break;
            }
        }
    }

    /**
     * Runs when the draw animation ends; the loading dialog stays up until the draw reply closes
     * it.
     */
    @Override
    public void animationStoped() {
        showProgDialog(R.string.please_wait);
        turnLottery();
    }

    /**
     * resultCode is not read: any non-null data under TO_BET marks the host tab's bet as
     * successful and updates the chosen option.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if(requestCode == TO_BET && data != null){
            if(getActivity() != null){
                ((PredictWinTab)getActivity()).surebet_success=true;

            }
            // 下注成功后更新该选项的下注人数
            if (selectedActionPos < 0 || selectedActionPos >= mDataList.size())
                return;

            AfLottery.PredictActions mPredictActions = mDataList.get(selectedActionPos);
            ArrayList<AfLottery.PredictOddsItem> mOddList = mPredictActions.oddlist;

            if (mOddList == null || selectedOddsPos < 0 || selectedOddsPos >= mOddList.size())
                return;

            AfLottery.PredictOddsItem mPredictOddsItem = mOddList.get(selectedOddsPos);
            // The local bettor count of the chosen option rises by one, e.g. from 12 to 13, and
            // the list redraws without a new request.
            mPredictOddsItem.number+=1;

            mPredictAdapter.notifyDataSetChanged();

        }
    }

}
