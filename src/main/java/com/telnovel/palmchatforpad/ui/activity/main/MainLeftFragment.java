/*
 * Builds the left drawer of the main screen as a two-group expandable list. Group 0 holds fixed
 * menu rows built from string arrays and icons, and group 1 holds notification entries read from
 * the cache. A click on a group-0 row maps the row position to an ACTION_TO_* code and stores it
 * in the static current-fragment value. It then replaces the sliding menu's content pane and
 * closes the drawer 50 ms later, and setCurSelected maps the code back to a row to highlight it.
 * Other components reach the same switching through the Handler published in the controller's
 * handler map and through the app's switch and update callbacks.
 */
package com.telnovel.palmchatforpad.ui.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.listener.OnSwitchFragmentListener;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.ChattingRoomListFragment;
import com.telnovel.palmchatforpad.ui.activity.invitefriends.InviteFriendsFragment;
import com.telnovel.palmchatforpad.ui.activity.invitefriends.PublicAccountsFragment;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.LeftHomeListAdapter;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupItemInfo;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.people.PeopleYouMayKnowOneFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;
import com.telnovel.palmchatforpad.ui.activity.social.BroadcastFragment;
import com.telnovel.palmchatforpad.ui.activity.social.CompleteProfileLkActivity;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundFragment;
import com.telnovel.palmchatforpad.ui.activity.social.MissNigeriaFragment;
import com.telnovel.palmchatforpad.ui.activity.social.SearchByInfoFragment;
import com.telnovel.palmchatforpad.ui.activity.social.ShakeFrag;
import com.telnovel.palmchatforpad.ui.activity.store.AccountCenterFragment;
import com.telnovel.palmchatforpad.ui.activity.store.GameFragment;
import com.telnovel.palmchatforpad.ui.activity.store.StoreFragment;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.LeftHomeListView;
import com.core.AfFriendInfo;
import com.core.AfMessageInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpSysListener;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MainLeftFragment
 * @Description: 左抽屉
 */
@SuppressLint("ValidFragment")
public class MainLeftFragment extends BaseFragment implements AfHttpSysListener,OnSwitchFragmentListener,PalmchatApp.CheckUpdateInterface
{
    public final static String COMEPAGE="MainLeftFragment_PAGE";
	/**
	 * Codes kept in mCurrentFragment to tell which content fragment is shown. They are not list
	 * positions: setCurSelected translates them, so ACTION_TO_CHATTING_ROOM (0) highlights row 6,
	 * and ACTION_TO_GMAIL has no row and falls back to row 0.
	 */
	public final static int ACTION_TO_HOME = -1; // 首页
	public final static int ACTION_TO_CHATTING_ROOM = 0; // 聊天室
	public final static int ACTION_TO_LOOK_AROUND = 1; // 周围搜索
	public final static int ACTION_TO_SHAKE_ME = 2; // 摇一摇
	public final static int ACTION_TO_SEARCH_BY_INFO = 3; // 按照条件搜索
	public final static int ACTION_TO_PEOPLE_YOU_MAY_KNOW = 4; // 刷好友
	public final static int ACTION_TO_PHONE_NUMBER = 5; // 手机好友
	public final static int ACTION_TO_FACEBOOK = 6; // facebook
	public final static int ACTION_TO_GMAIL = 7; // gmail好友
	public final static int ACTION_TO_SETTING = 8; // 设置
	public final static int ACTION_TO_STORE = 9; // 商店
	public final static int ACTION_TO_MISS_NIGERIA = 10; // Miss Nigeria
	public final static int ACTION_TO_PUBLIC_ACCOUNT = 11; // 公众号
	public final static int ACTION_TO_ACCOUNT_CENTER = 12; // 余额
	public final static int ACTION_TO_GAME = 13; // 游戏
	public final static int ACTION_TO_BROADCAST = 14; //优惠广播
	/**
	 * Message codes accepted by mHandler besides ACTION_TO_STORE and ACTION_TO_ACCOUNT_CENTER.
	 * CHATTING_TO_MAIN switches to the home fragment, and CHATTING_SHOW_MAIN only closes the
	 * drawer.
	 */
	public static final int CHATTING_TO_MAIN = 8951;
	public static final int CHATTING_SHOW_MAIN = 8952;
	public static final int STORE_HAS_NEW_PROINFO = 1;
	
