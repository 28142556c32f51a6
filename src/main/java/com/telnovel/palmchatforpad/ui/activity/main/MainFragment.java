/*
 * Drives the home screen of the pad client in two modes, toggled by tapping the title, both fed
 * from the same cached conversation list. Grid mode is a ListView whose header holds four
 * ViewFlippers of shortcut panels; list mode is a plain list. A background LooperThread builds the
 * data: it rereads cached list 4, rebinds each entry's friend and group profiles, and pairs
 * entries into two-column rows. It then hands both lists to the main-thread mHandler, which fills
 * the adapters and calls RefreshQueueManager.nextRefresh. In grid mode a first-run guide stored in
 * preferences walks through five overlays; once it ends, the overlays are removed and
 * self-repeating runnables flip the header panels until onPause clears mHandler. Shortcut taps
 * either close the sliding menu, when the target is already current, or replace the content
 * fragment.
 */
package com.telnovel.palmchatforpad.ui.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.invitefriends.InviteFriendsFragment;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.MyGridViewAdapter;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.MyGridViewHeaderAdapter;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.cb.RefreshStateListener;
import com.telnovel.palmchatforpad.ui.activity.main.constant.Constants;
import com.telnovel.palmchatforpad.ui.activity.main.helper.HelpManager;
import com.telnovel.palmchatforpad.ui.activity.main.helper.RefreshQueueManager;
import com.telnovel.palmchatforpad.ui.activity.main.model.Col2MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.people.PeopleYouMayKnowOneFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.activity.setting.BackupActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.SettingsActivity;
import com.telnovel.palmchatforpad.ui.activity.social.CompleteProfileLkActivity;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundFragment;
import com.telnovel.palmchatforpad.ui.activity.social.ShakeFrag;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.SlidingMenu;
import com.telnovel.palmchatforpad.util.AnimationController;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.NetworkUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ImageOnScrollListener;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfMessageInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.listener.AfHttpSysListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * startRefresh, onRefreshState, AfHttpSysMsgProc and the broadcast receiver all request data the
 * same way: an UPDATE_DATA message to looperThread's handler, skipped while that handler is still
 * null.
 */
