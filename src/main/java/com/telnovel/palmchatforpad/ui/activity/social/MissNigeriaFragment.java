/*
 * Shows a Miss Nigeria ranking screen with three parts: a header pager of top entries that
 * advances every four seconds, a paged ranked list with a load-more footer, and a bottom panel
 * with the current user's rank and charm level. Content starts from lists held by CacheManager.
 * initData and pull-to-refresh then request the home page and page 1 of the rank list. AfOnResult
 * dispatches replies by flag (97 gift, 122 first join, 123 home page, 124 rank list) and writes
 * results back to the cache. Facebook sharing runs through a UiLifecycleHelper whose session
 * callback resumes a share that isSharing marks as pending.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.customview.AdvViewPager;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.RefreshableView;
import com.telnovel.palmchatforpad.util.AppUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.EmojiParser;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfDatingInfo;
import com.core.AfFriendInfo;
import com.core.AfMissNigeriaHomeInfo;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered with PalmchatController in onCreateView and unregistered in onDestroy. It is the
 * result listener for every HTTP request it issues, and also handles pull-to-refresh, list taps
 * and the gift dialog buttons.
 */
public class MissNigeriaFragment extends BaseFragment implements AfHttpResultListener, RefreshableView.RefreshListener,
		AdapterView.OnItemClickListener, AppDialog.OnConfirmButtonDialogListener {

	public static final String TAG = "MissNigeriaFragment";

	// Miss Nigeria grid and list
	private ArrayList<AfProfileInfo> mMissNigeriaListData = new ArrayList<AfProfileInfo>();

	/**
	 * Backs the header pager adapter. It is filled with 20 blank profiles when no top list is
	 * cached, and is replaced only when a home-page reply carries exactly 20 entries.
	 */
	private ArrayList<AfProfileInfo> mMissNigeriaGridData = new ArrayList<AfProfileInfo>();

	// UI
	private RefreshableView mRefrshView;

	private ListView mMissNigeriaListView;

	private View footerView;

	private MissNigeriaGridAdapter mMissNigeriaGridAdapter;

	private MissNigeriaListAdapter mMissNigeriaListAdapter;

	private TextView footerText;

	private LinearLayout linearlayout1;

	private ProgressBar mBar;

	/**
	 * Lets only one load-more request be in flight at a time. It is cleared on pull-to-refresh, on
	 * every successful rank reply, and on a failed load-more past page 1.
	 */
	private boolean isLoadMore;

	private TextView mNoNormalStarLayout;

	/**
	 * Header height in pixels, computed in initViews. onActivityCreated adds 50dp to it before
	 * passing it to the sliding menu.
	 */
	private int nearbyStarPagerH;

	/**
	 * 1-based page index of the rank list. Refresh resets it to 1, loadMore increments it before
	 * requesting, and a failed load-more rolls it back by one.
	 */
	private int pageid = 1;

	private View mBottomLayout;
	private TextView mMyAge;
	private TextView mMyHot;
	private TextView mMyRangk;
	private TextView mMyName;
	private ImageView mMyPhoto;

	private LinearLayout mDots;

	private AdvViewPager mGridPager;

	private TextView mTips;

	private TextView mNewToday;
	
	private View mJoinBtn;
	
	private View mMissNigeriaContent;
	
	private TextView mTextEnd;

	private View mMyProfileLayout;

	private ImageView vBtnGetGift, vBtnHelp;

	private AfProfileInfo mProfileInfo;

	Typeface fontFace;
	
	private UiLifecycleHelper uiHelper;
	private static final String PERMISSION = "publish_actions";
	/**
	 * Set when the share button is tapped, read by the session callback to continue the post, and
	 * cleared when the status update completes.
	 */
	private boolean isSharing; // whether sharing 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The controller holds this fragment until onDestroy passes null.
		PalmchatController.getInstance().setFragment(this);
		// Must be created here because onResume, onPause, onSaveInstanceState, onActivityResult
		// and onDestroy all call into uiHelper.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_miss_nigeria);

		// Starts the background looper thread only once per fragment instance; onDestroy quits its
		// looper.
		if (looperThread == null) {
			looperThread = new LooperThread();
			looperThread.setName(TAG);
			looperThread.start();
		}

		// initViews must run first: initData writes into the views it finds and calls
		// refreshMissNigeriaData, which uses mRefrshView.
		initViews();
		initData();

		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Tells the sliding menu's above view about the header region, with a height of header
		// plus 50dp; onDestroy turns the flag off again.
		if (menu != null) {
			if (menu.mViewAbove != null) {
				menu.mViewAbove.setNearbyStar(true);
				menu.mViewAbove.setNearbyStarHeight(nearbyStarPagerH + ImageUtil.dip2px(PalmchatApp.getApplication(), 50));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with stopPlayTopStar in onPause, so auto-advance only runs while the fragment is
		// resumed.
		startPlayTopStar();
		// Re-copies avatar paths from the friend cache into both lists, so avatars changed
		// elsewhere show up on return.
		refreshMissNigeria();
		uiHelper.onResume();
		
		AppEventsLogger.activateApp(getActivity());
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopPlayTopStar();
		uiHelper.onPause();

		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	private void initViews() {

		((TextView) findViewById(R.id.title_text)).setText(R.string.home_left_item_miss_nigeria);
		// These clicks are routed to onClick, which dispatches by view id.
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);

		mMissNigeriaContent = findViewById(R.id.miss_nigeria_content);
		mBottomLayout =  findViewById(R.id.bottom_layout);
		mTextEnd = (TextView)findViewById(R.id.text_activity_end);
		mJoinBtn =  findViewById(R.id.join_btn);
		mMyProfileLayout =  findViewById(R.id.myprofile);
		vBtnGetGift=(ImageView)findViewById(R.id.filter_btn);
		vBtnHelp=(ImageView)findViewById(R.id.function_btn);
		
		// Inflated with no parent, so its list layout params are set explicitly further down.
		View headerView =View.inflate(context,R.layout.mngridpagerheader,null);
		
		mTips =(TextView)headerView.findViewById(R.id.roll_text);
		mNewToday = (TextView)headerView.findViewById(R.id.new_today);
		
		mJoinBtn.setOnClickListener(this);
		mMyProfileLayout.setOnClickListener(this);
		vBtnGetGift.setOnClickListener(this);
		vBtnHelp.setOnClickListener(this);
		
		mMyAge = (TextView)findViewById(R.id.text_age);
		mMyHot = (TextView)findViewById(R.id.text_sign);
		mMyRangk = (TextView)findViewById(R.id.text_range);
		mMyName = (TextView)findViewById(R.id.text_name);
		mMyPhoto = (ImageView)findViewById(R.id.img_myphoto);
		
		mRefrshView = (RefreshableView) findViewById(R.id.refresh_list3);
		mRefrshView.setRefreshListener(this);

		mMissNigeriaListView = (ListView) findViewById(R.id.listview_miss_nigeria);
		mMissNigeriaListView.setOnItemClickListener(this);

		// add footview
		footerView = View.inflate(context, R.layout.activity_broadcast_load_more, null);
		footerText = (TextView)footerView.findViewById(R.id.footer_text);
		linearlayout1 =(LinearLayout) footerView.findViewById(R.id.linearlayout1);
		mBar = (ProgressBar) footerView.findViewById(R.id.bar);
		
		// The footer is added before setAdapter is called below, which older ListView versions
		// require.
		mMissNigeriaListView.addFooterView(footerView);
		// Stays hidden until a rank reply leaves the list non-empty.
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new ReadyConfigXML().saveReadyInt("miss_more");
				MobclickAgent.onEvent(context, "miss_more");
				
				// Taps are ignored while a request is pending; the rank branch of AfOnResult
				// clears the flag again.
				if (!isLoadMore) {
					isLoadMore = true;
					mBar.setVisibility(View.VISIBLE);
					footerText.setText(R.string.loading);
					linearlayout1.setBackgroundResource(R.color.transparent);
					
					loadMore();
				}
			}
		});
		
		headerView.setBackgroundColor(getResources().getColor(R.color.transparent));
		mMissNigeriaListView.addHeaderView(headerView);
		
		// Example: on an 800 px wide screen at density 2, 32dp is 64 px, and 64 + 800/4 = 264 px
		// of header, of which the pager takes 200 px.
		nearbyStarPagerH = AppUtils.dpToPx(getActivity(), 32) + AppUtils.getWidth(getActivity()) / 4;
		headerView.setLayoutParams(new AbsListView.LayoutParams(
		        AbsListView.LayoutParams.MATCH_PARENT, nearbyStarPagerH));
		
		mDots = (LinearLayout)headerView.findViewById(R.id.dots);
		mDots.setVisibility(View.GONE);
		mGridPager = (AdvViewPager)headerView.findViewById(R.id.pager_star);
		mGridPager.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getWidth(getActivity()) / 4));
		// Touching the pager pauses auto-advance on down and move, and restarts it on up.
		// Returning false lets the pager still handle the swipe.
		mGridPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					stopPlayTopStar();
					break;
				case MotionEvent.ACTION_UP:
					startPlayTopStar();
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		mNoNormalStarLayout = (TextView) findViewById(R.id.no_normal_star);
		
		// Centres the empty-list notice in the space below the header: header height plus half of
		// (list height minus header height). For example, a 264 px header in a 1000 px list gives
		// 264 + 368 = 632. Before the first layout both heights are 0, so the listener stays
		// registered until a positive margin has been applied.
		mMissNigeriaListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mNoNormalStarLayout.getLayoutParams();
				int marginTop = headerView.getHeight() +
								(mMissNigeriaListView.getHeight() - headerView.getHeight()) / 2;
				PalmchatLogUtils.println("---qqq marginTop:" + marginTop);
				params.setMargins(0, marginTop, 0, 0);
				mNoNormalStarLayout.setLayoutParams(params);
				
				if (marginTop > 0) { // stop listening once a real margin has been applied
					mMissNigeriaListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		// Must run before the adapters are built, since both adapters are handed these same list
		// objects.
		initMissNigeriaData();
		
		LayoutInflater inflate = getActivity().getLayoutInflater();
		ArrayList<View> pagerViews = new ArrayList<View>();
		// Builds five pager pages and five dot indicators, with dot 0 starting as the selected
		// one. The dots are kept in step with the pager even while hidden.
		for (int i = 0; i < 5; i++) {
			View view = inflate.inflate(R.layout.miss_nigeria_grid_item,
					null);
			pagerViews.add(view);
			
			ImageView img = new ImageView(context);
			if (i == 0) {
				img.setImageResource(R.drawable.page_now);
			} else {
			img.setImageResource(R.drawable.page);
			}
			img.setPadding(0, 0, 10, 0);
			mDots.addView(img);

		}
		// The tag always holds the currently highlighted dot, so onPageSelected can reset it
		// without searching.
		mDots.setTag(mDots.getChildAt(0));
		mMissNigeriaGridAdapter = new MissNigeriaGridAdapter(context,
				pagerViews, mMissNigeriaGridData);
		// A limit of 5 keeps all five pages alive while the pager scrolls.
		mGridPager.setOffscreenPageLimit(5);
		mGridPager.setAdapter(mMissNigeriaGridAdapter);
		mGridPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position,
					float positionOffset,
					int positionOffsetPixels) {
			}

			// Moves the highlight from the tagged dot to the dot at the new position. This relies
			// on the position being below the five dots added above.
			public void onPageSelected(int position) {
		    	if(mDots.getTag()!=null){
		    		((ImageView)mDots.getTag()).setImageResource(R.drawable.page);
		    	}
		    	mDots.setTag(mDots.getChildAt(position));
		    	((ImageView)mDots.getChildAt(position)).setImageResource(R.drawable.page_now);
				
			}
		});
		
		// Loaded here so it is ready both for the list adapter and for the rank and charm fields
		// that initData styles afterwards.
		fontFace = Typeface.createFromAsset(context.getAssets(),
			    "font/Roboto-BoldItalic.ttf");
	
		mMissNigeriaListAdapter = new MissNigeriaListAdapter(context,
				mMissNigeriaListData,fontFace);
		mMissNigeriaListView.setAdapter(mMissNigeriaListAdapter);
		
		// Default state; the home-page reply later decides between the join button and the profile
		// panel.
		mJoinBtn.setVisibility(View.GONE);
		mMyProfileLayout.setVisibility(View.VISIBLE);
		
		// Applies any stored ended flag right away, so an ended event never shows its content.
		isMissNigeriaEnd();
		
	}

	/**
	 * Seeds the lists from the cache. With no cached top list, 20 blank profiles give the pager
	 * something to show before the first reply. The normal list stays empty when nothing is
	 * cached.
	 */
	private void initMissNigeriaData() {
		
		List<AfProfileInfo> topStarsData = CacheManager.getInstance().getmMissNigeriaTop();
		List<AfProfileInfo> normalStarsData = CacheManager.getInstance().getmMissNigeriaNormal();
		
		if (topStarsData != null) {
			mMissNigeriaGridData.addAll(topStarsData);
		} else {
			for(int i = 0; i < 20; i++) {
				mMissNigeriaGridData.add(new AfProfileInfo());
			}
		}
		
		if (normalStarsData != null) {
			mMissNigeriaListData.addAll(normalStarsData);
		}
	}
	
	/**
	 * The empty notice shows only when the rank list has no entries.
	 */
	private void checkMissNigeriaNormalStar() {
		if (mMissNigeriaListData.size() == 0) {
			mNoNormalStarLayout.setVisibility(View.VISIBLE);
		} else {
			mNoNormalStarLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	Handler mTimer = new Handler();

	private void startPlayTopStar() {
		// The first advance happens after 4 s, and each run reschedules itself for another 4 s.
		// When the incremented index reaches the adapter count it wraps to 0; for example, with a
		// count of 5, item 4 becomes 5 and then 0.
		mTimer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int curItem = mGridPager.getCurrentItem();
				curItem++;
				if (curItem >= mMissNigeriaGridAdapter.getCount()) {
					curItem = 0;
				}
				mGridPager.setCurrentItem(curItem);
				mTimer.postDelayed(this, 4000L);
			}
		}, 4000L);
	}

	/**
	 * Passing null removes every pending runnable on mTimer, which breaks the self-rescheduling
	 * chain.
	 */
	private void stopPlayTopStar() {
		mTimer.removeCallbacksAndMessages(null);
	}
	
	private void initData() {
		// Kept in a field because the first-join and home-page branches of AfOnResult read its
		// afId and sex later.
		mProfileInfo = CacheManager.getInstance()
				.getMyProfile();
		
		String name = null;
		// The avatar label uses the alias when it is non-null, otherwise the name. If that is
		// still empty, it uses afId with every "a" removed, so "a123" becomes "123".
		if (mProfileInfo.alias == null) {
			name = mProfileInfo.name;
		} else {
			name = mProfileInfo.alias;
		}

		if (StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(mProfileInfo.afId)) {
			name = mProfileInfo.afId.replace("a", "");
		}
		
		AvatarImageInfo imageInfo = new AvatarImageInfo(mProfileInfo.getAfidFromHead(), 
				mProfileInfo.getSerialFromHead(), 
				name, 
		        "160x160", 
		        mProfileInfo.getServerUrl(),
		        mProfileInfo.sex);
		ImageLoader.getInstance().displayImage(mMyPhoto, imageInfo);
		// The visible name is always profile.name, not the label chosen above for the avatar.
		mMyName.setText(mProfileInfo.name);
		mMyAge.setText(String.valueOf(mProfileInfo.age));
		// Sex 0 gets the male badge and icon; any other value gets the female ones.
		mMyAge.setBackgroundResource(mProfileInfo.sex == 0?R.drawable.bg_sexage_male:R.drawable.bg_sexage_female);
		mMyAge.setCompoundDrawablesWithIntrinsicBounds(mProfileInfo.sex ==0?R.drawable.icon_sexage_boy:R.drawable.icon_sexage_girl, 0, 0, 0);
		String sign = mProfileInfo.signature == null ? getFragString(R.string.default_status):mProfileInfo.signature;
		int bigEmotionSize = ImageUtil.dip2px(getActivity(), 13);
		EmojiParser.getInstance(getActivity()).parse(sign, bigEmotionSize);
		mMyHot.setTypeface(fontFace);
		mMyRangk.setTypeface(fontFace);
		// These placeholders remain until a home-page reply for a joined user fills in rank and
		// charm.
		mMyHot.setText("...");
		mMyRangk.setText("...");
		
		// Sends the home-page and page-1 rank requests and shows the refresh spinner.
		refreshMissNigeriaData();
		
		// The call with (false, false) returns whether this is the first entry. The first-join
		// branch of AfOnResult later calls it with (false, true) once the join reply succeeds.
		boolean isFirstEnter = mAfCorePalmchat.AfDbMissNigeriaOpr( mProfileInfo.afId, false,false);
		if (isFirstEnter) {
			mAfCorePalmchat.AfHttpMissNigeriaJoin(122, null, this);
		}
		
		// Hidden until the home-page reply decides by sex whether to show it.
		mBottomLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Repeats the avatar and badge setup from initData with a fresh profile read from the cache.
	 * It runs after the profile-completion screen reports success.
	 */
	private void refreshMyHead() {
		AfProfileInfo profile = CacheManager.getInstance()
		.getMyProfile();
		String name = null;
		if (profile.alias == null) {
			name = profile.name;
		} else {
			name = profile.alias;
		}

		if (StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(profile.afId)) {
			name = profile.afId.replace("a", "");
		}
		
		AvatarImageInfo imageInfo = new AvatarImageInfo(profile.getAfidFromHead(), 
				profile.getSerialFromHead(), 
				name, 
		        "160x160", 
		        profile.getServerUrl(),
		        profile.sex);
		ImageLoader.getInstance().displayImage(mMyPhoto, imageInfo);
		mMyName.setText(profile.name);
		mMyAge.setText(String.valueOf(profile.age));
		mMyAge.setBackgroundResource(profile.sex == 0?R.drawable.bg_sexage_male:R.drawable.bg_sexage_female);
		mMyAge.setCompoundDrawablesWithIntrinsicBounds(profile.sex ==0?R.drawable.icon_sexage_boy:R.drawable.icon_sexage_girl, 0, 0, 0);
	}

	/**
	 * Background thread with its own looper, quit in onDestroy
	 */
	class LooperThread extends Thread {

		private static final int REFRESH_LIST = 10001;

		Looper looper;

		Handler looperHandler;

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is created so the handler binds to this
			// thread. The looper is stored so onDestroy can quit it, which returns from loop() and
			// ends run().
			Looper.prepare();
			looper = Looper.myLooper();

			looperHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;
					switch (what) {
						
						case REFRESH_LIST:
							break;

						default:
							break;
					}
				}
			};

			Looper.loop();
		}
	}

	private LooperThread looperThread;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the Facebook lifecycle helper before the rest of the teardown.
		uiHelper.onDestroy();
		
		looperThread.looper.quit();
		if (menu != null) {
			if (menu.mViewAbove != null) {
				menu.mViewAbove.setNearbyStar(false);
			}
		}
		
		PalmchatController.getInstance().setFragment(null);
		// The refresh broadcast goes out only when the event has been marked as ended.
		if (SharePreferenceUtils.getInstance(context).getMissNigeriaEnd()) {
			context.sendBroadcast(new Intent("com.telnovel.palmchat.refreshnotification"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		 // Forwarded first so Facebook login and permission screens can finish their session work.
		 uiHelper.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 101 is handled. A missing "code" extra reads as -1, and only 0 switches
		// to the profile panel and reloads the avatar.
		if(resultCode == 101){
			PalmchatLogUtils.println("MissNigeriaFragment   onActivityResult");
			isMissNigeriaEnd();
			if (data != null) {
				int code = data.getIntExtra("code", -1);
				if (code == 0) {
					mJoinBtn.setVisibility(View.GONE);
					mMyProfileLayout.setVisibility(View.VISIBLE);
					refreshMyHead();
				}
			}
			
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			if (null != getActivity()) {
				getActivity().finish();
			}
			break;
			
		// Tapping this button requests the gift; the reply arrives in AfOnResult under flag 97.
		case R.id.filter_btn: {
			new ReadyConfigXML().saveReadyInt("get_mgift");
			MobclickAgent.onEvent(context, "get_mgift");
			getGiftBySign();
			break;
		}
		case R.id.function_btn:{
			
			new ReadyConfigXML().saveReadyInt("entry_mini");
			MobclickAgent.onEvent(context, "entry_mini");
			Uri uri = Uri.parse("http://m.chatapp.example/missnigeria/joinmissnigeria");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		     break;
		}
		case R.id.myprofile: {
			startActivity(new Intent(context, MyProfileActivity.class));
			break;
		}
		case R.id.join_btn:{
			new ReadyConfigXML().saveReadyInt("entry_miss_cpf");
			MobclickAgent.onEvent(context, "entry_miss_cpf");
			Intent intent = new Intent(context, CompleteProfileMNActivity.class);
			// Request code 0; the reply is handled in onActivityResult by its result code of 101,
			// not by this request code.
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.share_btn:{
			// share to FB
			new ReadyConfigXML().saveReadyInt("share_miss_fb");
			MobclickAgent.onEvent(context, "share_miss_fb");
			Session session = Session.getActiveSession();
			// With an open session the link is posted straight away. Otherwise any stale session
			// is closed and the share is marked pending, so the session callback can continue it
			// once the session reaches OPENED.
			if (session != null && (session.getState() == SessionState.OPENED || session.getState() == SessionState.OPENED_TOKEN_UPDATED)) {
				isSharing = true;
				shareLink(getShareMessage());
			} else {
				if (session != null) {
					session.closeAndClearTokenInformation();
				}
				isSharing = true;
			}
			break;
		}
		default:
			break;
		}
	}
	private void shareLink(String msg) {
		performPublish(msg);
	}

	/**
	 * With publish permission, posts at once. With an open session that lacks it, asks for the
	 * permission, and the callback posts on OPENED_TOKEN_UPDATED. With no active session, nothing
	 * happens.
	 */
	private void performPublish(String msg) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (hasPublishPermission()) {
				// We can do the action right away.
				sendNews(msg);
			} else if (session.isOpened()) {
				// We need to get new permissions, then complete the action when
				// we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
			}
		}
	}

	/**
	 * Send the news
	 */
	private void sendNews(final String message) {
		// This progress dialog is dismissed in the request callback, whatever the outcome.
		fragmentActivity.showProgressDialog(R.string.uploading);
		Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), message, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				PalmchatLogUtils.e(TAG, "----newStatusUpdateRequest--onCompleted"+response);
				fragmentActivity.dismissAllDialog();
				// Any error other than code 200 counts as a failure, and code 506 gets its own
				// duplicate-status message. A response with no error shows success.
				if(response.getError()!=null && response.getError().getErrorCode()!=200){
					if(response.getError().getErrorCode() ==506){
						Toast.makeText(PalmchatApp.getApplication(), R.string.duplicate_status_message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PalmchatApp.getApplication(), R.string.sharing_failure, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(PalmchatApp.getApplication(), R.string.sharing_success, Toast.LENGTH_SHORT).show();
				}
				// Cleared on every outcome so a later callback does not post again.
				isSharing = false;
			}
		});

		request.executeAsync();
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION);
	}

	/**
	 * For each entry in both lists, copies head_img_path from a matching friend in the cache.
	 * Entries without a match keep their current path.
	 */
	private void refreshMissNigeria() {
		// refresh top star
		int topSize = mMissNigeriaGridData.size();
		int listSize = mMissNigeriaListData.size();
		
		
		for (int i = 0; i < topSize; i++) {
			AfProfileInfo afProfile = mMissNigeriaGridData.get(i);
			AfFriendInfo friend = CacheManager.getInstance().searchAllFriendInfo(afProfile.afId);
			if (friend != null) {
				afProfile.head_img_path = friend.head_img_path;
			}
		}
		mMissNigeriaGridAdapter.notifyDataSetChanged();
		
		// refresh normal stars
		for (int i = 0; i < listSize; i++) {
			AfProfileInfo afProfile = mMissNigeriaListData.get(i);
			AfFriendInfo friend = CacheManager.getInstance().searchAllFriendInfo(afProfile.afId);
			if (friend != null) {
				afProfile.head_img_path = friend.head_img_path;
			}
		}
		mMissNigeriaListAdapter.notifyDataSetChanged();
	}

	/**
	 * Increments before requesting; the rank failure branch decrements it again when the load
	 * fails.
	 */
	private void loadMore() {
		pageid++;
		mAfCorePalmchat.AfHttpMissNigeriaRank(pageid, true, null, this);
	}
	
	/**
	 * Resetting to 1 makes the rank reply clear the list instead of appending to it.
	 */
	private void refreshMissNigeriaData() {
		pageid = 1;
		mRefrshView.showRefresh();
		mNoNormalStarLayout.setVisibility(View.GONE);
		
		mAfCorePalmchat.AfHttpMissNigeriaHomePage(null, this);
		mAfCorePalmchat.AfHttpMissNigeriaRank(pageid, true, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatches by the id of the list that was tapped.
		switch (parent.getId()) {
		case R.id.listview_miss_nigeria:
			AfProfileInfo profile =  mMissNigeriaListAdapter.getItem(position);
			AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
			new ReadyConfigXML().saveReadyInt("miss_t_pf");
			MobclickAgent.onEvent(context, "miss_t_pf");
			new ReadyConfigXML().saveReadyInt("misstop_t_pf");
			MobclickAgent.onEvent(context, "misstop_t_pf");
			// Tapping your own entry opens MyProfileActivity. Any other entry opens
			// ProfileActivity with the profile object, the flag set to true and its afId.
			if(myInfo.afId.equals(profile.afId)){
				Bundle bundle = new Bundle();
				bundle.putString(JsonConstant.KEY_AFID, profile.afId);
				Intent intent = new Intent(context, MyProfileActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent intent= new Intent(context, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, profile);
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, profile.afId);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
		
	}


	/**
	 * get gifts
	 */
	void getGiftBySign() {
		// The dialog is dismissed in the flag-97 branches for success, the ended code and other
		// errors.
		fragmentActivity.showProgressDialog(R.string.please_wait);
		mAfCorePalmchat.AfHttpGiveGifts((byte) 2, null, this);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		switch (view.getId()) {
		case R.id.refresh_list3:
			// Cleared so the footer can start a new load-more after the refresh.
			isLoadMore = false;
			refreshMissNigeriaData();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.println("MissNigeriaFragment AfOnResult flag = " + flag + "  code:" + code);
		// Code 0 means success; any other code goes to the ended and error handling further down.
		if (0 == code) {
			switch (flag) {
			case 97: { // get gift
				fragmentActivity.dismissProgressDialog();
				
				AfDatingInfo afDatingInfo = (AfDatingInfo) result;

				if (null != afDatingInfo) {

					AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
					// Updates the cached profile in place, so other screens reading it see the new
					// flower count.
					afProfileInfo.dating.gift_flower = afDatingInfo.gift_flower;
	
					AppDialog appDialog = new AppDialog(getActivity());
					String messages = getString(R.string.get_gifts_messages);
					// Replaces the placeholder in the dialog text with the dating_phone_flower
					// count from the reply.
					messages = CommonUtils.replace("{$targetGetGiftNum}", afDatingInfo.dating_phone_flower + "", messages);
					appDialog.createSuccessDialog(context,
							getString(R.string.get_gifts), messages, this);
					appDialog.show();

				}
				
			}
				break;
			case 122:{ // first join
				// Records that the first join has been handled, so the join is not sent again on a
				// later entry.
				mAfCorePalmchat.AfDbMissNigeriaOpr( mProfileInfo.afId,false, true);

				PalmchatLogUtils.println("Consts.REQ_MISS_NEGERIA_FIRST_JOIN  result  "+result);
				// Only a String array is used, and its first two entries are passed to the dialog.
				if ( result != null && result instanceof String[]) {
					String[] strArray  = (String[] )result;
					
					// Shows the dialog only while the fragment is attached and its activity is not
					// finishing.
					if (isAdded() && null != context && !context.isFinishing()) {
						AppDialog appDialog = new AppDialog(getActivity());
						appDialog.createMissNigeriaDialog(context,
								R.drawable.pinktitle_crown, strArray[0], strArray[1], null,true);
						appDialog.show();
					}
				}
				break;
			}
			case 123: { // home page
				PalmchatLogUtils.println("Consts.REQ_MISS_NEGERIA_HOME  result  "+result+"  code:"+code);
				// Ends the pull-to-refresh spinner when the home-page reply arrives.
				mRefrshView.finishRefresh();
				
				final AfMissNigeriaHomeInfo data = (AfMissNigeriaHomeInfo) result;
	
				if (null != data&&data.recommend!=null) {
					int topStarSize = data.recommend.size();
					PalmchatLogUtils.println("-- www : recommend normal_star size:"+topStarSize);
					
					// Only a full set of 20 replaces the pager data and the cache. With any other
					// size, the previous or placeholder entries stay.
					if (topStarSize == 20) {
						mMissNigeriaGridData.clear();
						mMissNigeriaGridData.addAll(data.recommend);
						mMissNigeriaGridAdapter.notifyDataSetChanged();
						// Save top list
						CacheManager.getInstance().setmMissNigeriaTop(data.recommend);
					}
					
					mTips.setText(data.tips);
					mNewToday.setText(data.title);
					
					// Sex 0 hides the bottom panel. For any other value, hasEntry decides between
					// the rank and charm panel and the join button.
					if ( mProfileInfo.sex == 0) { //male == 0
						mBottomLayout.setVisibility(View.GONE);
					}else {
						mBottomLayout.setVisibility(View.VISIBLE);
						boolean hasEntry = data.hasEntry; // whether already joined
						  if (hasEntry) {
							  mJoinBtn.setVisibility(View.GONE);
							  mMyProfileLayout.setVisibility(View.VISIBLE);
							  mMyRangk.setText(String.valueOf(data.rank));
							  mMyHot.setText(String.valueOf(data.charm_level));
						   }else{
							 mJoinBtn.setVisibility(View.VISIBLE);
							 mMyProfileLayout.setVisibility(View.GONE);
						   }
						 }
					}
				break;
			}
			case 124: { // rank list
				// Clears the in-flight flag on every successful rank reply, even when result is
				// null.
				isLoadMore = false;
				AfProfileInfo[] infos = (AfProfileInfo[]) result;
				if(infos!=null){
					List<AfProfileInfo> list = Arrays.asList(infos);
					// Page 1 replaces the list and later pages append to it. A refresh after
					// reaching page 3 resets pageid to 1, so the old entries are cleared.
					if (pageid == 1) {
						mMissNigeriaListData.clear();
					
					}
					mMissNigeriaListData.addAll(list);
					mMissNigeriaListAdapter.notifyDataSetChanged();
					// Save normal list
					CacheManager.getInstance().setmMissNigeriaNormal(mMissNigeriaListData);
				}
				// The footer shows whenever the list has entries and is reset to its idle look.
				showFootViewOrNot();
				checkMissNigeriaNormalStar();
				break;
			}

			default:
				break;
			}
		} else {
			// Code -174 stores the ended flag and swaps the content for the end notice; no error
			// toast is shown.
			if (code == -174) { // activity has ended
				if (flag == 97) {
					fragmentActivity.dismissProgressDialog();
				}
				SharePreferenceUtils.getInstance(context).setMissNigeriaEnd(true);
				isMissNigeriaEnd();
				
			} else {

				switch (flag) {
				
				case 97: {
					
					new ReadyConfigXML().saveReadyInt("get_mgift_err");
					MobclickAgent.onEvent(context, "get_mgift_err");
					fragmentActivity.dismissProgressDialog();
					
					
				}
					break;

				case 123: {
					mRefrshView.finishRefresh();
				}
					break;

				case 124: {
					// Rolls back only a failed load-more past page 1, so a failed refresh keeps
					// page 1. For example, a failed request for page 3 sets pageid back to 2, and
					// the next tap asks for 3 again.
					if (isLoadMore) {
						if(pageid>1){
							isLoadMore = false;
							pageid--;
						}
					}
					mRefrshView.finishRefresh();
					checkMissNigeriaNormalStar();
					
					mBar.setVisibility(View.GONE);
					footerText.setText(R.string.load_more);
					linearlayout1.setBackgroundResource(R.drawable.list_center_no_arrow_selector);
					break;
				}
				
				}
				
				// Shows the error toast only while the fragment is attached and its activity is
				// alive.
				if (isAdded() && null != context && !context.isFinishing()) {
					Consts.getInstance().showToast(context, code, flag, http_code);
				}
			}
		}
	}

	/**
	 * Resets the spinner, label and background so the footer looks idle and can be tapped again.
	 */
	private void showFootViewOrNot() {

		if (mMissNigeriaListData != null && mMissNigeriaListData.size() > 0) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
		mBar.setVisibility(View.GONE);
		footerText.setText(R.string.load_more);
		linearlayout1.setBackgroundResource(R.drawable.list_center_no_arrow_selector);
	}

	@Override
	public void onLeftButtonClick() {
	}

	@Override
	public void onRightButtonClick() {
		
	}

	/**
	 * Reads the stored flag and shows either the main content or the end notice.
	 */
	private boolean isMissNigeriaEnd() {
		boolean isEnd = false;
		if (SharePreferenceUtils.getInstance(context).getMissNigeriaEnd()) {
			mMissNigeriaContent.setVisibility(View.GONE);
			mTextEnd.setVisibility(View.VISIBLE);
			isEnd = true;
			
		} else {
			mMissNigeriaContent.setVisibility(View.VISIBLE);
			mTextEnd.setVisibility(View.GONE);
		}
		
		return isEnd;
	}
	
	private String getShareMessage() {
		String msg = getString(R.string.share_to_facebook_link);
		AfProfileInfo my = CacheManager.getInstance().getMyProfile();
		
		// Substitutes the user's afId for "XXXX" in the share text, or an empty string when afId
		// is null.
		return msg.replaceAll("XXXX", my.afId==null?"":my.afId);
	}
	
	/**
	 * On OPENED, a pending share goes through performPublish, which may still ask for publish
	 * permission. On OPENED_TOKEN_UPDATED, which follows a permission grant, a pending share is
	 * posted directly.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    	PalmchatLogUtils.e(TAG, "----Facebook----callback:"+state);
	        // OPENED goes through performPublish, which asks for publish permission if it is
	        // missing. OPENED_TOKEN_UPDATED follows a permission grant and posts directly
	        // while a share is pending.
	        if (state == SessionState.OPENED) {
	        	
	        	if(isSharing){
	        		// continue the pending share to FB
	        		shareLink(getShareMessage());
	        	}
	        } else if (state == SessionState.OPENED_TOKEN_UPDATED && isSharing) {
	        	
		        sendNews(getShareMessage());
	        }
	    }
	};
}