	/**
	 * Icons for the group-0 rows, matched to the left_home_items titles by index in initView.
	 * There are 15 entries, so that array may hold at most 15 titles or the lookup throws
	 * ArrayIndexOutOfBoundsException. The order must match the child positions used in the click
	 * listener and in setCurSelected.
	 */
	private static final int[] home_group1_imgs = new int[] {
			R.drawable.left_menu_ic_home, R.drawable.left_menu_ic_me, R.drawable.left_menu_ic_look_around,
			R.drawable.left_menu_ic_broadcast, R.drawable.left_menu_ic_shake, R.drawable.left_menu_ic_miss_nigeria,
			R.drawable.left_menu_ic_chatting_room, R.drawable.left_menu_ic_search_by_info,
			R.drawable.left_menu_ic_people_you_may_know, R.drawable.left_menu_ic_public_account,
			R.drawable.left_menu_ic_store, R.drawable.left_menu_ic_account_center, R.drawable.left_menu_ic_game,
			R.drawable.left_menu_ic_invite_friends, R.drawable.left_menu_ic_facebook
	};
    LeftHomeListView exList;
	List<AfFriendInfo> list;
	/**
	 * Group-0 rows; setCurSelected sets the type field to 1 on the highlighted row and to 0 on the
	 * rest.
	 */
	private ArrayList<HomeGroupItemInfo> child = new ArrayList<HomeGroupItemInfo>();
	/**
	 * Group-1 rows. This same list object is handed to the adapter, so refreshFrq refills it in
	 * place rather than replacing it.
	 */
	private List<MainAfFriendInfo> mList = new ArrayList<MainAfFriendInfo>();
	private LeftHomeListAdapter mAdapter;
	RefreshReceiver refreshReceiver;
	/**
	 * Static, so the value outlives this fragment instance and is shared with every caller of
	 * setCurrentFragment. It starts as ACTION_TO_HOME (-1).
	 */
	private static int mCurrentFragment = -1;

	public static void setCurrentFragment(int targetFragment)
	{
		mCurrentFragment = targetFragment;
	}

