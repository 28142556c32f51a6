/*
 * Shows the right-hand home pane: an expandable list of public accounts, group chats and friends,
 * a local friend search that can fall back to an account-id lookup on the server, and handling for
 * leaving or destroying a group. Slow work runs on a private LooperThread. The main-thread handler
 * and the fragment's callbacks post what-codes to it, it reads the cache or database, and it posts
 * results back to the main handler, which applies them to the adapters and views. Core system
 * messages, HTTP results and two refresh broadcasts all lead into initGroupList, refreshFriendList
 * and updatePublicAccountList. The looper thread, broadcast receiver, handler registration and
 * system listener are set up in onCreate and released in onDestroy.
 */
package com.telnovel.palmchatforpad.ui.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmchatforpad.MyActivityManager;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.services.AppStatusService;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.NetSearchResultAdapter;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.RightHomeListAdapter;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.toMeListener;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.cb.RefreshFriendListListener;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.RightHomeListView;
import com.telnovel.palmchatforpad.ui.customview.SideBar;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.HandlerManager;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ImageOnScrollListener;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfGrpListInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfLoginInfo;
import com.core.AfMessageInfo;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.listener.AfHttpSysListener;
import com.core.param.AfCacheParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the core system-message listener, which is registered in onCreate, and as the HTTP
 * result listener, which is passed with each request. It also takes two adapter callbacks set in
 * initViews: one opens the profile screen and one resets the search.
 */