@SuppressLint("ValidFragment")
public class MainFragment extends BaseFragment implements 
		AfHttpResultListener, AfHttpSysListener,
		RefreshStateListener, RefreshQueueManager.RefreshListener
{
	public static final String COMEPAGE = "MainFragment_PAGE";
	
	private static final String TAG = MainFragment.class.getCanonicalName();

	/**
	 * vListView shows list mode, one MainAfFriendInfo per row through adapterListView.
	 */
	private ListView vListView;
	/**
	 * Despite its type, mGridHeader is the grid-mode view: a ListView whose header is the
	 * flip-panel layout and whose rows are the two-column Col2MainAfFriendInfo pairs given to
	 * mGridHeaderAdapter.
	 */
	private ListView mGridHeader;
	private MyGridViewHeaderAdapter mGridHeaderAdapter;
	
	private ImageView mChangeImg;
	
	private RelativeLayout vRelativeLayoutTitle;
	private ImageView mVerifiedExit;
	
	private TextView vTextviewTitle;
	/***
	 * List or Grid ?,default value is 0 MODE_GRID_VIEW
	 */
	private static int mode = 0;
	/**
	 * mode is static, so the grid or list choice outlives this fragment instance and is reapplied
	 * by initViews; switchMode is only ever passed one of these two values.
	 */
	private final static int MODE_GRID_VIEW = 0;
	private final static int MODE_LIST_VIEW = 1;

	/**
	 * Each add-on is shared by one adapter and the ImageOnScrollListener of the same ListView:
	 * listViewAddOn goes with the grid header, gridViewAddOn with vListView.
	 */
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	private ListViewAddOn gridViewAddOn = new ListViewAddOn();
	
	private MyGridViewAdapter adapterListView;
	
	/**
	 * Supplies the random slot, replacement picture and animation pair chosen by the sub-image
	 * runnable in addRunnable.
	 */
	private Random random = new Random();
	
	/**
	 * Tracks which sub-image resources are on screen: key and value are the same resource id while
	 * shown, and the value becomes -1 once that picture is swapped out, so a get with default -1
	 * equals the key only for pictures still shown.
	 */
	final SparseIntArray shown_sub_items = new SparseIntArray();
	
	/**
	 * Both values are passed to AnimationController.fadeIn for every guide overlay and its
	 * backdrop.
	 */
	private static final int TIME_SHOW_VIEW_ANIM_INTERRUPT = 0;
	private static final int TIME_SHOW_VIEW_ANIM = 1000;
	
	// 引导
	private static final int TIME_GUIDE = 5000;
	
	/**
	 * Offline bar shown or hidden by OfflineReceiver on connectivity changes; its progress bar is
	 * hidden when the REQ_LONGIN_1 request succeeds in AfOnResult.
	 */
	private View viewOffline;
	private ProgressBar progressbar;
	/**
	 * Bind-account prompt shown by toShowGuide when neither email nor phone is bound and the last
	 * dismissal is not within one day; tapping img_exit dismisses it.
	 */
	private View mViewNotVerified;
	/**
	 * Header flippers taken from the inflated grid header: vf1 holds the large panels with their
	 * own sub-image flippers, vf2 the normal panels, and vf3 and vf4 the small panels; each
	 * child's position selects its click action.
	 */
	private ViewFlipper vf1;
	private ViewFlipper vf2;
	private ViewFlipper vf3;
	private ViewFlipper vf4;
	/**
	 * Indexed [vf1 child][slot in Constants.sub_img_ids]; initViewFlipper fills rows for vf1
	 * children 0 and 1, and the sub-image runnable reads the row of vf1's displayed child.
	 */
	ViewFlipper[][] sub_img;
	private TextView mUnreadMsg;
	ImageView ivMore;
	ImageView ivSelectCity;
	
	/**
	 * Every GuideRunnable created by getNewGuideRunnable is kept here, so removeGuideRunnable can
	 * cancel each of them on mHandler even after guideRunnable itself is reset to null.
	 */
	private ArrayList<GuideRunnable> guideRunnableList=new ArrayList<GuideRunnable>();
	
	GuideRunnable guideRunnable;
	
	/**
	 * The application's onSwitchFragment callback, when set, runs after each content switch, and
	 * its isInit check gates the bind-email dialog in onResume.
	 */
	PalmchatApp mApp;
	Button mBtnVerifyOk;

	/**
	 * relativelayout_my_main is the parent the six guide views are detached from when the guide
	 * ends; guide_bg is the backdrop whose background changes per step, and the other five are the
	 * tappable step panels.
	 */
	private RelativeLayout relativelayout_my_main;
	private RelativeLayout relativelayout_guide_bg;
	private RelativeLayout relativelayout_slide;
	private RelativeLayout relativelayout_your_friends;
	private RelativeLayout relativelayout_shake;
	private RelativeLayout relativelayout_group_chat;
	private RelativeLayout relativelayout_look_around;
	
	/**
	 * Holds exactly two entries, so vf1 may hold at most two children for initViewFlipper's loop
	 * to stay in range.
	 */
	final View[] vf1_childs = new View[2]; 
	
	  /**
	   * Pairs of in and out animation resources; the sub-image runnable picks one pair at random
	   * for each swap.
	   */
	  private final int[][] mAnims = {
              { R.anim.open_next, R.anim.close_main },
              { R.anim.a2in, R.anim.a2out },
              { R.anim.a3in, R.anim.a3out } };
	
	 /**
	  * setContentView must run before initViews, because every findViewById there looks in the
	  * my_main layout; the view returned is the base class's mMainView.
	  */
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {
		 super.onCreateView(inflater,container,savedInstanceState);
	        setContentView(R.layout.my_main);
	        
	        initViews();
	        return mMainView;
	    }
	 
	 /**
	  * Registers the receiver and starts the worker thread before any view exists. A refresh
	  * result arriving that early is dropped by the null checks in mHandler, and onResume requests
	  * another.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        registerBroadcastReceiver();
	        
	        initData();
	    }

private void initData() {
	// Each fragment instance starts one worker thread named after the class; it runs until
	// onDestroy quits its looper.
	looperThread = new LooperThread();
	looperThread.setName(TAG);
	looperThread.start();
}	 
	 
	   
	    /**
	     * Registers for queued refreshes and opens both side menus, which btn_more and
	     * btn_select_city use; onDestroyView undoes both and returns the menu to LEFT only.
	     */
	    @Override
	    public void onActivityCreated(final Bundle savedInstanceState)
	    {
	        super.onActivityCreated(savedInstanceState);
	       RefreshQueueManager.getInstence().addListener(this);
	        if(menu!=null){
	        	menu.setMode(SlidingMenu.LEFT_RIGHT);
	        } 
	    }
	 
	private void initViews() {
		// The core system listener added here is removed in onDestroy.
		mApp = (PalmchatApp) getActivity().getApplicationContext();

		mAfCorePalmchat.AfAddHttpSysListener(this);
		
		mGridHeader = (ListView) findViewById(R.id.grid);
		// The flip-panel layout is added as a header before setAdapter, an order that older
		// platform ListViews require.
		final View gridHeader = View.inflate(getActivity(),
				R.layout.mainflipanimlayout, null);
		mGridHeader.addHeaderView(gridHeader);
		mGridHeaderAdapter = (new MyGridViewHeaderAdapter(getActivity(), new ArrayList<>(), listViewAddOn));
		mGridHeader.setOnScrollListener(new ImageOnScrollListener(mGridHeader, listViewAddOn));
		mGridHeader.setAdapter(mGridHeaderAdapter);
		
		vListView = (ListView) findViewById(R.id.listview);
		adapterListView = new MyGridViewAdapter(getActivity(), gridViewAddOn);
		vListView.setOnScrollListener(new ImageOnScrollListener(vListView, gridViewAddOn));
		vListView.setAdapter(adapterListView);
		
		mChangeImg = (ImageView) findViewById(R.id.change_list_img);
		mVerifiedExit = (ImageView) findViewById(R.id.img_exit);
		mVerifiedExit.setOnClickListener(this);
		findViewById(R.id.textview_title_layout).setOnClickListener(this);
		

		viewOffline = findViewById(R.id.view_offline);
		progressbar = (ProgressBar) viewOffline
				.findViewById(R.id.progressbar);

		mViewNotVerified = findViewById(R.id.not_verified);
		
		vf1 = (ViewFlipper) gridHeader.findViewById(R.id.vf1);
		vf2 = (ViewFlipper) gridHeader.findViewById(R.id.vf2);
		vf3 = (ViewFlipper) gridHeader.findViewById(R.id.vf3);
		vf4 = (ViewFlipper) gridHeader.findViewById(R.id.vf4);
		
		// initViewFlipper needs vf1 to vf4 already looked up from the header.
		initViewFlipper();
		
		vTextviewTitle = (TextView) findViewById(R.id.textview_title);
		vTextviewTitle.setOnClickListener(this);
		
		// Reapplies the static mode, so a list-mode choice made in an earlier instance is kept;
		// this call must follow the vTextviewTitle lookup because setAdapter writes the title.
		setAdapter(mode);
		
		mUnreadMsg = (TextView)findViewById(R.id.unread_msg_left);
		ivMore = (ImageView)findViewById(R.id.btn_more);
		ivMore.setOnClickListener(this);
		ivSelectCity = (ImageView)findViewById(R.id.btn_select_city);
		ivSelectCity.setOnClickListener(this);
		
		mGridHeaderAdapter.setOnFreshListener(this);
		adapterListView.setOnFreshListener(this);
		
		// The offline bar ignores taps until system message 1281 arrives in AfHttpSysMsgProc.
		viewOffline.setClickable(false);
		
		mBtnVerifyOk = (Button) findViewById(R.id.btn_ok);
		mBtnVerifyOk.setOnClickListener(this);
		
		relativelayout_my_main=(RelativeLayout)findViewById(R.id.relativelayout_my_main);
		
		relativelayout_guide_bg=(RelativeLayout)findViewById(R.id.relativelayout_guide_bg);
		relativelayout_guide_bg.setOnClickListener(this);
		
		relativelayout_slide=(RelativeLayout)findViewById(R.id.relativelayout_slide);
		relativelayout_slide.setOnClickListener(this);
		
		relativelayout_your_friends=(RelativeLayout)findViewById(R.id.relativelayout_your_friends);
		relativelayout_your_friends.setOnClickListener(this);
		
		relativelayout_shake=(RelativeLayout)findViewById(R.id.relativelayout_shake);
		relativelayout_shake.setOnClickListener(this);
		
		relativelayout_group_chat=(RelativeLayout)findViewById(R.id.relativelayout_group_chat);
		relativelayout_group_chat.setOnClickListener(this);
		
		relativelayout_look_around=(RelativeLayout)findViewById(R.id.relativelayout_look_around);
		relativelayout_look_around.setOnClickListener(this);
		
		// Marks home as the current left-menu action, so the navigation helpers compare later taps
		// against it.
		MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_HOME);
		
		if (null != mApp.onSwitchFragment)
		{
			mApp.onSwitchFragment.OnSwitchFragment();
		}
	}
	
	private void toShowGuide()
	{
		// The stored guide status is the next step to show: 0 slide, 1 your friends, 2 shake, 3
		// group chat, 4 look around. Each step stores the following number as it appears, so a
		// status of 2 shows the shake overlay and stores 3. Any other value, including the 5
		// written by the last step, ends the guide. In list mode nothing happens.
		if(mode==MODE_GRID_VIEW)
		{
			PalmchatLogUtils.println("toShowGuide mode MODE_GRID_VIEW");
			getNewGuideRunnable();
			
			int status=SharePreferenceUtils.getInstance(fragmentActivity).getGuideStatus();
			
			switch (status)
			{
				case 0:
					
					showGuideSlide();
					
					break;
				case 1:
					
					showGuideYourFriend();
					
					break;
				case 2:
					
					showGuideShake();
					
					break;
				case 3:
					
					showGuideGroupChat();
					
					break;
				case 4:
					
					showGuideLookAround();
					
					break;
				default:
					
					// Reached on each grid-mode toShowGuide once the status is past 4. It detaches
					// the overlays and starts the header flip loops, which onPause clears again
					// before the next resume.
					removeAllGuideViews();
					
					boolean isBindEmail = CacheManager.getInstance().getMyProfile().is_bind_email;
					boolean isBindPhone = CacheManager.getInstance().getMyProfile().is_bind_phone;
					// The prompt appears only when both bindings are missing and the dismissal
					// time stored by img_exit is not within one day of now. When the account is
					// unbound but was dismissed within the day, the prompt's visibility is left as
					// it was.
					long lastShowTime = CacheManager.getInstance().getShowHomeBindTime();
					if(!isBindEmail && !isBindPhone)
					{
						if (!CommonUtils.isInOneDay(System.currentTimeMillis(), lastShowTime) )
						{
							mViewNotVerified.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						mViewNotVerified.setVisibility(View.GONE);
					}
					
					break;
			}
		}
		else
		{
			PalmchatLogUtils.println("toShowGuide mode MODE_LIST_VIEW");
		}
	}

	/**
	 * Creates guideRunnable only when none is held, and records it so removeGuideRunnable can
	 * cancel it later.
	 */
	private void getNewGuideRunnable()
	{
		if(guideRunnable==null)
		{
			guideRunnable=new GuideRunnable();
			guideRunnableList.add(guideRunnable);
		}
	}
	
	/**
	 * 第五步
	 */
	private void showGuideLookAround()
	{
		// Advances vf1 by one child, so when vf1 was on its first child the look-around panel
		// (child 1, wired in initViewFlipper) sits under this step. Storing 5 ends the guide on
		// the next toShowGuide.
		vf1.showNext();
		relativelayout_guide_bg.setBackgroundResource(R.drawable.guide_yourfriend_bg);
		
		relativelayout_guide_bg.setVisibility(View.VISIBLE);
		relativelayout_slide.setVisibility(View.GONE);
		relativelayout_your_friends.setVisibility(View.GONE);
		relativelayout_shake.setVisibility(View.GONE);
		relativelayout_group_chat.setVisibility(View.GONE);
		relativelayout_look_around.setVisibility(View.VISIBLE);
		
		SharePreferenceUtils.getInstance(fragmentActivity).setGuideStatus(5);
		
		AnimationController animationController = new AnimationController();
        animationController.fadeIn(relativelayout_guide_bg, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
        animationController.fadeIn(relativelayout_look_around, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
	}
	
	/**
	 * 第四步
	 */
	private void showGuideGroupChat()
	{
		// Shows only the group chat panel over its backdrop and stores 4, so the look-around step
		// comes next.
		relativelayout_guide_bg.setBackgroundResource(R.drawable.guide_groupchat_bg);
		
		relativelayout_guide_bg.setVisibility(View.VISIBLE);
		relativelayout_slide.setVisibility(View.GONE);
		relativelayout_your_friends.setVisibility(View.GONE);
		relativelayout_shake.setVisibility(View.GONE);
		relativelayout_group_chat.setVisibility(View.VISIBLE);
		relativelayout_look_around.setVisibility(View.GONE);
		
		SharePreferenceUtils.getInstance(fragmentActivity).setGuideStatus(4);
		
		AnimationController animationController = new AnimationController();
        animationController.fadeIn(relativelayout_guide_bg, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
        animationController.fadeIn(relativelayout_group_chat, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
	}
	
	/**
	 * 第三步
	 */
	private void showGuideShake()
	{
		// Shows only the shake panel over its backdrop and stores 3, so the group chat step comes
		// next.
		relativelayout_guide_bg.setBackgroundResource(R.drawable.guide_shake_bg);
		
		relativelayout_guide_bg.setVisibility(View.VISIBLE);
		relativelayout_slide.setVisibility(View.GONE);
		relativelayout_your_friends.setVisibility(View.GONE);
		relativelayout_shake.setVisibility(View.VISIBLE);
		relativelayout_group_chat.setVisibility(View.GONE);
		relativelayout_look_around.setVisibility(View.GONE);
		
		SharePreferenceUtils.getInstance(fragmentActivity).setGuideStatus(3);
		
		AnimationController animationController = new AnimationController();
        animationController.fadeIn(relativelayout_guide_bg, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
        animationController.fadeIn(relativelayout_shake, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
	}
	
	/**
	 * 第二步
	 */
	private void showGuideYourFriend()
	{
		// Shows only the your-friends panel over its backdrop and stores 2, so the shake step
		// comes next.
		relativelayout_guide_bg.setBackgroundResource(R.drawable.guide_yourfriend_bg);
		
		relativelayout_guide_bg.setVisibility(View.VISIBLE);
		relativelayout_slide.setVisibility(View.GONE);
		relativelayout_your_friends.setVisibility(View.VISIBLE);
		relativelayout_shake.setVisibility(View.GONE);
		relativelayout_group_chat.setVisibility(View.GONE);
		relativelayout_look_around.setVisibility(View.GONE);
		
		SharePreferenceUtils.getInstance(fragmentActivity).setGuideStatus(2);
		
		AnimationController animationController = new AnimationController();
        animationController.fadeIn(relativelayout_guide_bg, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
        animationController.fadeIn(relativelayout_your_friends, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
	}
	
	/**
	 * 第一步
	 */
	private void showGuideSlide()
	{
		// Shows only the slide panel over its backdrop and stores 1, so the your-friends step
		// comes next.
		relativelayout_guide_bg.setBackgroundResource(R.drawable.guide_slider_bg);
		
		relativelayout_guide_bg.setVisibility(View.VISIBLE);
		relativelayout_slide.setVisibility(View.VISIBLE);
		relativelayout_your_friends.setVisibility(View.GONE);
		relativelayout_shake.setVisibility(View.GONE);
		relativelayout_group_chat.setVisibility(View.GONE);
		relativelayout_look_around.setVisibility(View.GONE);
		
		SharePreferenceUtils.getInstance(fragmentActivity).setGuideStatus(1);
		
		AnimationController animationController = new AnimationController();
        animationController.fadeIn(relativelayout_guide_bg, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
        animationController.fadeIn(relativelayout_slide, TIME_SHOW_VIEW_ANIM, TIME_SHOW_VIEW_ANIM_INTERRUPT);
	}
	
	/**
	 * Starts the flip loops and then detaches all six overlays from the main layout; afterwards,
	 * guideDisappear's visibility changes only touch detached views.
	 */
	private void removeAllGuideViews()
	{
		addRunnable();
		
		relativelayout_my_main.removeView(relativelayout_guide_bg);
		relativelayout_my_main.removeView(relativelayout_slide);
		relativelayout_my_main.removeView(relativelayout_your_friends);
		relativelayout_my_main.removeView(relativelayout_shake);
		relativelayout_my_main.removeView(relativelayout_group_chat);
		relativelayout_my_main.removeView(relativelayout_look_around);
	}
	
	/**
	 * Hides every overlay, then performs the tapped step's action. The guide status was already
	 * advanced when the overlay appeared, so the next step shows when toShowGuide next runs, which
	 * onResume schedules after a resume.
	 */
	private void showNextGuidePicture(View view)
	{
		guideDisappear();
		
		switch (view.getId()) {
		case R.id.relativelayout_slide:
			if(menu!=null)
			{
				menu.showMenu();
			}
			
			break;
		case R.id.relativelayout_your_friends:
			toPeopleYouMayKnow();

			break;
			
		case R.id.relativelayout_shake:
			toShakeShake();
			break;
		case R.id.relativelayout_group_chat:
			toGroupChatCreate();
			break;
		case R.id.relativelayout_look_around:
			// The last step stores 5 again, cancels pending guide runnables and detaches the
			// overlays at once, rather than on the next resume.
			relativelayout_guide_bg.setVisibility(View.GONE);
			SharePreferenceUtils.getInstance(fragmentActivity).setGuideStatus(5);
			removeGuideRunnable();
			removeAllGuideViews();
			toLookAround();
			break;
		default:
			break;
		}
		PalmchatLogUtils.println("showNextGuidePicture");
	}
	
	private void initViewFlipper()
	{
		// Texts and icons come from parallel Constants arrays indexed by child position, and each
		// child's click opens its feature.
		int vf1_counts = vf1.getChildCount();
		final TextView[] tv_titles = new TextView[vf1_counts];
		final TextView[] tv_description = new TextView[vf1_counts];
		final ImageView[] img_icon = new ImageView[vf1_counts];
		// With N = sub_img_ids.length, vf1 child 1 takes all_sub_imgs[0..N-1] and child 0 takes
		// all_sub_imgs[N..2N-1]; for N = 4, child 0's slots start at index 4. Each picture placed
		// is marked shown in shown_sub_items and stored as its flipper's tag, so the swapper can
		// free it later.
		int cur_subimg_count = Constants.sub_img_ids.length;
		sub_img = new ViewFlipper[vf1_counts][cur_subimg_count];
		
		for (int i = 0; i < vf1_counts; i++) 
		{
			vf1_childs[i] = vf1.getChildAt(i);
			if (vf1_childs[i] != null) 
			{
				tv_titles[i] = (TextView) vf1_childs[i].findViewById(R.id.textview_name);
				tv_description[i] = (TextView) vf1_childs[i].findViewById(R.id.textview_cont);
				img_icon[i] = (ImageView) vf1_childs[i].findViewById(R.id.img_sign);
				tv_titles[i].setText(getFragString(Constants.big_mod_title[i]));
				tv_description[i].setText(getFragString(Constants.big_mod_description[i]));
				img_icon[i].setBackgroundResource(Constants.big_mod_imgs[i]);
				
				if (i == 1) 
				{
					vf1_childs[i].setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							toLookAround();
						}
					});
					for (int j = 0; j < cur_subimg_count; j++) 
					{
						sub_img[i][j] = (ViewFlipper) vf1_childs[i].findViewById(Constants.sub_img_ids[j]);
						// The picture goes into the slot's first child; the swapper later loads
						// new pictures into whichever of its two children is hidden.
						sub_img[i][j].getChildAt(0).setBackgroundResource(Constants.all_sub_imgs[j]);
						shown_sub_items.put(Constants.all_sub_imgs[j], Constants.all_sub_imgs[j]);
						sub_img[i][j].setTag(Constants.all_sub_imgs[j]);
					}
				} 
				else if (i == 0) 
				{
					vf1_childs[i].setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							toPeopleYouMayKnow();
						}
					});
					for (int j = 0; j < cur_subimg_count; j++) 
					{
						sub_img[i][j] = (ViewFlipper) vf1_childs[i].findViewById(Constants.sub_img_ids[j]);
						sub_img[i][j].getChildAt(0).setBackgroundResource(Constants.all_sub_imgs[cur_subimg_count + j]);
						shown_sub_items.put(Constants.all_sub_imgs[cur_subimg_count + j], Constants.all_sub_imgs[cur_subimg_count + j]);
						sub_img[i][j].setTag(Constants.all_sub_imgs[cur_subimg_count + j]);
					}
				} 
			}
		}

		int vf2_counts = vf2.getChildCount();
		final TextView[] vf2_childs = new TextView[vf2_counts];
		for (int i = 0; i < vf2_counts; i++) {
			vf2_childs[i] = (TextView) vf2.getChildAt(i);
			if (vf2_childs[i] != null) {
				vf2_childs[i].setText(getFragString(Constants.normal_mod_title[i]));
				vf2_childs[i]
						.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(Constants.normal_mod_imgs[i]),
								null, null, null);
				// The click handler reads the child's position from its tag: 0 creates a group
				// chat and 1 opens backup; other positions do nothing.
				vf2_childs[i].setTag(i);
				vf2_childs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						switch (index) {
						case 0:
							toGroupChatCreate();
							break;
						case 1:
							startActivity(new Intent(fragmentActivity,BackupActivity.class));
							break;
						}
					}
				});
			}
		}

		int vf3_counts = vf3.getChildCount();
		final TextView[] vf3_childs = new TextView[vf3_counts];
		SparseIntArray small_mods = new SparseIntArray();

		for (int i = 0; i < vf3_counts; i++) {
			vf3_childs[i] = (TextView) vf3.getChildAt(i);
			if (vf3_childs[i] != null) {
				vf3_childs[i].setText(getFragString(Constants.small_mod_title1[i]));
				vf3_childs[i]
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(Constants.small_mod_imgs1[i]),
								null, null);
				// Position 0 opens the profile fragment under the settings action, or only closes
				// the menu when that action is already current; position 1 starts the settings
				// activity.
				vf3_childs[i].setTag(i);
				vf3_childs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						switch (index) {
						case 0:
							if (MainLeftFragment.getCurrentFragment() == MainLeftFragment.ACTION_TO_SETTING) 
							{
								if (menu != null) {
									menu.showContent();
								}
							} 
							else 
							{
								MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_SETTING);
								switchFlagment(new MyProfileFragment());
							}
							break;
						case 1:
							Intent intent = new Intent(context, SettingsActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		}
		
		int vf4_counts = vf4.getChildCount();
		final TextView[] vf4_childs = new TextView[vf4_counts];
		for (int i = 0; i < vf4_counts; i++) {
			vf4_childs[i] = (TextView) vf4.getChildAt(i);
			if (vf4_childs[i] != null) {
				vf4_childs[i].setText(getFragString(Constants.small_mod_title2[i]));
				vf4_childs[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Constants.small_mod_imgs2[i]),null, null);
				// Position 0 opens shake. Position 1 first asks to bind a phone when none is
				// bound; otherwise it opens invite friends under the phone-number action.
				vf4_childs[i].setTag(i);
				vf4_childs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						switch (index) {
						case 0:
							toShakeShake();
							break;
						case 1:
							if(!CacheManager.getInstance().getMyProfile().is_bind_phone)
							{
								AppDialog appDialog=new AppDialog(context);
								String content = MainFragment.this
										.getFragString(R.string.bind_phone_messages);
								appDialog.createConfirmDialog(context, content, new AppDialog.OnConfirmButtonDialogListener() {
										
										@Override
										public void onRightButtonClick() {
											// Opens account info with state byte 1, the device
											// dialing code prefixed with "+", and the country
											// name.
											Intent it = new Intent();
											it.setClass(context, MyAccountInfoActivity.class);
											it.putExtra("state", (byte)1);
											String countryCode = PalmchatApp.getOsInfo().getCountryCode();
											countryCode = "+" + countryCode;
											String country = PalmchatApp.getOsInfo().getCountry(
													context);
											it.putExtra("code", countryCode);
											it.putExtra("name", country);
											context.startActivity(it);

										}
										
										@Override
										public void onLeftButtonClick() {
										}
								});
								appDialog.show();
							}
							else
							{
								if (MainLeftFragment.getCurrentFragment() == MainLeftFragment.ACTION_TO_PHONE_NUMBER) {
									if (menu != null) {
										menu.showContent();
									}
								} else {
									MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_PHONE_NUMBER);
									switchFlagment(new InviteFriendsFragment());
								}
							}
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * Despite the name, only toggles which ListView is visible and sets the title: the app name in
	 * grid mode, or an empty string over the title icon in list mode. Any value other than
	 * MODE_GRID_VIEW means list.
	 */
	private void setAdapter(int modeShow) {
		
		if (modeShow == MODE_GRID_VIEW ) {
			mGridHeader.setVisibility(View.VISIBLE);
			vListView.setVisibility(View.GONE);
			vTextviewTitle.setText(getFragString(R.string.app_name));
			vTextviewTitle.setBackgroundDrawable(null);
		} else  {
			mGridHeader.setVisibility(View.GONE);
			vListView.setVisibility(View.VISIBLE);
			vTextviewTitle.setText(getFragString(R.string.empty));
			vTextviewTitle.setBackgroundResource(R.drawable.title_ico);
		}
	}

	/**
	 * Result code 100 is handled whatever the request code. It records the look-around statistic
	 * and navigates there, finishing toLookAround's first-time path through
	 * CompleteProfileLkActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 100)
		{

			new ReadyConfigXML().saveReadyInt("hub_t_look");

			MobclickAgent.onEvent(context, "hub_t_look");

			if (MainLeftFragment.getCurrentFragment() == MainLeftFragment.ACTION_TO_LOOK_AROUND) {
				if (menu != null) {
					menu.showContent();
				}
			} else {
				MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_LOOK_AROUND);
				switchFlagment(new LookAroundFragment());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the title bar, the bind prompt and the guide overlays registered in initViews;
		// each overlay tap cancels pending guide runnables before advancing.
		switch (v.getId()) {
		case R.id.btn_ok:
			startActivity(new Intent(context, MyAccountActivity.class));
			break;
		case R.id.img_exit:
			// The time stored here keeps the bind prompt hidden for one day; see toShowGuide.
			CacheManager.getInstance().setShowHomeBindTime(System.currentTimeMillis());
			mViewNotVerified.setVisibility(View.GONE);
			break;
		case R.id.img_6:
			startActivity(new Intent(context, Chatting.class));
			break;
		case R.id.btn_more:
			if(menu!=null)
			{
				menu.showMenu();
			}
			break;
		case R.id.textview_title_layout:
		case R.id.textview_title:
			// Leaving grid mode also cancels pending guide runnables, since toShowGuide only acts
			// in grid mode.
			if (mode == MODE_GRID_VIEW) 
			{
				switchMode(MODE_LIST_VIEW);
				PalmchatLogUtils.println("onClick change mode to MODE_LIST_VIEW");
				removeGuideRunnable();
			} 
			else
			{
				switchMode(MODE_GRID_VIEW);
				PalmchatLogUtils.println("onClick change mode to MODE_GRID_VIEW");
			}
			break;
		case R.id.btn_select_city:
			if(menu!=null)
			{
				menu.showSecondaryMenu();
			}
			break;
		// The backdrop is clickable, so it takes taps without advancing the guide.
		case R.id.relativelayout_guide_bg:
			PalmchatLogUtils.println("relativelayout_guide_bg");
			break;
		case R.id.relativelayout_slide:
			PalmchatLogUtils.println("relativelayout_slide");
			removeGuideRunnable();
			showNextGuidePicture(relativelayout_slide);
			break;
		case R.id.relativelayout_your_friends:
			PalmchatLogUtils.println("relativelayout_your_friends");
			removeGuideRunnable();
			showNextGuidePicture(relativelayout_your_friends);
			break;
		case R.id.relativelayout_shake:
			PalmchatLogUtils.println("relativelayout_shake");
			removeGuideRunnable();
			showNextGuidePicture(relativelayout_shake);
			break;
		case R.id.relativelayout_group_chat:
			PalmchatLogUtils.println("relativelayout_group_chat");
			removeGuideRunnable();
			showNextGuidePicture(relativelayout_group_chat);
			break;
		case R.id.relativelayout_look_around:
			PalmchatLogUtils.println("relativelayout_look_around");
			removeGuideRunnable();
			showNextGuidePicture(relativelayout_look_around);
			break;
		}
	}

	/**
	 * 
	 * @param modeShow
	 *            0 - Grid 1 - List
	 */
	private void switchMode(int modeShow) 
	{
		// Writes the static mode before setAdapter, so later resumes and new instances use it; the
		// elapsed time is only printed.
		final long time1 = System.currentTimeMillis();
	
		mode = modeShow;
		setAdapter(mode);
		
		final long time2 = System.currentTimeMillis();
		System.out.println("---MainFragment switchMode spend time: mode= " + mode + " time =" + (time2 - time1));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainFragment");

		// Counts a home or chat-list entry, depending on mode, in both the local config store and
		// analytics.
		if (mode == MODE_GRID_VIEW) 
		{
			new ReadyConfigXML().saveReadyInt("entry_home");
			MobclickAgent.onEvent(context, "entry_home");
		} 
		else 
		{
			new ReadyConfigXML().saveReadyInt("entry_cl");
			MobclickAgent.onEvent(context, "entry_cl");
		}
		
		// The bind-email dialog needs an initialized app, a network connection and an attached
		// activity, which is cast to MainTab.
		if (mApp.isInit()) 
		{
			PalmchatLogUtils.println("PalmchatApp  MainAct onResume init");

			PalmchatLogUtils.println("PalmchatApp  MainAct onResume run");
			
			if(CommonUtils.isNetworkAvailable(context))
			{
				if(getActivity()!=null)
				{
					mApp.showBindEmailDialog((MainTab)getActivity());
				}
			}
		}
		// The unread badge reflects cached list 5; the same check runs on the refresh broadcast
		// and on system message 1281.
		if (CacheManager.getInstance().getCacheSortListEx((byte) 5).size(false, true) > 0) {
			mUnreadMsg.setVisibility(View.VISIBLE);
		} else {
			mUnreadMsg.setVisibility(View.GONE);
		}
		// In grid mode, toShowGuide is scheduled at once when the guide status is 5; otherwise it
		// is scheduled after TIME_GUIDE, 5000 ms.
		if(mode==MODE_GRID_VIEW)
		{
			int status=SharePreferenceUtils.getInstance(fragmentActivity).getGuideStatus();
			if(status==5)
			{
				mHandler.sendEmptyMessage(LooperThread.SHOW_NEXT_GUIDE);
			}
			else
			{
				mHandler.sendEmptyMessageDelayed(LooperThread.SHOW_NEXT_GUIDE, TIME_GUIDE);
			}
		}
		
		// Requests fresh data on each resume. This is skipped while the worker has not yet created
		// its handler; in that case its LOOPER_INIT_ORVER message triggers the first load.
		if(looperThread!=null)
		{
			Handler handler = looperThread.handler;
			if (handler != null) 
			{
				handler.sendEmptyMessage(LooperThread.UPDATE_DATA);
			}
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragment");
		// Clears every pending callback and message on mHandler: the flip loops, any scheduled
		// guide step and any undelivered UPDATE_DATA result.
		removeRunnable();
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Stops queued refreshes from reaching this fragment and restores the left-only menu mode
		// that onActivityCreated widened.
		RefreshQueueManager.getInstence().removeListener(this);
		if(menu!=null){
        	menu.setMode(SlidingMenu.LEFT);
        }
		PalmchatLogUtils.println("MainFragment onDestroyView");
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Undoes onCreate and initViews in turn: the receiver, the core system listener and the
		// worker looper, whose quit ends the thread. Image caches are emptied afterwards.
		unRegisterBroadcastReceiver();
		mAfCorePalmchat.AfRemoveHttpSysListener(this);
		looperThread.looper.quit();
		PalmchatLogUtils.println("MainFragment onDestroy");
		ImageLoader.getInstance().cleanOtherImageCache();
		PalmchatApp.getApplication().mMemoryBitmapCache.evictAll();
		
	}
	
	/**
	 * Created without a Looper, so it binds to the looper of the thread that constructs the
	 * fragment. That must be the main thread, because every case touches views or adapters.
	 */
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			
			// Sent by the worker once its handler exists; this is the earliest point at which
			// UPDATE_DATA can reach it.
			case LooperThread.LOOPER_INIT_ORVER:
				
				Handler handler = looperThread.handler;
				if (handler != null) 
				{
					handler.sendEmptyMessage(LooperThread.UPDATE_DATA);
				}
				
				break;
			case LooperThread.UPDATE_DATA:
				List2Refresh refData = (List2Refresh)msg.obj;
				// Drops results that arrive before initViews has created the adapters;
				// RefreshQueueManager is then not told to continue.
				if (null == refData || null == mGridHeaderAdapter || null == adapterListView) {
					return;
				}
				mGridHeaderAdapter.setAdapterData(refData.rfgrid);
				adapterListView.setAdapterData(refData.rflist);
				
				mGridHeaderAdapter.notifyDataSetChanged();
				adapterListView.notifyDataSetChanged();
				// Calls nextRefresh only after both adapters hold the new lists.
				RefreshQueueManager.getInstence().nextRefresh();
				break;
			case LooperThread.SHOW_NEXT_GUIDE:
				PalmchatLogUtils.println("LooperThread.SHOW_NEXT_GUIDE");
				toShowGuide();
				break;
			case LooperThread.CANCEL_NOTIFICATION :
				// Sent by the worker when the summed unread count is zero.
				if(getActivity() != null){
				CommonUtils.cancelNoticefacation(getActivity().getApplicationContext());
				}
				break;
			default:
				break;
			}
		};
	};
	private String action;

	String msg = null;

	OfflineReceiver offlineReceiver;

	private LooperThread looperThread;
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		PalmchatLogUtils.println("MainFragment onDetach");
	}

	/**
	 * Background thread with its own Looper; handler stays null until run() creates it, which is
	 * why every sender checks it. The message codes are shared with mHandler: UPDATE_DATA means
	 * build the data here, and deliver it on the main thread.
	 */
	class LooperThread extends Thread {
		private static final int CANCEL_NOTIFICATION =7001;
		private static final int LOOPER_INIT_ORVER = 6999;
		private static final int UPDATE_DATA = 7000;
		Handler handler;
		Looper looper;

		private static final int SHOW_NEXT_GUIDE = 7002;

		@Override
		public void run() {
			// looper is kept so onDestroy can quit the loop and let run() return.
			Looper.prepare();
			looper = Looper.myLooper();
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case UPDATE_DATA:
						// Reads the list behind cache key 4 on this thread and rebinds each
						// entry's friend and group info to the currently cached profiles, looked
						// up by id.
						List<MainAfFriendInfo> tempList = CacheManager.getInstance().getCacheSortListEx((byte)4).getList();

						if (null != tempList) 
						{
							// messageCount sums only positive unReadNum values; entries without
							// message info add nothing. Example: counts 2, 0 and 3 give 5, so no
							// cancel is sent.
							int messageCount = 0;
							int size = tempList.size();
							for (int i = 0; i < size; i++) 
							{
								MainAfFriendInfo info = tempList.get(i);

								AfFriendInfo afFriendInfo = info.afFriendInfo;
								AfGrpProfileInfo afGrpInfo = info.afGrpInfo;

								if (null != info && null != afFriendInfo) 
								{
									info.afFriendInfo = CacheManager.getInstance().searchAllFriendInfo(afFriendInfo.afId);
								}
								if (null != info && null != afGrpInfo) 
								{
									info.afGrpInfo = CacheManager.getInstance().searchGrpProfileInfo(afGrpInfo.afid);
								}
								if(null != info && null != info.afMsgInfo){
								int num = info.afMsgInfo.unReadNum;
								if (num > 0) {
									messageCount += num;
								} 
								}
							}

							// Zero unread messages across all entries clears the app's
							// notifications through the main thread.
							if (messageCount == 0) {
								mHandler.obtainMessage(LooperThread.CANCEL_NOTIFICATION).sendToTarget();
							}

						}
						
						// A missing list becomes empty, and a blank MainAfFriendInfo is always
						// appended, so both adapters receive at least one entry.
						if (null == tempList) 
						{
							tempList = new ArrayList<MainAfFriendInfo>();
						}
						tempList.add(new MainAfFriendInfo());

						Message mainMsg = new Message();
						mainMsg.what = UPDATE_DATA;
						
						List2Refresh refList2Fresh = new List2Refresh();
						refList2Fresh.rflist = tempList;
						ArrayList<Col2MainAfFriendInfo> gridData = new ArrayList<Col2MainAfFriendInfo>();
						// Pairs entries into two-column rows in order. With 4 entries the rows are
						// (0,1) and (2,3). With an odd size the last entry gets a row of its own
						// with mCol2 left null, so 3 entries give (0,1) and (2, null).
						int size = tempList.size();
						Col2MainAfFriendInfo colElement = null;
						if(size %2 == 0)
						{
							for(int i= 0; i< size; i++)
							{
								MainAfFriendInfo tmp =  tempList.get(i);	
								if(i % 2 == 0)
								{
									colElement = new Col2MainAfFriendInfo();
									colElement.mCol1 = tmp;
								}
								else
								{
									colElement.mCol2 = tmp;
									gridData.add(colElement);
								}
							}
						}
						else
						{
							for(int i= 0; i< size; i++)
							{
								MainAfFriendInfo tmp =  tempList.get(i);	
								if(i % 2 == 0)
								{
									colElement = new Col2MainAfFriendInfo();
									colElement.mCol1 = tmp;
									if(i == size -1)
										gridData.add(colElement);
								}
								else
								{
									colElement.mCol2 = tmp;
									gridData.add(colElement);
								}
							}							
						}
						refList2Fresh.rfgrid = gridData;
						mainMsg.obj = refList2Fresh;
						// The same list backs list mode and its pairs back grid mode; mHandler
						// swaps both in together.
						mHandler.sendMessage(mainMsg);
						
						break;
					}
				};
			};
			// Posted only after handler is assigned, so the main thread's first request cannot
			// find it null.
			mHandler.sendEmptyMessage(LOOPER_INIT_ORVER);
			Looper.loop();
		}

	}

	/**
	 * Carries one refresh result from the worker to mHandler: rfgrid for the grid adapter and
	 * rflist for the list adapter.
	 */
	private static class List2Refresh implements Serializable {
		private static final long serialVersionUID = 1L;
		
		List<Col2MainAfFriendInfo> rfgrid;
		List<MainAfFriendInfo> rflist;
	}
	
	public void noticefy(AfMessageInfo afMessageInfo)
	{
		
	}
	
	@Override
	public void AfOnResult(int httpHandle, int flag, final int code, int http_code, Object result, Object user_data)
	{
		// A zero code is success, and only the REQ_LONGIN_1 flag reacts, by hiding the offline
		// bar's progress bar. Any other code shows the offline toast, but only while the host is
		// not finishing and the fragment is added.
		if(code==0)
		{
			switch (flag) {
			case Consts.REQ_LONGIN_1:
				progressbar.setVisibility(View.GONE);
				break;
			}
		}
		else
		{
			if(context!=null&&!context.isFinishing() && isAdded()){
				ToastManager.getInstance().show(context, R.string.you_offline);
			}
		}
	}

	private void switchFlagment(BaseFragment fragment)
    {
    	   
        // Shared by all navigation helpers: replaces the sliding menu's content, closes the menu,
        // then runs the app's switch callback when one is set.
        replaceFragment(R.id.slidingmenu_content, fragment);  
        if( menu != null){
    		menu.showContent();
    	}
        
        if(null != mApp.onSwitchFragment)
		{
			mApp.onSwitchFragment.OnSwitchFragment();
		}
    	
    }

	@Override
	public void onRefreshState() 
	{
    	// RefreshStateListener callback; queues a rebuild on the worker like the other refresh
    	// entry points.
    	PalmchatLogUtils.println("MainFragment  onRefreshState  ");
    	if(looperThread != null){
    		Handler handler = looperThread.handler;
    		if (handler != null) {
    			handler.sendEmptyMessage(LooperThread.UPDATE_DATA);
    		}
		}
	}

	
	private void registerBroadcastReceiver() {
		// Called from onCreate, so the activity must already be attached. It listens for
		// connectivity changes and the app's refresh-chats broadcast; unRegisterBroadcastReceiver
		// in onDestroy is its pair.
		offlineReceiver = new OfflineReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter2.addAction("com.telnovel.palmchat.refreshchats");
		getActivity().registerReceiver(offlineReceiver, filter2);
	}
	
	private void unRegisterBroadcastReceiver()
	{
		// Needs the same activity still attached that registered the receiver in onCreate.
		getActivity().unregisterReceiver(offlineReceiver);
	}
	
	/**
	 * @description 此广播用来检查手机在的网络状态：如有网络：将View消失；无网络：将View显示
	 * */
	class OfflineReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (viewOffline != null) {
						viewOffline.setVisibility(View.GONE);
					}
				} else {
					if (viewOffline != null) {
						viewOffline.setVisibility(View.VISIBLE);
					}
				}
			} else if ("com.telnovel.palmchat.refreshchats".equals(intent.getAction())) {
				// The refresh-chats broadcast rebuilds both lists on the worker and updates the
				// unread badge. The view null checks matter because the receiver is registered
				// before the views exist.
				if (looperThread != null) {
					Handler handler = looperThread.handler;
					if (handler != null) {
						handler.sendEmptyMessage(LooperThread.UPDATE_DATA);
					}
				}

				if (CacheManager.getInstance().getCacheSortListEx((byte) 5).size(false, true) > 0) {
				
					if (mUnreadMsg != null)
						mUnreadMsg.setVisibility(View.VISIBLE);
				} 
				else 
				{
					if (mUnreadMsg != null)
						mUnreadMsg.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean AfHttpSysMsgProc(int message, Object wParam, int lParam) {
		// Only message 1281 is handled: it rebuilds the lists, lets the offline bar take taps and
		// updates the unread badge. Every message returns false.
		switch (message) {
		case 1281:
			if (looperThread != null) {
				Handler handler = looperThread.handler;
				if (handler != null) {
					handler.sendEmptyMessage(LooperThread.UPDATE_DATA);
				}
			}
			viewOffline.setClickable(true);
			if (CacheManager.getInstance().getCacheSortListEx((byte) 5).size(false, true) > 0) {
				mUnreadMsg.setVisibility(View.VISIBLE);
			} else {
				mUnreadMsg.setVisibility(View.GONE);
			}
			break;
		}

		return false;
	}

	@Override
	public void startRefresh() {
		// RefreshQueueManager.RefreshListener entry; once the result is applied, mHandler calls
		// nextRefresh on the manager.
		if(looperThread != null){
			Handler handler = looperThread.handler;
			if (handler != null) {
				handler.sendEmptyMessage(LooperThread.UPDATE_DATA);
			}
		}		
	}
	
	private void toLookAround(){
		// Counts the tap. When AfDbLookAroundOpr returns true for the user's id,
		// CompleteProfileLkActivity starts with request code 0, and onActivityResult navigates
		// once it returns code 100; otherwise it navigates directly.
		new ReadyConfigXML().saveReadyInt("hub_t_look");

		MobclickAgent.onEvent(context, "hub_t_look");

		String myAfid = CacheManager.getInstance().getMyProfile().afId;
		boolean isFirst = mAfCorePalmchat.AfDbLookAroundOpr(myAfid, false, false);
		if(isFirst){
			startActivityForResult(new Intent(context,CompleteProfileLkActivity.class), 0);
		}else{
			if (MainLeftFragment.getCurrentFragment() == MainLeftFragment.ACTION_TO_LOOK_AROUND) {
				if (menu != null) {
					menu.showContent();
				}
			} else {
				MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_LOOK_AROUND);
				switchFlagment(new LookAroundFragment());
			}
		}
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		// Cancels pending guide runnables and hides all overlays, without changing the stored
		// guide status.
		removeGuideRunnable();
		guideDisappear();
	}

	private void removeGuideRunnable() {
		// Removes every recorded GuideRunnable from mHandler's queue and drops the current one, so
		// the next toShowGuide creates a fresh one.
		PalmchatLogUtils.println("removeGuideRunnable  guideRunnable  "+guideRunnable);
		for(int i=0; i< guideRunnableList.size();i++){
		
				PalmchatLogUtils.println("removeGuideRunnable  mode guideRunnable  "+guideRunnable);
				mHandler.removeCallbacks(guideRunnableList.get(i));
		}
		guideRunnable = null;
	}

	
	private void addRunnable()
	{
		// Posts five self-repeating runnables on mHandler. vf1 flips every 15 s, starting at 15 s.
		// vf2, vf3 and vf4 first flip at 2, 3 and 5 s, then every 3 s. A sub-image swapper runs at
		// 3 s and every 3 s after. Each reposts itself, so they run until removeRunnable clears
		// the handler.
		mHandler.postDelayed(new Runnable()
        { 
            public void run() 
            {  
            	vf1.showNext();
            	
                mHandler.postDelayed(this, 15000);
            }
        }, 15000);
		
		mHandler.postDelayed(new Runnable()
        { 
            public void run() 
            {  
            	vf2.showNext();
                mHandler.postDelayed(this, 3000);
            }
        }, 2000);
		
		mHandler.postDelayed(new Runnable()
        { 
            public void run() 
            {  
            	vf3.showNext();
                mHandler.postDelayed(this, 3000);
            }
        }, 3000);
		
		mHandler.postDelayed(new Runnable()
        { 
            public void run() 
            {  
            	vf4.showNext();
                mHandler.postDelayed(this, 3000);
            }
        }, 5000);
		
		mHandler.postDelayed(new Runnable()
        { 
            public void run() 
            {  
            	// Works on the large panel now shown in vf1, picking a random sub-image slot and a
            	// random in/out animation pair.
            	int displayIndex = vf1.getDisplayedChild();
            	int showIndex = random.nextInt(Constants.sub_img_ids.length);
            	int animIndex = random.nextInt(mAnims.length);

            	sub_img[displayIndex][showIndex].clearAnimation();
            	sub_img[displayIndex][showIndex].setInAnimation(AnimationUtils.loadAnimation(context,mAnims[animIndex][0]));
            	sub_img[displayIndex][showIndex].setOutAnimation(AnimationUtils.loadAnimation(context,mAnims[animIndex][1]));
            	
            	
            	// subDisplayIndex tells which of the slot's two children is visible; the new
            	// picture goes into the other child, and showNext then reveals it.
            	int subDisplayIndex = sub_img[displayIndex][showIndex].getDisplayedChild();
            	int img2show = random.nextInt(Constants.all_sub_imgs.length);
            	int tag ;
            	// pick an image that is not currently shown
            	while (true) 
            	{
					// A picture counts as free when shown_sub_items lacks it or holds -1 for it.
					// The loop ends only once a free picture is drawn, so all_sub_imgs must hold
					// more pictures than are shown at once.
					if (Constants.all_sub_imgs[img2show] != shown_sub_items.get(
							Constants.all_sub_imgs[img2show], -1)) 
					{
						break;
					} 
					else 
					{
						img2show = random.nextInt(Constants.all_sub_imgs.length);
					}
				}
            	
            	if (subDisplayIndex == 0) 
            	{
            		sub_img[displayIndex][showIndex].getChildAt(1).setBackgroundResource(Constants.all_sub_imgs[img2show]);
            	} 
            	else 
            	{
            		sub_img[displayIndex][showIndex].getChildAt(0).setBackgroundResource(Constants.all_sub_imgs[img2show]);
            	}

            	// Frees the slot's previous picture. For example, if the tag was picture A and B
            	// is drawn, A maps to -1 and B to itself, so A may be drawn again later.
            	if (sub_img[displayIndex][showIndex].getTag() != null) 
            	{
            		tag = (Integer) sub_img[displayIndex][showIndex].getTag();
            		shown_sub_items.put(tag, -1);
            	}
            	shown_sub_items.put(Constants.all_sub_imgs[img2show], Constants.all_sub_imgs[img2show]);
            	sub_img[displayIndex][showIndex].setTag(Constants.all_sub_imgs[img2show]);
            	sub_img[displayIndex][showIndex].showNext();
                mHandler.postDelayed(this, 3000);
            }
        }, 3000);
	}
	
	private void removeRunnable()
	{
		// Passing null removes every callback and message queued on mHandler, not only those
		// posted by addRunnable.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void toPeopleYouMayKnow() {
		// If the left menu already records this action, only the menu closes; otherwise the action
		// is recorded and the content switches.
		if (MainLeftFragment.getCurrentFragment() == MainLeftFragment.ACTION_TO_PEOPLE_YOU_MAY_KNOW) {
			if (menu != null) {
				menu.showContent();
			}
		} else {
			MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_PEOPLE_YOU_MAY_KNOW);
			switchFlagment(new PeopleYouMayKnowOneFragment());
		}
	}
	
	private void toGroupChatCreate() {
		// Group creation is handed to HelpManager with the host activity.
		HelpManager help = new HelpManager(getActivity());
		help.createGroup();
	}
	
	private void toShakeShake() {
		// Counts the shake tap, then navigates the same way as the other helpers.
		new ReadyConfigXML().saveReadyInt("hub_t_shake");

		MobclickAgent.onEvent(context, "hub_t_shake");

		if (MainLeftFragment.getCurrentFragment() == MainLeftFragment.ACTION_TO_SHAKE_ME) {
			if (menu != null) {
				menu.showContent();
			}
		} else {
			MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_SHAKE_ME);
			switchFlagment(new ShakeFrag());
		}
	}
	
	private void guideDisappear()
	{
		// Only hides the overlays; they stay attached and the next guide step can show them again,
		// unlike after removeAllGuideViews.
		relativelayout_guide_bg.setVisibility(View.GONE);
		relativelayout_slide.setVisibility(View.GONE);
		relativelayout_your_friends.setVisibility(View.GONE);
		relativelayout_shake.setVisibility(View.GONE);
		relativelayout_group_chat.setVisibility(View.GONE);
		relativelayout_look_around.setVisibility(View.GONE);
	}

	/**
	 * When run with a view set, advances the guide as if that overlay were tapped; with no view,
	 * it ends the guide by detaching the overlays and starting the flip loops.
	 */
	private class GuideRunnable implements Runnable{
		private View view;
		public void setView(View view){
			this.view=view;
		}
		public GuideRunnable() {
		}
		@Override
		public void run() {
			if(view!=null){
				showNextGuidePicture(view);
			}else{
				removeAllGuideViews();
			}
				
		}
	}
}