	public static int getCurrentFragment()
	{
		return mCurrentFragment;
	}
	
	
	/**
	 * Receives messages that other screens post through the controller's handler map. It also
	 * carries the delayed drawer-closing runnables, and onPause removes them all.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CHATTING_TO_MAIN:
				// If home is already shown, only the drawer is closed. The highlight is not
				// refreshed in either branch of this case.
				if (getCurrentFragment() == ACTION_TO_HOME)
				{
					if(menu != null)
						menu.showContent();
					return;
				}
				setCurrentFragment(ACTION_TO_HOME);
				switchFlagment(new MainFragment());
				break;
			// Message codes reuse the ACTION_TO_* values, so what 9 opens the store and what 12
			// opens the account center, each followed by a highlight update.
			case ACTION_TO_STORE:
				setCurrentFragment(ACTION_TO_STORE);
				switchFlagment(new StoreFragment());
				setCurSelected();
				break;
			case ACTION_TO_ACCOUNT_CENTER:
				setCurrentFragment(ACTION_TO_ACCOUNT_CENTER);
				switchFlagment(new AccountCenterFragment());
				setCurSelected();
				break;
			case CHATTING_SHOW_MAIN:
				if(menu != null)
					menu.showContent();
				break;
				
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((PalmchatApp)getActivity().getApplication()).setOnSwitchFragmentListener(this);
		PalmchatController.getInstance().getHandlerMap().put(MainLeftFragment.class.getCanonicalName(), mHandler);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// setContentView must run before initView, which looks up the list view inside mMainView.
		// initData then attaches the system listener and the refresh receiver.
		setContentView(R.layout.home_left);
		initView();
		initData();
		return mMainView;
	}

	private void initData()
	{
		mAfCorePalmchat.AfAddHttpSysListener(this);
		registerBroadcastReceiver();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Drops every pending message and any 50 ms drawer-closing runnable, so a switch made just
		// before pausing can leave the drawer open.
		mHandler.removeCallbacksAndMessages(null);
		MobclickAgent.onPageEnd("MainLeftFragment"); 
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes initData and onCreate: the receiver, the core system listener, the app switch
		// listener and the handler-map entry.
		unRegisterBroadcastReceiver();
		mAfCorePalmchat.AfRemoveHttpSysListener(this);
		((PalmchatApp)getActivity().getApplication()).setOnSwitchFragmentListener(null);
		PalmchatController.getInstance().getHandlerMap().remove(MainLeftFragment.class.getCanonicalName());
	}

	/**
	 * @Description:初始化控件
	 */
	private void initView()
	{
		// Each title in home_left_g1 becomes one group map keyed "g". The adapter receives these
		// together with a parallel list of child lists: the fixed menu first, then the
		// notification list.
		List<Map<String, HomeGroupInfo>> groups = new ArrayList<Map<String, HomeGroupInfo>>();
		List<List<?>> childs = new ArrayList<List<?>>();
		Map<String, HomeGroupInfo> group1 = null;
		String[] gTitles = getResources().getStringArray(R.array.home_left_g1);
		String[] cTitles = getResources().getStringArray(R.array.left_home_items);
		for(int i = 0;i<gTitles.length;i++){
			group1 = new HashMap<String, HomeGroupInfo>();
			HomeGroupInfo gInfo = new HomeGroupInfo();
			gInfo.title = gTitles[i];
			group1.put("g", gInfo);
			groups.add(group1);
		}

		for (int j = 0;j<cTitles.length;j++)
		{
			HomeGroupItemInfo gItemInfo = new HomeGroupItemInfo();
			gItemInfo.title = cTitles[j];
			// Row j takes icon j, so titles and icons must stay in the same order.
			gItemInfo.icon_id = home_group1_imgs[j];
			child.add(gItemInfo);
		}
		childs.add(child);
		childs.add(mList);
		
		exList = (LeftHomeListView) findViewById(R.id.home_expandable_listview);
		// The same header layout is inflated twice, once for the header and once for the footer.
		exList.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.home_left_group_header, exList, false));
		exList.setFooterView(getActivity().getLayoutInflater().inflate(R.layout.home_left_group_header, exList, false));
		mAdapter = new LeftHomeListAdapter(getActivity(), exList, groups, childs);
		exList.setAdapter(mAdapter);
		// Both groups start expanded.
		exList.expandGroup(0);
		exList.expandGroup(1);
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
	            // Only group-0 rows navigate. Clicks in the notification group skip the switch and
	            // just return false.
	            if(groupPosition == 0){
	            	int currentFragment = getCurrentFragment();
	            	// Cases follow one pattern: if the target code is already current, only close
	            	// the drawer; otherwise record the new code and switch fragments. Most cases
	            	// also increment a local counter through ReadyConfigXML and send the same key
	            	// to MobclickAgent.
	            	switch (childPosition)
					{
	            	case 8:
	            		if (currentFragment == ACTION_TO_PEOPLE_YOU_MAY_KNOW)
						{
							if(menu != null)
						    menu.showContent();
							break;
						}
	            		setCurrentFragment(ACTION_TO_PEOPLE_YOU_MAY_KNOW);
	            		switchFlagment(new PeopleYouMayKnowOneFragment());
	            		break;
	            	case 7:
	            		if (currentFragment == ACTION_TO_SEARCH_BY_INFO)
						{
							if(menu != null)
						    menu.showContent();
							break;
						}
	            		setCurrentFragment(ACTION_TO_SEARCH_BY_INFO);
	            		new ReadyConfigXML(). saveReadyInt("entry_sbi_num");
	            		switchFlagment(new SearchByInfoFragment());
	            		break;
	            	case 3:
            			// The counter and event fire before the already-shown check, so reopening
            			// the broadcast screen is still counted.
            			new ReadyConfigXML(). saveReadyInt("entry_bcm");
            			MobclickAgent.onEvent(context, "entry_bcm");
	            		if(currentFragment == ACTION_TO_BROADCAST){
	            			if(menu != null)
	            			menu.showContent();
	            			break;
	            		}
	            		setCurrentFragment(ACTION_TO_BROADCAST);
	            		switchFlagment(new BroadcastFragment());
	            		break;
	            	case 10:
	            		new ReadyConfigXML(). saveReadyInt("entry_sto");
	            		MobclickAgent.onEvent(context, "entry_sto");
	            		if(currentFragment == ACTION_TO_STORE){
	            			if(menu != null)
	            			menu.showContent();
	            		}else {
	            			setCurrentFragment(ACTION_TO_STORE);
							switchFlagment(new StoreFragment());
						}
	            		
	            		// Cleared in both branches, so tapping the store row always drops the
	            		// new-product flag.
	            		CacheManager.getInstance().setHasNewStoreProInfo(false);//设为店铺无新商品信息
	            		break;
	            	case 2:
	            		//判断是否有个人资料(是否编辑过)
	            		String myAfid = CacheManager.getInstance().getMyProfile().afId;
	            		// A true result from the look-around lookup for the user's own afId sends
	            		// the user to complete the profile first. The result returns to
	            		// onActivityResult with request code 0.
	            		boolean isFirst = mAfCorePalmchat.AfDbLookAroundOpr(myAfid, false, false);
	            		if(isFirst)
						{
							new ReadyConfigXML(). saveReadyInt("entry_look_cpf");
		            		MobclickAgent.onEvent(context, "entry_look_cpf");
		            		
							Intent intent = new Intent(context, CompleteProfileLkActivity.class);
							intent.putExtra("LookAround", true);
							
							startActivityForResult(intent, 0);
							
							break;
							
						}
	            		
	            		new ReadyConfigXML(). saveReadyInt("left_t_look");
	            		MobclickAgent.onEvent(MainLeftFragment.this.context, "left_t_look");
	            		
	            		if(currentFragment == ACTION_TO_LOOK_AROUND){
	            			if(menu != null)
	            			menu.showContent();
	            			break;
	            		}
	            		setCurrentFragment(ACTION_TO_LOOK_AROUND);
	            		switchFlagment(new LookAroundFragment());
	            		break;
	            	case 4:
	            		new ReadyConfigXML(). saveReadyInt("left_t_shake");
	            		MobclickAgent.onEvent(MainLeftFragment.this.context, "left_t_shake");
	            		if(currentFragment == ACTION_TO_SHAKE_ME){
	            			if(menu != null)
	            			menu.showContent();
	            			break;
	            		}
	            		setCurrentFragment(ACTION_TO_SHAKE_ME);
	            		switchFlagment(new ShakeFrag());
	            		break;
	            	case 5:
	            		new ReadyConfigXML(). saveReadyInt("entry_miss");
	            		MobclickAgent.onEvent(MainLeftFragment.this.context, "entry_miss");
	            		if(currentFragment == ACTION_TO_MISS_NIGERIA){
	            			if(menu != null)
	            			menu.showContent();
	            			break;
	            		}
	            		setCurrentFragment(ACTION_TO_MISS_NIGERIA);
	            		switchFlagment(new MissNigeriaFragment());
	            		break;
	            	 case 9:
	            		new ReadyConfigXML(). saveReadyInt("entry_pbl");
	            		MobclickAgent.onEvent(MainLeftFragment.this.context, "entry_pbl");
	            		 if (currentFragment == ACTION_TO_PUBLIC_ACCOUNT)
	 					{
	 						if(menu != null)
	 					    menu.showContent();
	 					}else
	 					{
	 						setCurrentFragment(ACTION_TO_PUBLIC_ACCOUNT);
	 						switchFlagment(new PublicAccountsFragment());
	 					}
	            		 //设为没有新公众号信息
                        CacheManager.getInstance().getMyProfile().has_new_public = false;
	            		break;
	            	case 11:
	            		new ReadyConfigXML(). saveReadyInt("entry_acc");
	            		MobclickAgent.onEvent(MainLeftFragment.this.context, "entry_acc");
	            		if (currentFragment == ACTION_TO_ACCOUNT_CENTER)
						{
							if(menu != null)
						    menu.showContent();
							break;
						}
	            		setCurrentFragment(ACTION_TO_ACCOUNT_CENTER);
	            		switchFlagment(new AccountCenterFragment());
	            		break;
	            	 case 12:
	            		 if(currentFragment == ACTION_TO_GAME){
	            			 if(menu!=null){
	            				 menu.showContent();
	            			 }
	            			 break;
	            		 }
	            		 setCurrentFragment(ACTION_TO_GAME);
	            		 switchFlagment(new GameFragment());
	            		 break;
	            		
	            	case 13:
	            		// Inviting by phone needs a bound phone number. Without one, a confirm
	            		// dialog offers to open the account screen instead, and neither the
	            		// current code nor the content changes.
	            		if (!CacheManager.getInstance().getMyProfile().is_bind_phone)
            			{
	            				//未绑定手机时提示去绑定
	            				AppDialog appDialog = new AppDialog(context);
            					String content = context.getString(R.string.bind_phone_messages);
            					appDialog.createConfirmDialog(context, content, new AppDialog.OnConfirmButtonDialogListener()
								{
									@Override
									public void onRightButtonClick()
									{
										Intent it = new Intent();
										it.setClass(context, MyAccountInfoActivity.class);
										// Extras for the account screen: state as byte 1, the OS
										// country code prefixed with "+" (so "44" becomes "+44"),
										// and the country name.
										it.putExtra("state", (byte) 1);
										String countryCode = PalmchatApp.getOsInfo().getCountryCode();
										countryCode = "+" + countryCode;
										String country = PalmchatApp.getOsInfo().getCountry(context);
										it.putExtra("code", countryCode);
										it.putExtra("name", country);
										context.startActivity(it);
										
									}
									
									@Override
									public void onLeftButtonClick()
									{
										
									}
								});
            					
            					appDialog.show();
            				break;
            			}
	            		
	            		if (currentFragment == ACTION_TO_PHONE_NUMBER)
						{
							if(menu != null)
						    menu.showContent();
							break;
						}
	            		setCurrentFragment(ACTION_TO_PHONE_NUMBER);
	            		switchFlagment(new InviteFriendsFragment());
	            		break;
	            	case 6:
	            		new ReadyConfigXML(). saveReadyInt("left_t_cr");
	            		MobclickAgent.onEvent(MainLeftFragment.this.context, "left_t_cr");
	            		if(currentFragment == ACTION_TO_CHATTING_ROOM){
	            			if(menu != null)
	            			menu.showContent();
	            			break;
	            		}
	            		setCurrentFragment(ACTION_TO_CHATTING_ROOM);
	            		switchFlagment(new ChattingRoomListFragment());
	            		break;
	            	case 1:
	            		if (currentFragment == ACTION_TO_SETTING)
						{
							if(menu != null)
						    menu.showContent();
							break;
						}
	            		setCurrentFragment(ACTION_TO_SETTING);
	            		switchFlagment(new MyProfileFragment());
	            		break;
	            	case 14:
	            		if (currentFragment == ACTION_TO_FACEBOOK)
						{
							if(menu != null)
						    menu.showContent();
							break;
						}
	            		// The code is recorded before the session check, so row 14 is highlighted
	            		// even when no picker opens. The friend picker opens only for a session in
	            		// OPENED or OPENED_TOKEN_UPDATED state.
	            		setCurrentFragment(ACTION_TO_FACEBOOK);
	            		Session session = Session.getActiveSession();
	            		PalmchatLogUtils.e("TAG", "----session:"+session);
	            		
	            		if(session != null && (session.getState() == SessionState.OPENED 
	            				|| session.getState() == SessionState.OPENED_TOKEN_UPDATED)){
	            			onClickPickFriends(); 
	            		}
	            		break;
	            	case 0:
	            		if (currentFragment == ACTION_TO_HOME)
						{
							if(menu != null)
						    menu.showContent();
							break;
						}
						setCurrentFragment(ACTION_TO_HOME);
						switchFlagment(new MainFragment());
	            		break;
					}
	            	// Runs after every group-0 click, including the dialog and profile-completion
	            	// paths, so the highlight always reflects what mCurrentFragment now holds.
	            	setCurSelected();
	            }
	            // Returning false leaves the click unconsumed, for the list view's default
	            // handling.
	            return false;
            }
		});
		// Highlights the row for whatever static code is left from earlier, then registers for the
		// app's update callback, which arrives as toNoticefy.
		setCurSelected();		
		 ((PalmchatApp)(getActivity().getApplication())).setCheckUpdateInterface(this);
	}
	

	private void onClickPickFriends()
	{
		// Reached only from row 14 with an open Facebook session.
		FriendPickerFragment fragment = new FriendPickerFragment();
		
		showPickerFragment(fragment);
		
	}

	/**
	 * executePendingTransactions applies the replace at once, so the picker is attached before
	 * loadData runs. The transaction goes on the back stack, so Back returns to the previous
	 * content. The drawer closes after 50 ms, as in switchFlagment.
	 */
	private void showPickerFragment(PickerFragment<?> fragment)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.slidingmenu_content, fragment)
				.addToBackStack(null).commit();
		fm.executePendingTransactions();
		fragment.loadData(false);
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(menu != null)
					menu.showContent();
			}
		}, 50);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only resultCode 100 from the profile-completion screen continues to look-around. Any
		// other result leaves the code and the highlight unchanged.
		if(resultCode == 100){
			new ReadyConfigXML(). saveReadyInt("left_t_look");
    		MobclickAgent.onEvent(context, "left_t_look");
    		
    		int currentFragment = getCurrentFragment();
    		// Even when look-around is already current, the highlight is refreshed, because the
    		// click handler's own setCurSelected ran before this result arrived.
    		if(currentFragment == ACTION_TO_LOOK_AROUND){
    			if(menu != null)
    			menu.showContent();
    			setCurSelected();
    			return;
    		}
    		setCurrentFragment(ACTION_TO_LOOK_AROUND);
    		switchFlagment(new LookAroundFragment());
    		setCurSelected();
		}
	}
	
	/**
	 * Maps the static code to a group-0 row index, marks that row type 1 and every other row type
	 * 0, then redraws. Codes without a case, such as ACTION_TO_GMAIL, highlight row 0. Example:
	 * ACTION_TO_STORE (9) gives row 10.
	 */
	public void setCurSelected()
	{
		int selected = 0;
		switch (mCurrentFragment)
		{
		case ACTION_TO_CHATTING_ROOM:
			selected = 6;
			break;
		case ACTION_TO_LOOK_AROUND:
			selected = 2;
			break;
		case ACTION_TO_SHAKE_ME:
			selected = 4;
			break;
		case ACTION_TO_SEARCH_BY_INFO:
			selected = 7;
			break;
		case ACTION_TO_PEOPLE_YOU_MAY_KNOW:
			selected = 8;
			break;
		case ACTION_TO_PHONE_NUMBER:
			selected = 13;
			break;
		case ACTION_TO_FACEBOOK:
			selected = 14;
			break;
		case ACTION_TO_STORE:
			selected = 10;
			break;
		case ACTION_TO_MISS_NIGERIA:
			selected = 5;
			break;
		case ACTION_TO_PUBLIC_ACCOUNT:
			selected = 9;
			break;
		case ACTION_TO_ACCOUNT_CENTER:
			selected = 11;
			break;
		case ACTION_TO_GAME:
			selected = 12;
			break;
		case ACTION_TO_HOME:
			selected = 0;
			break;
		case ACTION_TO_SETTING:
			selected = 1;
			break;
		case ACTION_TO_BROADCAST:
			selected = 3;
			break;
		}
		
		for(int i = 0;i<child.size();i++){
			HomeGroupItemInfo info = child.get(i);
			if(i == selected){
				info.type = 1;
			}else {
				info.type = 0;
			}
		}
		
		// mAdapter is null until initView runs, for instance when OnSwitchFragment arrives before
		// the view exists.
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume counts an entry event and reloads the notification list.
		new ReadyConfigXML(). saveReadyInt("entry_fucl");
		MobclickAgent.onPageStart("MainLeftFragment");
		MobclickAgent.onEvent(context, "entry_fucl");
		PalmchatLogUtils.e("TAG", "----MainLeftFragment----");
		refreshFrq();
	}

	// 刷新界面
	private void refreshFrq()
	{
		// Refills the shared list from the cache's sorted list for type 5, passes it to the
		// adapter and redraws. It needs mAdapter, which is set in initView.
		mList.clear();
		List<MainAfFriendInfo> tempList = CacheManager.getInstance().getCacheSortListEx((byte) 5).getList();
		mList.addAll(tempList);
		mAdapter.setNotificationList(mList);
		mAdapter.notifyDataSetChanged();

	}

	public void noticefy(AfMessageInfo afMessageInfo){
	}
	
	/**
	 * Puts the fragment into the sliding menu's content container, then closes the drawer 50 ms
	 * later on mHandler. onPause cancels that step.
	 */
	private void switchFlagment(BaseFragment fragment)
	{
		replaceFragment(R.id.slidingmenu_content, fragment);
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(menu != null)
					menu.showContent();
			}
		}, 50);
	}

	private void turnRightFragment()
	{
		// Places a new MainRightFragment in the second menu container.
		replaceFragment(R.id.slidingmenu_menu_2, new MainRightFragment());
	}
	
	@Override
	public void onClick(View v)
	{

	}

	private void registerBroadcastReceiver()
	{
		// Listens for the refresh-notification action so other components can make the drawer
		// reload its notification list. onDestroy unregisters it.
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.telnovel.palmchat.refreshnotification");
		getActivity().registerReceiver(refreshReceiver, filter2);
	}

	private void unRegisterBroadcastReceiver()
	{
		getActivity().unregisterReceiver(refreshReceiver);
	}

	class RefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Checks the action again, so only the refresh action triggers a reload.
			if ("com.telnovel.palmchat.refreshnotification".equals(intent.getAction()))
			{
				refreshFrq();
			}
		}
	}

	@Override
	public boolean AfHttpSysMsgProc(int msg, Object wparam, int lParam)
	{
		switch (msg)
		{
		case 1281: // AF_SYS_MSG_INIT
			// Once core initialisation is reported, the notification list is reloaded. Every
			// message returns false.
			refreshFrq();
			System.out.println("--left fragment AF_SYS_MSG_INIT");
			PalmchatLogUtils.println("--left fragment AF_SYS_MSG_INIT");
			break;

		}
		return false;
	}

	@Override
	public void OnSwitchFragment()
	{
		// Called through the app's switch listener when another component changes the static code,
		// so the highlight follows that change.
		setCurSelected();
	}

	@Override
	public void toNoticefy()
	{
		// Redraws the existing rows only; the notification list is not reloaded.
		mAdapter.notifyDataSetChanged();
	}
	
	
}