@SuppressLint("ValidFragment")
public class MainRightFragment extends BaseFragment implements AfHttpResultListener, AfHttpSysListener, toMeListener,
        RefreshFriendListListener {

    /**
     * What-codes for the main handler. The two public ones are read from outside through the
     * handler that onCreate registers in HandlerManager under id 29, and both expect an
     * AfGrpProfileInfo as msg.obj.
     */
    public static final int DEL_GROUP_ITEM = 12;
    public static final int DEL_GROUP_ITEM_SERVER = 13;
    /**
     * Posted internally. The looper's DELETE_ITEM step sends DELETE_GROUP_SUCCESS after removing a
     * group from the cache, and the flag-44 result sends UPDATE_GROUP_PROFILE after saving a
     * profile. Both only rebuild the group list.
     */
    private static final int DELETE_GROUP_SUCCESS = 15;
    private static final int UPDATE_GROUP_PROFILE = 16;
    private static final String TAG = MainRightFragment.class.getCanonicalName();

    EditText likeSearch;
    Button enter_btn;

    RightHomeListView exList;

    RightHomeListAdapter adapter;
    RefreshFriendReceiver refreshFriendReceiver;
    private TextView dialog;
    private SideBar sideBar;
    /**
     * One header title per entry of the string array. initViews adds the child lists in the order
     * public accounts, groups, friends, and index 0 of these titles gets the public account count.
     */
    String[] gTitles;
    LinearLayout stranger_bar;
    TextView mStranger_cnt;
    /**
     * Pane for the server lookup of an account id. It replaces exList when a numeric query has no
     * local match.
     */
    View mNetSearchResultLayout ;
    ListView mNetSearchResultListView ;
    NetSearchResultAdapter mNetSearchResultAdapter;
    ProgressBar mProgressBar;
    SearchTextWatcher mSearchTextWatcher;
    /**
     * Group picked for leaving or destroying. It is set when DEL_GROUP_ITEM arrives and read later
     * by CallGrpOpr, by the 49/50 result and by the looper's DELETE_ITEM cleanup. A second request
     * made before the first result arrives replaces it.
     */
    AfGrpProfileInfo removeItem = null;
    /**
     * Group whose profile is requested through DEL_GROUP_ITEM_SERVER. The flag-44 result then
     * replaces it with the profile the server returned.
     */
    AfGrpProfileInfo mGroupInfo = null;
    AfGrpListInfo mGrpListInfo = null;
    List<String> afids = null;
    /**
     * Image-loading helpers, one per list. Each one is shared between that list's adapter and its
     * ImageOnScrollListener.
     */
    private ListViewAddOn listViewAddOn = new ListViewAddOn();
    private ListViewAddOn mSearchlistViewAddOn = new ListViewAddOn();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEL_GROUP_ITEM:
                    if (msg.obj != null && msg.obj instanceof AfGrpProfileInfo) {
                        removeItem = (AfGrpProfileInfo) msg.obj;
                        // The check comes after removeItem is stored, so a detached fragment or a
                        // finishing activity gets no dialog but still changes removeItem.
                        if (context == null || context.isFinishing() || !isAdded()) {
                            return;
                        }

                        // Only the group admin gets the destroy prompt and request flag 50. Any
                        // other member gets the leave prompt and flag 49. AfOnResult treats both
                        // flags the same way.
                        if (CacheManager.getInstance().getMyProfile().afId
                                .equals(removeItem.admin)) {
                            AppDialog appDialog = new AppDialog(context);
                            String content = getFragString(R.string.editmygroup_destroy_prompt);
                            appDialog.createConfirmDialog(context, content,
                                    new AppDialog.OnConfirmButtonDialogListener() {
                                        @Override
                                        public void onRightButtonClick() {
                                            // Only the destroy path checks connectivity before
                                            // showing progress. On the leave path a network
                                            // failure shows up only through the result callback's
                                            // code-4096 toast.
                                            if (!CommonUtils.isNetworkAvailable(context)) {
                                                ToastManager.getInstance().show(context,
                                                        R.string.network_unavailable);
                                                return;
                                            }
                                            fragmentActivity.showProgressDialog(R.string.delete);
                                            int req_flag = 50;
                                            // Members are passed as null, because CallGrpOpr
                                            // builds a member list only for flags other than 49
                                            // and 50.
                                            CallGrpOpr(null, null, removeItem.afid, req_flag);
                                        }

                                        @Override
                                        public void onLeftButtonClick() {

                                        }
                                    });
                            appDialog.show();
                        } else {
                            AppDialog appDialog = new AppDialog(context);
                            String content = getFragString(R.string.member_leave_chat_dialog_message);
                            appDialog.createConfirmDialog(context, content,
                                    new AppDialog.OnConfirmButtonDialogListener() {
                                        @Override
                                        public void onRightButtonClick() {
                                            fragmentActivity.showProgressDialog(R.string.delete);
                                            int req_flag = 49;
                                            CallGrpOpr(null, null, removeItem.afid, req_flag);
                                        }

                                        @Override
                                        public void onLeftButtonClick() {
                                        }
                                    });
                            appDialog.show();
                        }
                    }

                    break;
                case DEL_GROUP_ITEM_SERVER: {
                    if (msg.obj != null) {
                        // Requests the group's profile with flag 44. The reply arrives in
                        // AfOnResult, which saves it to the group cache and rebuilds the list.
                        mGroupInfo = (AfGrpProfileInfo) msg.obj;
                        if (mGroupInfo != null) {
                            mAfCorePalmchat.AfHttpGrpOpr(null, mGroupInfo.name, mGroupInfo.afid,
                                    44, null, MainRightFragment.this);
                        }
                    }
                    break;
                }
                case DELETE_GROUP_SUCCESS: {
                    initGroupList();
                    break;
                }
                case UPDATE_GROUP_PROFILE: {
                    initGroupList();
                    break;
                }
                // Applies the friends the looper filtered. When the query is all digits, at least
                // six of them, and no local friend matches, the list is swapped for the empty
                // network pane and the enter button so the id can be looked up on the server.
                // Otherwise only the friend group is left expanded so the matches show first.
                case LooperThread.SEARCH_FRIENDS: {
                    try {
                        SearchParams params = (SearchParams) msg.obj;
                        resultAdapter.setFriendsList(params.mList);
                        resultAdapter.notifyDataSetChanged();
                        if(isNumeric(params.mSearch)&& resultAdapter.getFriendsList().size()==0){
                            exList.setVisibility(View.GONE);
                            mNetSearchResultLayout.setVisibility(View.VISIBLE);
                            mNetSearchResultAdapter.clearSearchResult();
                            mNetSearchResultAdapter.notifyDataSetChanged();
                            enter_btn.setVisibility(View.VISIBLE);
                        } else {
                            exList.setVisibility(View.VISIBLE);
                            mNetSearchResultLayout.setVisibility(View.GONE);
                            enter_btn.setVisibility(View.GONE);
                            if (exList.isGroupExpanded(0)){
                                exList.collapseGroup(0);
                            }
                            if (exList.isGroupExpanded(1)){
                                exList.collapseGroup(1);
                            }
                            if (!exList.isGroupExpanded(2)){
                                exList.expandGroup(2);
                            }
                        }

                    } catch (Exception e) {
                        // A malformed reply, such as an obj that is not SearchParams, is only
                        // logged, and the views keep their previous state.
                        e.printStackTrace();
                    }
                    break;
                }
                // The looper puts a header row at index 0 of grp_list, so the count shown is one
                // less than the size. For example, a header plus four active groups gives a size
                // of 5 and a count of "4".
                case LooperThread.UPDATE_GROUP_LIST: {
                    List<AfGrpProfileInfo> grp_list = (List<AfGrpProfileInfo>) msg.obj;
                    if (adapter != null) {
                        adapter.setGroupList(grp_list);
                        adapter.setGroupsCount((grp_list.size() - 1) + "");
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // Arrives after the looper has added the new contacts to the chats. The broadcast
                // asks the chat list to reload.
                case LooperThread.NEW_CONTACT: {
                    context.sendBroadcast(new Intent("com.telnovel.palmchat.refreshchats"));
                    break;
                }
                // The looper has already filtered the public accounts, so the shown count is
                // simply the size of the list.
                case LooperThread.UPDATE_PUBLIC_ACCOUNT_LIST: {
                    List<AfFriendInfo> publicAccountList = (List<AfFriendInfo>) msg.obj;
                    if (adapter != null) {
                        adapter.setPublicAccountList(publicAccountList);
                        adapter.setPublicAccountCount(String.valueOf(publicAccountList.size()));
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }

            }
        }
    };
    List<AfGrpListInfo.AfGrpItemInfo> mGrpItemInfos = null;
    /**
     * SearchTextWatcher's constructor sets this to the same adapter as adapter. Search results
     * therefore replace the friend rows of the main list, and there is no separate list for
     * results.
     */
    RightHomeListAdapter resultAdapter = null;
    private PalmchatApp app;
    /**
     * Started in onCreate and ended in onDestroy by quitting its looper.
     */
    private LooperThread looperThread;
    /**
     * Login type read by getFriendList. It defaults to 2, and 3 or 5 select the third-party path.
     * getFriendList may overwrite it with the profile's own login type when that is 3 or 5.
     */
    private byte b_login_type = 2;

    /**
     * Keeps the default login type of 2.
     */
    public MainRightFragment() {
    }

    /**
     * Lets the creator pass the login type the account was signed in with, which getFriendList
     * then uses.
     */
    public MainRightFragment(byte login_type) {
        this.b_login_type = login_type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The looper thread's handler exists only after run() has prepared the looper. Every
        // sender except sendMessageToLoopThread checks it for null first, so an early request is
        // simply dropped.
        super.onCreate(savedInstanceState);
        app = (PalmchatApp) getActivity().getApplication();
        HandlerManager.registerHandler(29, handler);
        mAfCorePalmchat.AfAddHttpSysListener(this);
        registerBroadcastReceiver();
        looperThread = new LooperThread();
        looperThread.setName(TAG);
        looperThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setContentView fills mMainView before initViews looks up the child views. initViews also
        // starts loading the account.
        setContentView(R.layout.home_right);
        initViews();
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only queues a rebuild. The looper thread reads the group cache and the main handler applies
     * the result. Nothing happens if the looper's handler is not ready yet.
     */
    private void initGroupList() {
        if (looperThread != null) {
            Handler handler = looperThread.handler;
            if (handler != null) {
                handler.obtainMessage(LooperThread.UPDATE_GROUP_LIST).sendToTarget();
            }
        }
    }

    /**
     * Same queueing pattern as initGroupList, for the public account group.
     */
    private void updatePublicAccountList() {
        if (looperThread != null) {
            Handler handler = looperThread.handler;
            if (handler != null) {
                handler.obtainMessage(LooperThread.UPDATE_PUBLIC_ACCOUNT_LIST).sendToTarget();
            }
        }
    }


    @Override
    public void onResume() {
        // Clearing the text fires the watcher, which restores the saved friend list and re-expands
        // the first two groups. After that every list is reloaded from the cache, and any progress
        // dialog left from a search or delete is closed.
        super.onResume();
        likeSearch.getText().clear();
        enter_btn.setVisibility(View.GONE);
        exList.setVisibility(View.VISIBLE);
        mNetSearchResultLayout.setVisibility(View.GONE);
        fragmentActivity.dismissProgressDialog();
        initGroupList();
        likeSearch.clearFocus();
        refreshFriendList();
        updatePublicAccountList();
    }

    /**
     * Unlike the group and public account lists, this reads the friend cache on the calling
     * thread. It replaces the adapter's friend rows and count, which also discards any search
     * results being shown.
     */
    private void refreshFriendList() {
        List<AfFriendInfo> mList = CacheManager.getInstance().getFriendsCacheSortListEx((byte) 0).getList();
        adapter.setFriendsList(mList);
        adapter.setFriendsCount(mList.size() + "");
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the account from the saved profile, or goes back to login when the login data is incomplete.
     *
     * @param myProfile
     */
    private void getFriendList(AfProfileInfo myProfile) {
        PalmchatLogUtils.println("myProfile.afId  " + myProfile.afId);
        PalmchatLogUtils.println("--- app.getIsLoadAccount()" + app.getIsLoadAccount());
        // The app-wide loaded flag makes this a one-time step until toLogin clears the flag.
        if (app.getIsLoadAccount()) {
            return;
        }
        // A plain account needs both a password and an afId, or the user is sent to login. Login
        // types 3 and 5, and profiles with a positive login_type, skip these checks and take the
        // third-party path instead.
        if (myProfile.password == null && b_login_type != 5
                && b_login_type != 3 && myProfile.login_type <= 0) {
            toLogin();
            return;
        } else if (myProfile.afId == null && b_login_type != 5
                && b_login_type != 3 && myProfile.login_type <= 0) {
            toLogin();
            return;
        }

        PalmchatLogUtils.println("getFriendList  login_type  " + b_login_type
                + "  myProfile.third_account " + myProfile.third_account);
        AfLoginInfo login = new AfLoginInfo();
        // Third-party path. A fixed password is filled in, the fragment adopts the profile's login
        // type when it is 3 or 5, and third_account is recovered from the stored login record when
        // the profile lacks it. With no third_account at all the user goes back to login.
        if (b_login_type == 5 || b_login_type == 3
                || myProfile.login_type > 0) {
            myProfile.password = "111111";
            if(b_login_type != 5 && b_login_type != 3){
                if(3 == myProfile.login_type){
                    b_login_type = 3;
                } else if(5 == myProfile.login_type){
                    b_login_type = 5;
                }
            }
            if (TextUtils.isEmpty(myProfile.third_account)) {
                AfLoginInfo tmp = mAfCorePalmchat.AfDbLoginGet(2, myProfile.afId);
                if (tmp != null) {
                    myProfile.third_account = tmp.third_account;
                }
            }

            PalmchatLogUtils.println("getFriendList myProfile.third_account " + myProfile.third_account);
            if (TextUtils.isEmpty(myProfile.third_account)) {
                toLogin();
                return;
            }
            login.third_account = myProfile.third_account;
        }
        // The request takes its fields from the profile plus the device's country code and mcc,
        // and CommonUtils maps b_login_type to the request type.
        login.afid = myProfile.afId;
        login.password = myProfile.password;
        login.cc = PalmchatApp.getOsInfo().getCountryCode();
        login.email = myProfile.email;
        login.fdsn = myProfile.fdsn;
        login.gpsn = myProfile.gpsn;
        login.phone = myProfile.phone;
        login.pbsn = myProfile.pbsn;
        login.mcc = PalmchatApp.getOsInfo().getAfid_mcc();
        login.type = CommonUtils.getLoginType(b_login_type);
        app.getSettingMode().getSettingValue();
        mAfCorePalmchat.AfLoadAccount(login);
        // The flag is set after the load call, so a second getFriendList call made after this
        // returns immediately.
        PalmchatApp.setIsLoadAccount(true);
    }

    private void toLogin() {
        // Local logout in order: polling is set to status 1, the app is reset, listeners and cache
        // are cleared, and the stored login is marked with status 0 using the profile's afId. The
        // profile is set to null only after that use. Tracked screens are cleared before
        // LoginActivity starts in a new task, and the status service and notifications are stopped
        // last.
        mAfCorePalmchat.AfPollSetStatus(1);
        app.setInit(false);
        app.setContext(null);
        mAfCorePalmchat.AfHttpRemoveAllListener();
        PalmchatApp.setIsLoadAccount(false);
        MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_HOME);
        CacheManager.getInstance().clearCache();
        mAfCorePalmchat.AfDbLoginSetStatus(CacheManager.getInstance().getMyProfile().afId, 0);
        mAfCorePalmchat.AfCoreSwitchAccount();
        MyActivityManager.getScreenManager().clear();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        AppStatusService.stop(context);
        CacheManager.getInstance().setMyProfile(null);
        ImageLoader.getInstance().clear();
        CommonUtils.cancelNoticefacation(context);
        CommonUtils.cancelNetUnavailableNoticefacation();
    }

    private void initViews() {
        likeSearch = (EditText) findViewById(R.id.search_et);
        // Kept disabled until the adapter and watcher are attached at the end of this method.
        likeSearch.setEnabled(false);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        enter_btn = (Button) findViewById(R.id.enter_btn);
        enter_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the typed text as a one-element id array with flag 70. AfOnResult fills
                // the network pane from the reply or shows a not-found toast.
                fragmentActivity.showProgressDialog(R.string.searching);
                String[] afid = new String[1];
                afid[0] = new StringBuffer(likeSearch.getText().toString()).toString();
                mAfCorePalmchat.AfHttpGetInfo(afid, 70, null, 0,
                        MainRightFragment.this);
                PalmchatLogUtils.println("AfHttpGetInfo:" + afid[0]);
            }
        });
        gTitles = getResources().getStringArray(R.array.home_right_g1);

        // Each group map holds its HomeGroupInfo under the key "g", which the adapter reads.
        List<Map<String, HomeGroupInfo>> groups = new ArrayList<Map<String, HomeGroupInfo>>();

        List<List<?>> childs = new ArrayList<List<?>>();

        // The group child list starts with one header row. The looper's UPDATE_GROUP_LIST later
        // rebuilds it with the same kind of header first.
        ArrayList<AfGrpProfileInfo> groupList = new ArrayList<AfGrpProfileInfo>();

        for (int j = 0; j < 1; j++) {
            AfGrpProfileInfo gItemInfo = new AfGrpProfileInfo();
            gItemInfo.name = getFragString(R.string.groupchat);
            gItemInfo.sig = getFragString(R.string.addgroup);
            groupList.add(gItemInfo);

        }

        // Three empty AfFriendInfo entries fill the public account group until
        // updatePublicAccountList replaces them. The first header's count is taken from this list,
        // so it starts at "3".
        ArrayList<AfFriendInfo> publicAccountList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            publicAccountList.add(new AfFriendInfo());
        }
        childs.add(publicAccountList);
        childs.add(groupList);
        // The friend child list starts empty and is filled by refreshFriendList at the end of this
        // method.
        childs.add(new ArrayList<AfGrpListInfo>());


        for (int i = 0; i < gTitles.length; i++) {
            Map<String, HomeGroupInfo> group = new HashMap<String, HomeGroupInfo>();
            HomeGroupInfo gInfo = new HomeGroupInfo();
            gInfo.title = gTitles[i];
            if (i == 0) {
                gInfo.msgCount = String.valueOf(publicAccountList.size());
            }
            group.put("g", gInfo);
            groups.add(group);
        }
        exList = (RightHomeListView) findViewById(R.id.home_expandable_listview);
        // The header and the footer are inflated from the same layout, without being attached, and
        // the list view owns them.
        exList.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.home_right_group_header, exList, false));
        exList.setFooterView(getActivity().getLayoutInflater().inflate(R.layout.home_right_group_header, exList, false));
        adapter = new RightHomeListAdapter(getActivity(), exList, groups, childs, listViewAddOn);
        exList.setOnScrollListener(new ImageOnScrollListener(exList, listViewAddOn));
        exList.setAdapter(adapter);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to a list position, where -1 means no friend is under
                // that letter and nothing moves. Otherwise the first two groups collapse and the
                // friend group expands before the jump.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    if (exList.isGroupExpanded(0)){
                        exList.collapseGroup(0);
                    }
                    if (exList.isGroupExpanded(1)){
                        exList.collapseGroup(1);
                    }
                    if (!exList.isGroupExpanded(2)){
                        exList.expandGroup(2);
                    }
                    exList.setSelection(position);
                }
            }
        });
        adapter.setOntoMeListener(this);
        adapter.setOnFreshFriendListListener(this);

        mNetSearchResultLayout = findViewById(R.id.net_search_layout);
        mNetSearchResultListView = (ListView) findViewById(R.id.net_search_result);
        mNetSearchResultAdapter = new NetSearchResultAdapter(getActivity(), new ArrayList<AfFriendInfo>(), mSearchlistViewAddOn);
        mNetSearchResultListView.setOnScrollListener(new ImageOnScrollListener(mNetSearchResultListView, mSearchlistViewAddOn));
        mNetSearchResultListView.setAdapter(mNetSearchResultAdapter);
        mNetSearchResultAdapter.setOntoMeListener(this);

        // All three groups start expanded. A search later collapses the first two, and clearing
        // the query re-expands them.
        exList.expandGroup(0);
        exList.expandGroup(1);
        exList.expandGroup(2);
        // The watcher's constructor stores this adapter as resultAdapter.
        mSearchTextWatcher = new SearchTextWatcher(adapter);
        likeSearch.addTextChangedListener(mSearchTextWatcher);
        likeSearch.setEnabled(true);
        likeSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus can change after the fragment is detached, when getActivity returns null.
                if (getActivity() == null) return;
                if (!hasFocus) {
                    // The keyboard is hidden whenever the search box loses focus.
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        });
        // Starts loading the account from the cached profile, then shows whatever friends the
        // cache already holds.
        getFriendList(CacheManager.getInstance().getMyProfile());
        refreshFriendList();
    }

    private void toMe() {
        // When the settings screen is already current, only the sliding menu closes. Otherwise the
        // profile fragment replaces the content and the app's switch callback, if one is set, is
        // told.
        if (MainLeftFragment.getCurrentFragment() == MainLeftFragment.ACTION_TO_SETTING) {
            if (menu != null) {
                menu.showContent();
            }
        } else {
            MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_SETTING);
            switchFlagment(new MyProfileFragment());
            if (app.onSwitchFragment != null)
                app.onSwitchFragment.OnSwitchFragment();

        }
    }

    private void switchFlagment(BaseFragment fragment) {
        // Replaces the sliding menu's content area, then shows that content if a menu is attached.
        replaceFragment(R.id.slidingmenu_content, fragment);
        if (menu != null) {
            menu.showContent();
        }
    }


    /**
     * Refreshes the group, friend and public account lists on core system messages.
     */
    @Override
    public boolean AfHttpSysMsgProc(int msg, Object wparam, int lParam) {
        PalmchatLogUtils.println("msg " + msg + " wparam " + wparam + " lParam " + lParam);
        switch (msg) {
            // Logged as the init message. After all three lists are refreshed, polling is set to
            // status 2, which the log calls running, and the status service starts.
            case 1281:
                PalmchatLogUtils.println("--right fragment AF_SYS_MSG_INIT");
                initGroupList();
                refreshFriendList();
                updatePublicAccountList();
                PalmchatLogUtils.println("mAfCorePalmchat.AfPollSetStatus(Consts.POLLING_STATUS_RUNNING)");
                mAfCorePalmchat.AfPollSetStatus(2);
                AppStatusService.start(fragmentActivity,false);
                break;
            // Refreshes friends and public accounts. The adapter's new flag is raised only when
            // the cache parameter reports hasNewPb, and the looper is asked to move new contacts
            // into the chats.
            case 1283:
                refreshFriendList();
                updatePublicAccountList();
                if (wparam != null && wparam instanceof AfCacheParam) {
                    AfCacheParam af = (AfCacheParam) wparam;
                    if (af.hasNewPb) {
                        adapter.setNewFlag(af.hasNewPb);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (looperThread != null) {
                    Handler handler = looperThread.handler;
                    if (handler != null) {
                        handler.obtainMessage(LooperThread.NEW_CONTACT).sendToTarget();
                    }
                }
                break;
            // Only the group list is rebuilt for this message.
            case 1289:
                initGroupList();
                break;
        }
        // Returns false in every case.
        return false;
    }

    public boolean isNumeric(String str) {
        // The pattern must match the whole string, and six or more characters are also required.
        // "123456" gives true, while "12345", "12a456" and "" give false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()&& str.length()>=6) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * @param httpHandle the http handle
     * @param flag       the operation flag
     * @param code       the result code
     * @param result     operation result
     */
    @Override
    public void AfOnResult(int httpHandle, final int flag, int code, final int errcode,
                           Object result, Object user_data) {
        // The progress dialog is closed for every result, before code or flag is examined.
        if (fragmentActivity != null) {
            fragmentActivity.dismissProgressDialog();
        }
        PalmchatLogUtils.e(TAG, "----code:" + code + "----flag:" + flag);
        if (code == 0) {
            switch (flag) {
                case 44: {
                    // The result replaces mGroupInfo, and a new thread saves it to the group
                    // cache. UPDATE_GROUP_PROFILE then has the main handler rebuild the group
                    // list.
                    mGroupInfo = (AfGrpProfileInfo) result;
                    if (mGroupInfo != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CacheManager.getInstance().getGrpCacheSortList((byte) 3).saveOrUpdate(mGroupInfo, true, true);
                                handler.obtainMessage(UPDATE_GROUP_PROFILE).sendToTarget();
                            }
                        }).start();
                    }
                }
                break;
                case 49:
                case 50: {
                    // Deletion goes ahead only when a removeItem was recorded. The looper's
                    // DELETE_ITEM removes it from the cache and clears its messages.
                    if (fragmentActivity != null) {
                        fragmentActivity.dismissProgressDialog();
                    }
                    if (removeItem != null) {
                        sendMessageToLoopThread(looperThread.DELETE_ITEM);
                        ToastManager.getInstance().show(context, R.string.success);
                    }

                }
                break;
                case 70: {
                    // A lookup that found the id is shown as the single row of the network pane. A
                    // null result means the id is unknown.
                    if (result != null) {
                        final AfFriendInfo afF = (AfFriendInfo) result;
                        ArrayList<AfFriendInfo> results = new ArrayList<AfFriendInfo>();
                        results.add(afF);
                        mNetSearchResultAdapter.setSearchResult(results);
                        mNetSearchResultAdapter.notifyDataSetChanged();
                        // The friend cache is searched off the callback thread, and an id that is
                        // not already a friend is stored as a stranger.
                        new Thread() {
                            @Override
                            public void run() {
                                AfFriendInfo afFriendInfo = CacheManager.getInstance().searchAllFriendInfo(afF.afId);
                                if (afFriendInfo == null) {
                                    MessagesUtils.insertStranger(afF);
                                }
                            }

                        }.start();
                    } else {
                        // The toast is skipped when the fragment is detached or its activity is
                        // finishing.
                        if (context == null || context.isFinishing() || !isAdded()) {
                            return;
                        }
                        ToastManager.getInstance().show(context, R.string.afid_not_found);
                    }
                }
                break;
            }
        } else {
            switch (flag) {
                case 49:
                case 50: {
                    if (code == -62 ||
                            code == -63 ||
                            code == -21) {
                        //如果退出群 或者 解散群 提示 该群不存在 或者 已经被服务器删除，则删除该群
                        PalmchatLogUtils.d(TAG, "----Server do not exists,delete group.----");
                        sendMessageToLoopThread(looperThread.DELETE_ITEM);
                        ToastManager.getInstance().show(context, R.string.success);
                    } else if (code == 4096) {
                        ToastManager.getInstance().show(context, R.string.network_unavailable);
                    } else {
                        Consts.getInstance().showToast(app, code, flag, errcode);
                    }
                    if (fragmentActivity != null) {
                        fragmentActivity.dismissProgressDialog();
                    }
                }
                break;
                case 70: {
                    // Same detach guard as the success path. 4096 means network unavailable, and
                    // any other failure reads as not found.
                    if (context == null || context.isFinishing() || !isAdded()) {
                        return;
                    }
                    if (code == 4096) {
                        ToastManager.getInstance().show(context, R.string.network_unavailable);
                    } else {
                        ToastManager.getInstance().show(context, R.string.afid_not_found);
                    }
                }
                break;
            }

        }
    }

    private void sendMessageToLoopThread(int what) {
        // Reads looperThread without a null check. Its callers are the 49/50 result paths, which
        // run only for requests made after onCreate created the thread.
        Handler handler = looperThread.handler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Background thread with its own looper. Its handler and looper are assigned inside run(), so
     * both are null until the thread is running. Each case posts its answer to the fragment's main
     * handler under the same what-code, except DELETE_ITEM, which answers with
     * DELETE_GROUP_SUCCESS.
     */
    class LooperThread extends Thread {

        private static final int SEARCH_FRIENDS = 8001;

        private static final int UPDATE_GROUP_LIST = 8002;
        private static final int NEW_CONTACT = 8003;
        private static final int UPDATE_PUBLIC_ACCOUNT_LIST = 8004;

        Handler handler;
        Looper looper;
        /**
         * Instance constant, which is why callers reach it through looperThread. It is posted by
         * sendMessageToLoopThread after a successful or already-gone leave or destroy.
         */
        final int DELETE_ITEM = 7001;

        @SuppressLint("HandlerLeak")
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new Handler() {
                @SuppressLint("DefaultLocale")
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LooperThread.SEARCH_FRIENDS: {

                            // The query and the snapshot of the full friend list arrive together
                            // from SearchTextWatcher.search.
                            SearchParams params = (SearchParams) msg.obj;
                            String search = params.mSearch;
                            Message mainMsg;
                            List<AfFriendInfo> list = params.mList;

                            List<AfFriendInfo> results = new ArrayList<AfFriendInfo>();
                            Pattern pattern = null;
                            try {
                                // the search text is matched literally, not as a regular expression
                                pattern = Pattern.compile(Pattern.quote(search.toUpperCase()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // pattern is null only if compiling threw. Then no reply is sent and
                            // the list keeps its previous rows.
                            if (pattern != null) {
                                AfFriendInfo findInfo = null;
                                // The scan stops at the first null entry, so friends after it are
                                // never matched.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i) == null) {
                                        break;
                                    }
                                    // afId and user_msisdn are matched as stored, while alias is
                                    // upper-cased like the query.
                                    if (pattern.matcher(list.get(i).afId).find()) {
                                        findInfo = list.get(i);
                                        results.add(findInfo);
                                    }
                                    // name is used when alias is null.
                                    String alias;
                                    if (list.get(i).alias != null)
                                        alias = list.get(i).alias;
                                    else
                                        alias = list.get(i).name;

                                    // findInfo is the last entry matched by afId, so an alias or
                                    // msisdn hit is skipped only when it is that same entry. The
                                    // msisdn is tried only if the alias did not match. For
                                    // example, the query "12" against afId 5123 with alias Bob12
                                    // adds the friend once, on the afId match.
                                    if (alias != null
                                            && pattern.matcher(alias.toUpperCase()).find()
                                            && ((findInfo != null && !findInfo.afId
                                            .equals(list.get(i).afId)) || findInfo == null)) {
                                        results.add(list.get(i));
                                    } else if (list.get(i).user_msisdn != null && pattern.matcher(list.get(i).user_msisdn).find() &&
                                            ((findInfo != null && !findInfo.afId
                                                    .equals(list.get(i).afId)) || findInfo == null)) {
                                        results.add(list.get(i));
                                    }

                                }
                                mainMsg = new Message();
                                mainMsg.what = LooperThread.SEARCH_FRIENDS;
                                // The query object is reused, and its list now holds only the
                                // matches.
                                params.mList = results;
                                mainMsg.obj = params;
                                MainRightFragment.this.handler.sendMessage(mainMsg);
                            }
                            break;
                        }
                        case LooperThread.UPDATE_GROUP_LIST: {

                            PalmchatLogUtils.println("LooperThread UPDATE_GROUP_LIST");
                            ArrayList<AfGrpProfileInfo> grp_list = new ArrayList<AfGrpProfileInfo>();
                            List<AfGrpProfileInfo> grp_cacheList = CacheManager.getInstance()
                                    .getGrpCacheSortList((byte) 3).getList();

                            // title and content are set in onStart. Before onStart runs they are
                            // still empty strings, so the header row would be blank.
                            AfGrpProfileInfo gItemInfo = new AfGrpProfileInfo();
                            gItemInfo.name = title;
                            gItemInfo.sig = content;
                            grp_list.add(0, gItemInfo);

                            // Groups with any other status are left out of both the list and the
                            // count.
                            for (AfGrpProfileInfo grpProfile : grp_cacheList) {
                                //0表示群正常
                                if (grpProfile.status == 0) {
                                    grp_list.add(grpProfile);
                                }
                            }
                            Message message = MainRightFragment.this.handler.obtainMessage(
                                    LooperThread.UPDATE_GROUP_LIST, grp_list);
                            message.sendToTarget();
                            break;
                        }

                        case NEW_CONTACT: {
                            // Each friend marked as a new contact is added to the chats and has
                            // its flag cleared in the database, so the next pass skips it. The
                            // reply is sent even when nothing changed.
                            List<AfFriendInfo> mList = CacheManager.getInstance().getFriendsCacheSortListEx((byte) 0).getList();
                            for (AfFriendInfo afFriend : mList) {
                                if (afFriend.is_new_contact) {
                                    MessagesUtils.addMsg2Chats(mAfCorePalmchat, afFriend.afId, 1);
                                    mAfCorePalmchat.AfDbProfileUpdateNewContact(afFriend.afId, false);

                                }
                            }

                            MainRightFragment.this.handler.obtainMessage(LooperThread.NEW_CONTACT).sendToTarget();
                            break;
                        }
                        case UPDATE_PUBLIC_ACCOUNT_LIST: {
                            ArrayList<AfFriendInfo> realList = new ArrayList<>();
                            // Only entries of type 13 from this cache list are shown as public
                            // accounts.
                            List<AfFriendInfo> allList = CacheManager.getInstance().getFriendsCacheSortListEx((byte) 6).getList();
                            for (AfFriendInfo afFriend : allList) {
                                if (afFriend.type == 13) {
                                    realList.add(afFriend);
                                }
                            }
                            MainRightFragment.this.handler.obtainMessage(LooperThread.UPDATE_PUBLIC_ACCOUNT_LIST, realList).sendToTarget();
                            break;
                        }
                        case DELETE_ITEM: {
                            // The cache removal happens on this thread before the main list is
                            // rebuilt through DELETE_GROUP_SUCCESS.
                            CacheManager.getInstance().getGrpCacheSortList((byte) 3)
                                    .remove(removeItem, true, true);
                            MainRightFragment.this.handler.sendEmptyMessage(DELETE_GROUP_SUCCESS);
                            // Message cleanup runs on a separate thread and reads removeItem when
                            // it runs. Each recent group message is removed, then the group's
                            // stored messages are cleared, and the chat list is told to refresh
                            // only when there was at least one record.
                            new Thread(new Runnable() {
                                public void run() {
                                    AfMessageInfo[] recentDataArray = mAfCorePalmchat
                                            .AfDbRecentMsgGetRecord(256,
                                                    removeItem.afid, 0, Integer.MAX_VALUE);
                                    if (recentDataArray != null && recentDataArray.length > 0) {
                                        for (AfMessageInfo messageInfo : recentDataArray) {
                                            mAfCorePalmchat.AfDbGrpMsgRmove(messageInfo);
                                            MessagesUtils.removeMsg(messageInfo, true, true);
                                        }
                                        mAfCorePalmchat.AfDbMsgClear(256,
                                                removeItem.afid);
                                        if (context != null)
                                            context.sendBroadcast(new Intent("com.telnovel.palmchat.refreshchats"));
                                    }
                                }
                            }).start();
                            break;
                        }
                    }
                }
            };
            Looper.loop();
        }

    }


    private void CallGrpOpr(String members, String groupName, String groupId, int req_flag) {
        PalmchatLogUtils.e(TAG, "----req_flag:" + req_flag);
        // For flags other than 49 and 50, the members of removeItem are joined with commas. For
        // example, members a and b build "a,b," and the substring drops the last comma to give
        // "a,b". That path needs at least one member, because with none lastIndexOf returns -1 and
        // substring throws.
        if (req_flag != 50 && req_flag != 49) {
            List<AfGrpProfileInfo.AfGrpProfileItemInfo> lists = removeItem.members;
            String[] afid = new String[lists.size()];
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < lists.size(); i++) {
                afid[i] = lists.get(i).afid;
                buffer = buffer.append(afid[i]).append(",");
            }
            members = buffer.substring(0, buffer.lastIndexOf(","));
        }
        PalmchatLogUtils.e(TAG, "----members:" + members);
        mAfCorePalmchat.AfHttpGrpOpr(members, groupName, groupId, req_flag, null, this);
    }


    /**
     * Header texts for the group list. They are read on the looper thread and set in onStart.
     */
    String title = "";
    String content = "";

    @Override
    public void onStart() {
        // Fills the header texts before onResume queues the first group rebuild.
        super.onStart();
        title = getFragString(R.string.groupchat);
        content = getFragString(R.string.addgroup);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate. Quitting the looper ends run() and drops any
        // messages still queued there.
        super.onDestroy();
        mAfCorePalmchat.AfRemoveHttpSysListener(this);
        unRegisterBroadcastReceiver();
        HandlerManager.unregisterHandler(29, handler);
        looperThread.looper.quit();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OntoMeListener() {
        toMe();
    }

    /**
     * Every message rebuilds the group list. The friend list reloads only when the message type
     * marks a successful friend request.
     */
    public void noticefy(AfMessageInfo afMessageInfo) {
        PalmchatLogUtils.println("MainRightFragment "+afMessageInfo);
        initGroupList();

        if (MessagesUtils.isFriendReqSucMessage(afMessageInfo.type)) {
            refreshFriendList();
        }
    }


    /**
     * One receiver handles both refresh actions. Friends and public accounts reload together, and
     * groups reload on their own.
     */
    class RefreshFriendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.telnovel.palmchat.refreshfriend".equals(intent.getAction())) {
                refreshFriendList();
                updatePublicAccountList();
            } else if ("com.telnovel.palmchat.refreshgroup".equals(intent.getAction())) {
                initGroupList();
            }
        }

    }


    /**
     * Registered on the host activity, so it must be unregistered on that same activity, as
     * onDestroy does.
     */
    private void registerBroadcastReceiver() {
        refreshFriendReceiver = new RefreshFriendReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.telnovel.palmchat.refreshfriend");
        filter2.addAction("com.telnovel.palmchat.refreshgroup");
        getActivity().registerReceiver(refreshFriendReceiver, filter2);

    }

    private void unRegisterBroadcastReceiver() {
        PalmchatLogUtils.println("MainRightFragment  unRegisterBroadcastReceiver");
        getActivity().unregisterReceiver(refreshFriendReceiver);
    }

    @Override
    public void onRefreshFriendList() {
        mSearchTextWatcher.resetResultList(resultAdapter.getFriendsList());
        likeSearch.getText().clear();
    }

    /**
     * Carries a query and its friend list to the looper. The looper sends the same object back
     * with mList replaced by the matches.
     */
    private static class SearchParams {
        String mSearch;
        List<AfFriendInfo> mList;
    }

    /**
     * result keeps the full friend list, so each keystroke searches all friends rather than the
     * previous matches. The snapshot is retaken whenever the text is empty just before a change.
     */
    private class SearchTextWatcher implements TextWatcher {
        List<AfFriendInfo> result = null;

        public SearchTextWatcher(RightHomeListAdapter adapter) {
            resultAdapter = adapter;
        }

        public void resetResultList(List<AfFriendInfo> rlist) {
            result = rlist;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            if (resultAdapter != null && s.length() == 0) {
                result = resultAdapter.getFriendsList();
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hands the current text to the main adapter on every change, before afterTextChanged
            // starts the search.
            adapter.setSearchText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text restores the saved list, re-expands the two groups a search collapsed and
            // shows the search icon. Otherwise the icon is hidden and the looper filters the saved
            // list.
            String text = s.toString();
            if (text == null || text.length() == 0 && resultAdapter != null) {
                resultAdapter.setFriendsList(result);
                resultAdapter.notifyDataSetChanged();
                if (!exList.isGroupExpanded(0)){
                    exList.expandGroup(0);
                }
                if (!exList.isGroupExpanded(1)){
                    exList.expandGroup(1);
                }
                likeSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.searchicon, 0, 0, 0);
            } else {
                likeSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                try {
                    search(text, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @SuppressLint("DefaultLocale")
        public void search(String search, List<AfFriendInfo> list) {
            if (list == null) {
                return;
            }

            if (looperThread != null) {
                Handler handler = looperThread.handler;
                if (handler != null) {
                    SearchParams ms = new SearchParams();
                    ms.mSearch = search;
                    ms.mList = list;
                    handler.obtainMessage(LooperThread.SEARCH_FRIENDS, ms).sendToTarget();
                }
            }
        }
    }
}
