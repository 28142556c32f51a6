/*
 * Shows two lists of results for a location passed in as "lat" and "lng" intent extras, one of
 * people and one of broadcasts, and the top-right button toggles which one is visible. Each list
 * pages through the server on its own: onRefresh, onLoadMore and loadData set that list's page id,
 * start index and flags, then loadDataFromServer or loadDataFromServer2 sends the request.
 * AfOnResult receives the reply under flag 112 for people or 106 for broadcasts. Non-empty replies
 * go to a background LooperThread that wraps each item, sorts people or checks broadcast like
 * flags, and posts the list back to mHandler, which fills the adapter and stops that list's
 * indicator. A receiver for delete and like broadcasts keeps the broadcast adapter in step.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.widget.XListView;
import com.telnovel.palmchatforpad.util.AppUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.VoiceManager;
import com.core.AfPalmchat;
import com.core.AfResponseComm;
import com.core.AfResponseComm.AfChapterInfo;
import com.core.AfResponseComm.AfPeopleInfo;
import com.core.AfResponseComm.AfPeoplesChaptersList;
import com.core.Consts;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class FarFarAwarResultActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener, XListView.IXListViewListener {

    private static final String TAG = FarFarAwarResultActivity.class.getCanonicalName();
    private AfPalmchat mAfCorePalmchat;
    /**
     * Formats the "last refreshed" label shown under each list after a pull-to-refresh completes.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
    /**
     * Zero-based page number for the people list; the request offset is START_INDEX * LIMIT, so
     * page 2 asks for items from offset 40.
     */
    private int START_INDEX = 0;
    private final static int LIMIT = 20;
    private final static int LIMIT2 = 10;
    private int START_INDEX2 = 0;
    /**
     * Page id sent with every people request; it is replaced whenever the people list restarts at
     * page 0. The cast keeps only the low 32 bits of the clock, and the sum may wrap, so the id
     * can be negative.
     */
    private int PAGE_ID = (int) System.currentTimeMillis() + new Random(10000).nextInt();
    // The broadcast list keeps its own page id in the same way.
    private int PAGE_ID2 = (int) System.currentTimeMillis() + new Random(10000).nextInt();

    /**
     * True while a people load-more request is outstanding; it blocks a second onLoadMore until
     * settingStop clears it.
     */
    private boolean isLoadingMore;

    /**
     * Passed to the people adapter with each result; it is true only when the request came from
     * onLoadMore and false after onRefresh or loadData.
     */
    private boolean isLoadMore;

    /**
     * True while a people request is outstanding, set by onRefresh and also by onLoadMore, so
     * settingStop stops the refresh header in both cases.
     */
    private boolean isRefreshing;

    private double mLat;
    private double mLng;
    private LooperThread looperThread;

    private HomeListAdapter mAdapterPeople;
    private HomeListAdapter mAdapterBrd;

    /**
     * Selects which list is visible; the people list is shown first, and each tap on the top-right
     * button flips it.
     */
    private int mListType = LIST_TYPE_PEOPLE;
    private ImageView mImageViewRight;

    private TextView mNoPeopleText;
    private View mPeopleLayout;

    private XListView mListViewPeople;
    private boolean isLoadingMore2;

    private boolean isLoadMore2;

    private boolean isRefreshing2;
    private View mBrdLayout;
    private XListView mListViewBrd;
    private View mNoBrdText;
    private static final int LIST_TYPE_PEOPLE = 0;
    private static final int LIST_TYPE_BROADCAST = 1;
    /**
     * Created during field initialisation, so it runs on the thread that constructs the activity.
     * It receives the lists the worker has built and hands them to setAdapter, then clears the
     * matching list's refresh and load-more state.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case LooperThread.REFRESH_PEOPLE_LIST:
                    ArrayList<HomeAdapterData> listPeople = (ArrayList<HomeAdapterData>) msg.obj;
                    setAdapter(listPeople, LIST_TYPE_PEOPLE);
                    settingStop();
                    break;
                case LooperThread.REFRESH_BROADCAST_LIST:
                    ArrayList<HomeAdapterData> listBrd = (ArrayList<HomeAdapterData>) msg.obj;
                    setAdapter(listBrd, LIST_TYPE_BROADCAST);
                    settingStop2();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Worker thread with its own looper that turns a server reply into adapter rows away from the
     * handler that updates the views. It receives an AfPeoplesChaptersList on looperHandler and
     * always replies to mHandler with the same message code.
     */
    class LooperThread extends Thread {

        /**
         * These codes are used both for the request to the worker and for the worker's reply to
         * mHandler.
         */
        private static final int REFRESH_PEOPLE_LIST = 7001;
        private static final int REFRESH_BROADCAST_LIST = 7002;
        Handler looperHandler;
        Looper looper;

        public void run() {
            // looperHandler is only created after Looper.prepare runs on this thread; until then
            // refreshHomeData and refreshHomeData2 see null and drop the reply.
            Looper.prepare();
            looper = Looper.myLooper();
            looperHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case REFRESH_PEOPLE_LIST:
                            AfPeoplesChaptersList data = (AfPeoplesChaptersList) msg.obj;
                            //按pos顺序排列people
                            ArrayList<HomeAdapterData> listPeople = new ArrayList<HomeAdapterData>();

                            // Only mAfPeopleInfo is set on these rows, so the comparator below
                            // always reads the people position.
                            for (AfPeopleInfo info : data.list_peoples) {
                                HomeAdapterData item = new HomeAdapterData();
                                item.mAfPeopleInfo = info;
                                listPeople.add(item);
                            }
                            // Orders rows by pos ascending, using the chapter position when a row
                            // has one, else the people position, else 0. For positions 3, 1, 2 the
                            // result is 1, 2, 3; Collections.sort is stable, so rows with equal
                            // pos keep the server's order.
                            Collections.sort(listPeople, new Comparator<Object>() {
                                public int compare(Object arg0, Object arg1) {
                                    HomeAdapterData object1 = (HomeAdapterData) arg0;
                                    HomeAdapterData object2 = (HomeAdapterData) arg1;
                                    int i1 = 0;
                                    int i2 = 0;
                                    if (object1.mAfChapterInfo != null) {

                                        i1 = object1.mAfChapterInfo.pos;

                                    } else if (object1.mAfPeopleInfo != null) {

                                        i1 = object1.mAfPeopleInfo.pos;
                                    }

                                    if (object2.mAfChapterInfo != null) {

                                        i2 = object2.mAfChapterInfo.pos;

                                    } else if (object2.mAfPeopleInfo != null) {

                                        i2 = object2.mAfPeopleInfo.pos;
                                    }
                                    BigDecimal data1 = new BigDecimal(i1);
                                    BigDecimal data2 = new BigDecimal(i2);
                                    return data1.compareTo(data2);
                                }
                            });

                            mHandler.obtainMessage(REFRESH_PEOPLE_LIST, listPeople).sendToTarget();

                            break;
                        case REFRESH_BROADCAST_LIST:
                            AfPeoplesChaptersList data2 = (AfPeoplesChaptersList) msg.obj;

                            ArrayList<HomeAdapterData> listBrd = new ArrayList<HomeAdapterData>();
                            for (AfChapterInfo info : data2.list_chapters) {
                                HomeAdapterData item = new HomeAdapterData();
                                // The like flag is looked up for each broadcast here, on the
                                // worker thread, before the row reaches the adapter.
                                info.isLike = mAfCorePalmchat.AfBcLikeFlagCheck(info.mid);
                                item.mAfChapterInfo = info;
                                listBrd.add(item);
                            }
                            mHandler.obtainMessage(REFRESH_BROADCAST_LIST, listBrd).sendToTarget();
                        default:
                            break;
                    }
                }

                ;
            };
            Looper.loop();
        }
    }

    /**
     * Starts the worker thread before building the views so its handler is likely ready when the
     * first reply arrives. Both adapters start empty and get the search location. Neither list
     * sends a request from here; it ends by showing the people list and calling performRefresh on
     * both lists.
     */
    public void findViews() {
        looperThread = new LooperThread();
        looperThread.setName(TAG);
        looperThread.start();
        setContentView(R.layout.activity_far_far_away_search_result);
        mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
        mImageViewRight = (ImageView) findViewById(R.id.op2);
        mImageViewRight.setVisibility(View.VISIBLE);
        mImageViewRight.setOnClickListener(this);
        mNoPeopleText = (TextView) findViewById(R.id.no_people_text);
        mNoBrdText = findViewById(R.id.lin_no_data);
        // Missing extras default to 0. The coordinates are later passed to the server in lng, lat
        // order.
        mLat = getIntent().getDoubleExtra("lat", 0);
        mLng = getIntent().getDoubleExtra("lng", 0);
        PalmchatLogUtils.println("FarFarAwarResultActivity + mLat " + mLat + " mLng " + mLng);
        findViewById(R.id.back_button).setOnClickListener(this);
        mPeopleLayout = findViewById(R.id.people_list_layout);
        mBrdLayout = findViewById(R.id.brd_list_layout);
        mListViewPeople = (XListView) findViewById(R.id.people_list);

        mListViewPeople.setPullLoadEnable(true);
        mListViewPeople.setXListViewListener(this);
        mAdapterPeople = new HomeListAdapter(this, null, false, true);
        mAdapterPeople.setFarFarAwayLatLng(mLat, mLng,this);
        mListViewPeople.setAdapter(mAdapterPeople);


        mListViewBrd = (XListView) findViewById(R.id.brd_list);
        mListViewBrd.setPullLoadEnable(true);
        mListViewBrd.setXListViewListener(this);
        mAdapterBrd = new HomeListAdapter(this, null, false, true);
        mAdapterBrd.setFarFarAwayLatLng(mLat, mLng,this);
        mListViewBrd.setAdapter(mAdapterBrd);
        registerBroadcastReceiver();
        // Because switchList runs here, opening the screen records the people-list event once.
        switchList();

        showRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            // Flips between the two list types and shows the chosen one; the button's icon always
            // names the other list.
            case R.id.op2: {
                if (mListType == LIST_TYPE_PEOPLE) {
                    mListType = LIST_TYPE_BROADCAST;
                } else {
                    mListType = LIST_TYPE_PEOPLE;
                }
                switchList();
            }
            break;

        }
    }

    /**
     * Shows one list layout and hides the other, then records the switch under "far_t_list" or
     * "far_t_bcm" in ReadyConfigXML and in MobclickAgent.
     */
    private void switchList() {
        if (mListType == LIST_TYPE_PEOPLE) {
            // Leaving the broadcast list pauses any voice playback and resets the playing view's
            // animated background to the idle voice icon.
            VoiceManager.getInstance().pause();
            if (VoiceManager.getView() != null && VoiceManager.getView().getBackground() instanceof AnimationDrawable) {
                AnimationDrawable playAnim = (AnimationDrawable) VoiceManager.getView().getBackground();
                playAnim.stop();
                VoiceManager.getView().setBackgroundResource(R.drawable.chatting_voice_player_icon);
            }

            mImageViewRight.setBackgroundResource(R.drawable.far_far_away_brd_btn);
            mPeopleLayout.setVisibility(View.VISIBLE);
            mBrdLayout.setVisibility(View.GONE);
            new ReadyConfigXML().saveReadyInt("far_t_list");
            MobclickAgent.onEvent(FarFarAwarResultActivity.this,"far_t_list");
        } else {

            mImageViewRight.setBackgroundResource(R.drawable.far_far_away_people_btn);
            mPeopleLayout.setVisibility(View.GONE);
            mBrdLayout.setVisibility(View.VISIBLE);
            new ReadyConfigXML().saveReadyInt("far_t_bcm");
            MobclickAgent.onEvent(FarFarAwarResultActivity.this,"far_t_bcm");
        }

    }

    @Override
    public void init() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Playback can only have been started from the broadcast list, so it is stopped only when
        // that list is showing.
        if (mListType == LIST_TYPE_BROADCAST) {
            VoiceManager.getInstance().stopPlay();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The looper is null if the worker thread has not run Looper.prepare yet, so it is only
        // quit when present; quitting ends Looper.loop and lets the thread finish.
        if (looperThread != null && looperThread.looper != null) {
            looperThread.looper.quit();
        }
        unRegisterBroadcastReceiver();
    }

    /**
     * Created in registerBroadcastReceiver and unregistered in onDestroy.
     */
    LikeOrCommentReceiver mReceiver;

    private void registerBroadcastReceiver() {
        mReceiver = new LikeOrCommentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telnovel.palmchat.delete_broadcast");
        filter.addAction("com.telnovel.palmchat.like");
        // On Tiramisu and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts sent by this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    private void unRegisterBroadcastReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * Hands the built rows to the adapter chosen by listFlag, passing that list's load-more flag.
     * The "no data" text depends on the adapter's count after the update, not on the size of the
     * new list.
     */
    private void setAdapter(List<HomeAdapterData> nearPeopleList, int listFlag) {
        if (listFlag == LIST_TYPE_PEOPLE) {
            // An empty or null list still shows a toast and is still passed to the adapter.
            if (null == nearPeopleList || nearPeopleList.isEmpty()) {
                ToastManager.getInstance().show(this, R.string.no_data);
            }

            mAdapterPeople.notifyDataSetChanged(nearPeopleList, isLoadMore, false);
            if (mAdapterPeople.getCount() > 0) {
                mNoPeopleText.setVisibility(View.GONE);
            } else {
                mNoPeopleText.setVisibility(View.VISIBLE);
            }
        } else if (listFlag == LIST_TYPE_BROADCAST) {
            if (null == nearPeopleList || nearPeopleList.isEmpty()) {
                ToastManager.getInstance().show(this, R.string.no_data);
            }

            mAdapterBrd.notifyDataSetChanged(nearPeopleList, isLoadMore2, false);
            if (mAdapterBrd.getCount() > 0) {
                mNoBrdText.setVisibility(View.GONE);
            } else {
                mNoBrdText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears whatever the people list has outstanding; both flags can be true after a load-more,
     * since onLoadMore sets both.
     */
    public void settingStop() {
        if (isRefreshing) {
            stopRefresh();
        }
        if (isLoadingMore) {
            stopLoadMore();
        }

    }

    public void settingStop2() {
        if (isRefreshing2) {
            stopRefresh2();
        }
        if (isLoadingMore2) {
            stopLoadMore2();
        }

    }

    /**
     * Hides the people refresh header and stamps the current time as the refresh label.
     */
    private void stopRefresh() {
        isRefreshing = false;
        mListViewPeople.stopRefresh2();
        mListViewPeople.setRefreshTime(mDateFormat.format(new Date(System.currentTimeMillis())));
    }

    private void stopRefresh2() {
        isRefreshing2 = false;
        mListViewBrd.stopRefresh2();
        mListViewBrd.setRefreshTime(mDateFormat.format(new Date(System.currentTimeMillis())));
    }

    private void stopLoadMore() {
        isLoadingMore = false;
        mListViewPeople.stopLoadMore();
    }

    private void stopLoadMore2() {
        isLoadingMore2 = false;
        mListViewBrd.stopLoadMore();
    }

    /**
     * Sends the reply to the worker thread for sorting; if the worker's handler does not exist
     * yet, the reply is dropped.
     */
    private void refreshHomeData(AfPeoplesChaptersList chapters) {
        if (null == looperThread.looperHandler) {
            return;
        }
        looperThread.looperHandler.obtainMessage(looperThread.REFRESH_PEOPLE_LIST, chapters).sendToTarget();
    }

    private void refreshHomeData2(AfPeoplesChaptersList chapters) {
        if (null == looperThread.looperHandler) {
            return;
        }
        looperThread.looperHandler.obtainMessage(looperThread.REFRESH_BROADCAST_LIST, chapters).sendToTarget();
    }

    /**
     * Callback for both list requests. ret 0 is success, -104 restarts the affected list from page
     * 0, and any other value rolls back the page number and shows an error toast.
     */
    @Override
    public void AfOnResult(int handle, int flag, int ret, int http_code, Object recvObj, Object rspObj) {
        PalmchatLogUtils.e(TAG, "--HomeFragment--AfOnResult:--flag:" + flag + "----code:" + ret);
        if (ret == 0) {
            switch (flag) {
                // broadcast list result
                case 106:
                    if (null != recvObj) {
                        AfResponseComm responseComm = (AfResponseComm) recvObj;
                        AfPeoplesChaptersList chapters = (AfPeoplesChaptersList) responseComm.obj;
                        if (chapters != null) {
                            ArrayList<AfChapterInfo> list_AfChapterInfo = chapters.list_chapters;
                            if (list_AfChapterInfo.size() > 0) {
                                refreshHomeData2(chapters);

                            } else {
                                settingStop2();
                                ToastManager.getInstance().show(this, R.string.no_data);
                                if (mAdapterBrd.getCount() <= 0) {
                                    mNoBrdText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            settingStop2();
                            ToastManager.getInstance().show(this, R.string.no_data);
                            if (mAdapterBrd.getCount() <= 0) {
                                mNoBrdText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        settingStop2();
                        ToastManager.getInstance().show(this, R.string.no_data);
                        if (mAdapterBrd.getCount() <= 0) {
                            mNoBrdText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // people list result
                case 112:
                    if (null != recvObj) {
                        AfResponseComm responseComm = (AfResponseComm) recvObj;
                        AfPeoplesChaptersList chapters = (AfPeoplesChaptersList) responseComm.obj;
                        if (chapters != null) {
                            if (chapters.list_peoples != null && chapters.list_peoples.size() > 0) {
                                // Sorted rows come back through mHandler, which stops the
                                // indicators, so settingStop is not called on this path.
                                refreshHomeData(chapters);
                            } else {
                                settingStop();
                                ToastManager.getInstance().show(this, R.string.no_data);
                                if (mAdapterPeople.getCount() <= 0) {
                                    mNoPeopleText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            settingStop();
                            ToastManager.getInstance().show(this, R.string.no_data);
                            if (mAdapterPeople.getCount() <= 0) {
                                mNoPeopleText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {

                        settingStop();
                        ToastManager.getInstance().show(this, R.string.no_data);
                        if (mAdapterPeople.getCount() <= 0) {
                            mNoPeopleText.setVisibility(View.VISIBLE);
                        }
                    }

                    break;

                default:
                    break;
            }

        } else if (ret == -104) {
            // loadData and loadData2 reset their list's start index to 0 and take a new page id
            // (PAGE_ID or PAGE_ID2) before requesting again.
            if (flag == 112) {
                loadData();
            } else if (flag == 106) {
                loadData2();
            }
        } else {
            switch (flag) {

                // Undoes the START_INDEX2++ from onLoadMore, so the next load-more asks for the
                // same page again. For example 2 goes to 3, the request fails, it returns to 2,
                // and the next load-more asks for offset 30 again.
                case 106:
                    if (START_INDEX2 > 0) {
                        START_INDEX2 -= 1;
                    }
                    settingStop2();
                    break;
                case 112:
                    // Same rollback for people: a failed load-more from page 2 to page 3 leaves
                    // START_INDEX at 2, and the next attempt asks for offset 60 again.
                    if (START_INDEX > 0) {
                        START_INDEX -= 1;
                    }
                    settingStop();
                    break;
                default:
                    break;
            }
            Consts.getInstance().showToast(context, ret, flag, http_code);
        }

    }

    @Override
    public void onRefresh(View v) {

        // Each pull-to-refresh gets a new page id (PAGE_ID or PAGE_ID2) and restarts at page 0. The isRefreshing check
        // keeps a second pull from sending an overlapping request.
        if (v.getId() == R.id.people_list) {
            if (!isRefreshing) {
                PAGE_ID = (int) System.currentTimeMillis() + new Random(10000).nextInt();
                isRefreshing = true;
                isLoadMore = false;

                START_INDEX = 0;
                loadDataFromServer();
            }
        } else if (v.getId() == R.id.brd_list) {
            if (!isRefreshing2) {
                PAGE_ID2 = (int) System.currentTimeMillis() + new Random(10000).nextInt();
                isRefreshing2 = true;
                isLoadMore2 = false;

                START_INDEX2 = 0;
                loadDataFromServer2();
            }
        }


    }

    /**
     * Moves one page forward and requests it. Setting isRefreshing as well means a pull-to-refresh
     * is ignored until this page's reply arrives.
     */
    @Override
    public void onLoadMore(View v) {
        if (v.getId() == R.id.people_list) {
            if (!isLoadingMore) {
                isLoadMore = true;
                isLoadingMore = true;
                isRefreshing = true;
                START_INDEX++;
                loadDataFromServer();
                PalmchatLogUtils.println("--gggdd far onLoadMore1");
            }
        } else if (v.getId() == R.id.brd_list) {
            if (!isLoadingMore2) {
                isLoadMore2 = true;
                isLoadingMore2 = true;
                isRefreshing2 = true;
                START_INDEX2++;
                loadDataFromServer2();
                PalmchatLogUtils.println("--gggdd far onLoadMore2");
            }
        }


    }

    /**
     * Converts 60 dp to pixels and calls performRefresh on both lists, including the hidden one.
     */
    private void showRefresh() {
        int delta = AppUtils.dpToPx(this, 60);
        mListViewPeople.performRefresh(delta);
        mListViewBrd.performRefresh(delta);
    }

    /**
     * Restarts the people list from page 0 with a new page id, without touching isRefreshing; it
     * is used on the -104 reply.
     */
    private void loadData() {
        PAGE_ID = (int) System.currentTimeMillis() + new Random(10000).nextInt();

        isLoadMore = false;

        START_INDEX = 0;
        loadDataFromServer();
    }

    private void loadData2() {
        PAGE_ID2 = (int) System.currentTimeMillis() + new Random(10000).nextInt();
        isLoadMore2 = false;
        START_INDEX2 = 0;
        loadDataFromServer2();
    }

    /**
     * Each people page holds LIMIT (20) items, so page 3 starts at offset 60; the byte and boolean
     * arguments are passed through unchanged.
     */
    private void loadDataFromServer() {
        int offset = START_INDEX * LIMIT;
        mAfCorePalmchat.AfHttpBcgetPeoplesChaptersByGPS((byte) 2, PAGE_ID, offset, LIMIT, mLng, mLat, false, true, null, this);
    }

    private void loadDataFromServer2() {
        // The empty text is hidden while a request is in flight and shown again by the reply
        // handling if the adapter is still empty.
        mNoBrdText.setVisibility(View.GONE);
        // Broadcast pages hold LIMIT2 (10) items, so page 3 starts at offset 30.
        int offset = START_INDEX2 * LIMIT2;
        mAfCorePalmchat.AfHttpBcgetChaptersByGPS(PAGE_ID2, offset, LIMIT2, mLng, mLat, null, this);
    }

    /**
     * Keeps the broadcast adapter in step with changes made on other screens. A delete removes the
     * row with the matching mid, and a like updates that row from the AfChapterInfo carried in the
     * "broadcast_msg_object" extra.
     */
    class LikeOrCommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.telnovel.palmchat.delete_broadcast".equals(intent.getAction())) {
                AfChapterInfo afChapterInfo = (AfChapterInfo) intent
                        .getSerializableExtra("broadcast_msg_object");
                mAdapterBrd.notifyDataSetChanged_removeBymid(afChapterInfo.mid);

            } else if ("com.telnovel.palmchat.like".equals(intent.getAction())) {
                AfChapterInfo afChapterInfo = (AfChapterInfo) intent
                        .getSerializableExtra("broadcast_msg_object");
                PalmchatLogUtils.e(TAG, "like___conent = " + afChapterInfo.content);
                mAdapterBrd.notifyDataSetChanged_updateLikeBymid(afChapterInfo);
            }
        }
    }
}
