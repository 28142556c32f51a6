/*
 * Shows a paged monthly prediction ranking in a pull-to-refresh list, with a gift picture in the
 * list header and the user's own rank and points above it. When the tab becomes visible with an
 * empty list it requests the gift picture and starts a refresh. Pull-to-refresh and load-more
 * request ranking pages at offset START_INDEX * LIMIT. Every reply arrives in AfOnResult, which
 * dispatches on the request flag. opFlag records which action started the request, so setAdapter
 * either replaces or appends rows, and isRefresh and isLoadMore keep two requests from
 * overlapping.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.widget.XListView;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.AppUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.NetworkUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.CommonImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfLottery;
import com.core.AfPrizeInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MonthFragment extends BaseFragment implements XListView.IXListViewListener, AfHttpResultListener {

    private XListView mListView;
    private Context context;
    /**
     * Page size. START_INDEX counts pages, not rows, so the request offset is START_INDEX * LIMIT;
     * for example START_INDEX 2 gives offset 40.
     */
    private int LIMIT = 20;
    private int START_INDEX;
    /**
     * Both refresh and load-more set isRefresh, so while either request is in flight neither can
     * start another; isLoadMore tells the two apart.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore;
    /**
     * The adapter holds this same list object, so clearing or appending here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<AfLottery.Ranking> _ranking;
    private MonthAdapter mMonthAdapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
    private ListViewAddOn listViewAddOn = new ListViewAddOn();
    /**
     * Passed as the type argument of the gift-list request.
     */
    private int giftMonth = 2;
    private TextView txtPleasewait;
    private TextView txtThisMonthScore;
    private boolean isFollow;
    private ImageView img_giftads_1;
    /**
     * Ranking period sent with every ranking request.
     */
    private String Type = "month";
    private long mCurrentRanking;
    private TextView txtCurrentranking;
    private long mWinPoints;
    private RelativeLayout on_ranking_current;
    public  AfProfileInfo afProfileInfo;
    private TextView txt_currentanking_3;
    private TextView txt_currentanking_5;
    /**
     * Records which action issued the pending ranking request: 1 is the first load when the tab
     * becomes visible, 2 is pull-to-refresh and 3 is load-more. setAdapter reads it to decide
     * between replacing and appending.
     */
    private int opFlag=1;
    private int from=1;
    private String _gift;
    private String afid;
    private final String ACTION_NAME = "发送广播";
    /**
     * Source codes passed to the profile screen; rows here always send HOME_TO_PROFILE.
     */
    public static final int DEF_TO_PROFILE = 1;// 默认
    public static final int HOME_TO_PROFILE = 2;// 首页
    public static final int BC_TO_PROFILE = 3;// 广播
    public static final int CHAT_TO_PROFILE = 4; // 聊天界面
    public static final int FRIENDS_TO_PROFILE = 5; // 好友界面
    public static final int GPCHAT_TO_PROFILE = 6; // 群聊
    public static int flag = 0;
    public AfProfileInfo afinfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView runs, because findviews uses it to inflate the header
        // and build the adapter.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates into mMainView, which findViewById searches and onCreateView returns.
        setContentView(R.layout.fragment_rankings);
        findviews();
        return mMainView;
    }

    private void findviews() {
        // Cached own profile. getView and portraitBtn compare row afids against it to recognise
        // the user's own row, so it must be non-null before any row is drawn.
        afProfileInfo = CacheManager.getInstance().getMyProfile();
        mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
        txtCurrentranking = (TextView) findViewById(R.id.txt_currentranking);
        txt_currentanking_3 = (TextView) findViewById(R.id.txt_currentanking_3);
        txt_currentanking_5 = (TextView) findViewById(R.id.txt_currentanking_5);
        txtThisMonthScore = (TextView) findViewById(R.id.txt_this_week_score);
        on_ranking_current = (RelativeLayout)findViewById(R.id.on_ranking_current);
        mListView = (XListView) findViewById(R.id.ranking_listview);
        txtPleasewait = (TextView) findViewById(R.id.txt_pleasewait);
        mListView.setDividerHeight(0);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        View headerView;
        // Header built from its own layout and holding the gift picture. On older platform
        // versions addHeaderView must come before setAdapter.
        headerView = View.inflate(context, R.layout.ranking_giftimageview, null);
        img_giftads_1 = (ImageView) headerView.findViewById(R.id.img_giftads_1);
        mListView.addHeaderView(headerView);

        _ranking = new ArrayList<>();
        mMonthAdapter = new MonthAdapter(context, _ranking);
        mListView.setAdapter(mMonthAdapter);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired between onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart("ExploreFragment");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExploreFragment");
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops any pending refresh timeout so it cannot touch views after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefresh(View view) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Ignored while a refresh is already running. Otherwise it resets to page 0, marks the
            // refresh and arms the two-minute timeout.
            if (!isRefresh) {
                START_INDEX = 0;
                isRefresh = true;
                isLoadMore = false;
                opFlag = 2;
                loadData();
                two_minutes_Cancel_Refresh_Animation();
            }
        } else {
            ToastManager.getInstance().show(context, getUserVisibleHint(),
                    context.getString(R.string.network_unavailable));
            stopRefresh();
        }
    }

    @Override
    public void onLoadMore(View view) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // A load-more starts only when nothing is in flight. If a refresh alone is running,
            // the footer is stopped at once. Load-more arms no timeout, so only its reply ends it.
            if (!isLoadMore && !isRefresh) {
                isLoadMore = true;
                isRefresh = true;
                opFlag = 3;
                // Advanced before the request; on a failed reply AfOnResult steps it back so the
                // same page is asked for again.
                START_INDEX++;
                getRanking();
            } else if (!isLoadMore) {
                mListView.stopLoadMore();
            }
        } else {
            ToastManager.getInstance().show(context, getUserVisibleHint(),
                    context.getString(R.string.network_unavailable));
            stopLoadMore();
        }
    }

    /**
     * Asks the list to perform a 60 dp pull and sets the refreshing state. If the network is down
     * it shows a toast and resets the header instead.
     */
    public void showRefresh() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (getActivity() != null){
                int px = AppUtils.dpToPx(getActivity(), 60);
                mListView.performRefresh(px);
                isLoadMore = false;
                isRefresh = true;
                START_INDEX = 0;
            }
        } else {
            ToastManager.getInstance().show(context, getUserVisibleHint(),
                    context.getString(R.string.network_unavailable));
            stopRefresh();
        }
    }

    private void loadData() {
        // Always restarts from the first page, so a refresh discards earlier paging.
        isLoadMore = false;
        START_INDEX = 0;
        getRanking();
    }

    private void stopRefresh() {
        isRefresh = false;
        mListView.stopRefresh(true);
        // The "last refreshed" label uses the dd-MM-yy HH:mm:ss pattern.
        mListView.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
    }

    private void stopLoadMore() {
        isLoadMore = false;
        mListView.stopLoadMore();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the tab becomes visible and no rows are present yet. The gift list is
        // fetched only until a picture has been received.
        if (isVisibleToUser && (mMonthAdapter == null || mMonthAdapter.isEmpty())) {
            opFlag = 1;
            if (TextUtils.isEmpty(_gift))getGiftList();
            showRefresh();
        }
    }

    /**
     * After 120 000 ms, if no ranking reply has cleared isRefresh, the spinner is stopped and the
     * network toast is shown. A ranking reply or a newer timeout removes any pending runnable.
     */
    public void two_minutes_Cancel_Refresh_Animation() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (isRefresh) {
                    settingStop();
                    ToastManager.getInstance().show(context, getUserVisibleHint(), context.getString(R.string.network_unavailable));
                }
            }
        }, 1000 * 120);
    }

    public void settingStop() {
        // Cancels the timeout and stops only the indicators that are active, so it can be used for
        // either request type.
        mHandler.removeCallbacksAndMessages(null);
        if (isRefresh) stopRefresh();
        if (isLoadMore) stopLoadMore();
    }

    private void getGiftList() {
        // Uses the current page offset and the same this listener, so the reply reaches AfOnResult
        // as flag 0xC0.
        mAfCorePalmchat.AfHttpPredictGiftList(getAfid(), START_INDEX * LIMIT, LIMIT, giftMonth, this);
    }

    private void getRanking() {
        mAfCorePalmchat.AfHttpPredictRanking(getAfid(), START_INDEX * LIMIT, LIMIT, Type, this);
    }

    private void getInfo(String afid) {
        // Uses 0x45 as the flag so the reply is routed to the matching case in AfOnResult.
        mAfCorePalmchat.AfHttpGetInfo(new String[]{afid}, 0x45, null, null, this);
    }


    private String getAfid() {
        // Reads the own profile from the cache on each request rather than using the field set in
        // findviews.
        AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
        return afProfileInfo.afId;
    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code,
                           Object result, Object user_data) {
        // Only code 0 is fully handled. On any other code only a load-more is ended here, with the
        // page index stepped back, so a pull-to-refresh is ended only by the 120-second timeout.
        if (code == 0) {
            // The flag tells which request this reply belongs to: 0x45 is profile info, 0xbb is a
            // ranking page and 0xC0 is the gift picture.
            switch (flag) {
                case 0x45:// 好友信息
                    if (result != null) {
                        afinfo = (AfProfileInfo) result;
                    }
                    break;

                case 0xbb:
                    // Indicators are stopped before the result is inspected, so an empty or null
                    // page still ends the refresh or load-more.
                    dismissProgressDialog();
                    settingStop();
                    if (result != null) {
                        AfLottery afLottery = (AfLottery) result;
                        if (afLottery != null) {
                            mCurrentRanking = afLottery.currentRanking;
                            mWinPoints = afLottery.winPoints;
                            ArrayList<AfLottery.Ranking> mRanking = afLottery.rankingList;
                            if (mRanking != null && mRanking.size() > 0) {
                                setAdapter(mRanking);
                                // A nonzero current ranking shows the own-rank block with rank and
                                // points; zero shows the alternate text instead.
                                if (mCurrentRanking != 0) {
                                    txtCurrentranking.setVisibility(View.GONE);
                                    on_ranking_current.setVisibility(View.VISIBLE);
                                    String amount = separator(mCurrentRanking);
                                    txt_currentanking_3.setText(amount);
                                    String amount1 = separator(mWinPoints);
                                    txt_currentanking_5.setText(amount1);
                                    txtThisMonthScore.setText(R.string.this_month_score);
                                    txtPleasewait.setVisibility(View.GONE);
                                } else{
                                    txtCurrentranking.setVisibility(View.VISIBLE);
                                    on_ranking_current.setVisibility(View.GONE);
                                    txtPleasewait.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty page shows the no-data toast and leaves the existing
                                // rows unchanged.
                                if (mRanking == null || mRanking.size() == 0) {
                                    txtPleasewait.setVisibility(View.GONE);
                                }
                                ToastManager.getInstance().show(getActivity(), getUserVisibleHint(), R.string.no_data);
                            }
                        }
                    }
                    break;
                case 0xC0:// 获取总排名页广告图
                    if (result != null) {
                        AfPrizeInfo afprizeinfo = (AfPrizeInfo) result;
                        if (afprizeinfo != null) {
                            // Kept in a field so later visibility changes skip the gift request;
                            // an empty value hides the header image.
                            _gift = afprizeinfo.pic;
                            if (!CommonUtils.isEmpty(_gift)) {
                                PalmchatLogUtils.d("==", _gift );
                                img_giftads_1.setVisibility(View.VISIBLE);
                                CommonImageInfo common = new CommonImageInfo(_gift, CommonImageInfo.TYPE_PREDICT_DEFAULT_STRETCH);
                                ImageLoader.getInstance().displayImage(img_giftads_1, common);
                            } else img_giftads_1.setVisibility(View.GONE);

                        }
                    }
                    break;
            }
        } else if (flag == 0xbb && isLoadMore) {
            // Rolls back the increment made in onLoadMore, so the next load-more requests the same
            // page.
            START_INDEX--;
            settingStop();
        }
    }

    private void setAdapter(ArrayList<AfLottery.Ranking> mRanking) {
        // Opening load and refresh replace the rows, and load-more appends them. Any other opFlag
        // leaves the list unchanged but still notifies the adapter.
        switch (opFlag) {
            case 1:
                _ranking.clear();
                _ranking.addAll(mRanking);
                break;
            case 2:
                _ranking.clear();
                _ranking.addAll(mRanking);
                break;
            case 3:
                _ranking.addAll(mRanking);
                break;
        }
        mMonthAdapter.notifyDataSetChanged();
    }


    /**
     * Opens the other user's profile screen with a minimal profile built from the row (id, picture
     * path and name). The position is range-checked against _ranking before use.
     */
    private void butFollow(final int position) {
        if (position >= 0 && position < _ranking.size()) {
            afid = _ranking.get(position).afid;
            Intent i;
            String img_path = _ranking.get(position).local_img_path;
            String names = _ranking.get(position).name;
            final AfProfileInfo info = new AfProfileInfo();
            info.afId = afid;
            info.local_img_path = img_path;
            info.name = names;
            i = new Intent(context, ProfileActivity.class);
            i.putExtra(JsonConstant.KEY_PROFILE, info);
            i.putExtra(JsonConstant.KEY_FLAG, true);
            i.putExtra(JsonConstant.KEY_AFID, info.afId);
            i.putExtra(JsonConstant.KEY_FROM_XX_PROFILE, HOME_TO_PROFILE);
            context.startActivity(i);
        }
    }

    private void portraitBtn(final int position) {
        if (position >= 0 && position < _ranking.size()) {
            afid = _ranking.get(position).afid;
            // The user's own row opens the own-profile screen and records the entry both in
            // ReadyConfigXML and in analytics. Any other row opens ProfileActivity the same way
            // butFollow does.
            if (afid.equals(afProfileInfo.afId)) {
                new ReadyConfigXML().saveReadyInt("entry_mmpf");
                MobclickAgent.onEvent(context, "entry_mmpf");
                Bundle bundle = new Bundle();
                bundle.putString(JsonConstant.KEY_AFID, afProfileInfo.afId);
                Intent intent = new Intent(context, MyProfileActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Intent i;
                String img_path = _ranking.get(position).local_img_path;
                String names = _ranking.get(position).name;
                final AfProfileInfo info = new AfProfileInfo();
                info.afId = afid;
                info.local_img_path = img_path;
                info.name = names;
                i = new Intent(context, ProfileActivity.class);
                i.putExtra(JsonConstant.KEY_PROFILE, info);
                i.putExtra(JsonConstant.KEY_FLAG, true);
                i.putExtra(JsonConstant.KEY_AFID, info.afId);
                i.putExtra(JsonConstant.KEY_FROM_XX_PROFILE, HOME_TO_PROFILE);
                context.startActivity(i);
            }
        }
    }

    /**
     * Returns the third comma-separated field with every "/d" removed, or "" when there are fewer
     * than three fields or img is null. For example "x,y,12/d" gives "12".
     */
    private String amm(String img) {
        if (img != null) {
            String[] ss = img.split(",");
            if (ss.length >= 3) return ss[2].replaceAll("/d", "");
        }
        return "";
    }

    /**
     * Returns the second comma-separated field, or "" when img is null or has only one field.
     */
    private String app(String img) {
        if (img != null) {
            String[] ss = img.split(",");
            if (ss.length >= 2) return ss[1];
        }
        return "";
    }

    /**
     * Rows draw directly from the fragment's _ranking list, so its size is the row count.
     */
    public class MonthAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<AfLottery.Ranking> lists;

        public MonthAdapter(Context context, ArrayList<AfLottery.Ranking> _ranking) {
            this.context = context;
            lists = _ranking;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                // Inflated without a parent; the ViewHolder tag lets recycled rows skip the
                // findViewById calls.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ranking_list, null);
                viewholder.textPrizename = (TextView) convertView.findViewById(R.id.text_Prize_name);
                viewholder.textUserName = (TextView) convertView.findViewById(R.id.text_user_name);
                viewholder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
                viewholder.textWin = (TextView) convertView.findViewById(R.id.text_win);
                viewholder.imgPlayerPhoto = (ImageView) convertView.findViewById(R.id.img_player_photo);
                viewholder.txtfollow = (TextView) convertView.findViewById(R.id.text_follow);
                convertView.setTag(viewholder);
            } else viewholder = (ViewHolder) convertView.getTag();

            // The rank shown is position + 1, so it follows the order in which pages were
            // received.
            viewholder.textPrizename.setText(String.valueOf(position + 1));
            final AfLottery.Ranking mRanking = lists.get(position);
            
            AfFriendInfo afFriendInfo = new AfFriendInfo();
    		afFriendInfo.afId = mRanking.afid;
    		afFriendInfo.head_img_path = mRanking.local_img_path;
    		PalmchatLogUtils.d("==", "head_img_path:" + afFriendInfo.head_img_path);
    		afFriendInfo.name = mRanking.name;

    		String afid = mRanking.afid;
    		String name = mRanking.name;
    		// With no name, the afid with every "a" removed is shown; for example "a123" shows as
    		// "123".
    		if(StringUtil.isNullOrEmpty(name)){
    			name = afid.replace("a", "");
    		}
    		
			String img = mRanking.local_img_path;
			String app = app(img);
			String amm = amm(img);
			byte sex = 0;

            // The avatar is resolved from the row's head image path through AfFriendInfo helpers,
            // at 160x160 and with sex 0.
            AvatarImageInfo imageInfo = new AvatarImageInfo(afFriendInfo.getAfidFromHead(), afFriendInfo.getSerialFromHead(), name,
                    "160x160", afFriendInfo.getServerUrl(), sex);
            ImageLoader.getInstance().displayImage(viewholder.imgPlayerPhoto, imageInfo, false);

            viewholder.textUserName.setText(name);

                long points = lists.get(position).points;
                String amount = separator(points);
                viewholder.textAmount.setText(amount);

                int win = mRanking.winrate;
                // Integer division truncates the server win rate; for example 6789 shows as 67%.
                int winPercent = win/100;
                viewholder.textWin.setText(String.valueOf(winPercent + "%"));
            	// Both branches are needed because recycled rows keep their previous visibility;
            	// the user's own row has no follow button.
            	if (afProfileInfo.afId.equals(afid)) { 
                    viewholder.txtfollow.setVisibility(View.GONE);
            	} else viewholder.txtfollow.setVisibility(View.VISIBLE);

            // Listeners are rebound on every call because recycled views would otherwise keep a
            // stale position.
            viewholder.txtfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    butFollow(position);
                }
            });
            viewholder.imgPlayerPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    portraitBtn(position);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            TextView textPrizename;
            TextView textUserName;
            TextView textAmount;
            TextView textWin;
            TextView txtfollow;
            ImageView imgPlayerPhoto;
        }
    }


    private String separator(long points) {
        // US grouping regardless of device locale; for example 1234567 becomes "1,234,567".
        NumberFormat usFormat = NumberFormat.getIntegerInstance(Locale.US);
        return usFormat.format(points);
    }

    /**
     * Handles no message types; it is used only to post and cancel the refresh timeout.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }

    };

    /**
     * Empty implementation; the rows set their own click listeners.
     */
    @Override
    public void onClick(View arg0) {
    }
}
