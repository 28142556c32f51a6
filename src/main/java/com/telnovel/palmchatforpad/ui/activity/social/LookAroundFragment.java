/*
 * Runs a three-tab social screen: near-by people, broadcast messages and a nearby-star ranking
 * topped by a strip of nine avatars, plus prompts to upload an avatar or add a phone number. A
 * PLBSEngine location result sends a near-by GPS request; a failed or partial result falls back to
 * a country lookup on LooperThread or to a region search. Near-by hits get a batch info request,
 * whose answer is merged on LooperThread and passed through mHandler into LookAroundAdapter.
 * Server answers reach AfOnResult and are routed by flag. Avatar upload goes camera or gallery,
 * clip, upload, copy, then the AF_ACTION_HEAD message.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.constant.RequestType;
import com.telnovel.palmchatforpad.db.SharePreferenceService;
import com.telnovel.palmchatforpad.listener.OnItemClick;
import com.telnovel.palmchatforpad.location.PLBSCallback;
import com.telnovel.palmchatforpad.location.PLBSEngine;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.widget.XListView;
import com.telnovel.palmchatforpad.ui.activity.friends.ContactsActivity;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.ui.customview.RefreshableView;
import com.telnovel.palmchatforpad.ui.customview.SlowHorizontalScrollView;
import com.telnovel.palmchatforpad.ui.customview.TopDialog;
import com.telnovel.palmchatforpad.util.AppUtils;
import com.telnovel.palmchatforpad.util.ClippingPicture;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.EmojiParser;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.SortByDistance;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.UploadPictureUtils;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfDatingInfo;
import com.core.AfFriendInfo;
import com.core.AfNearByGpsInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.AfRespAvatarInfo;
import com.core.AfStarInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfNearByGpsParam;
import com.core.param.AfSearchUserParam;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LookAroundFragment extends BaseFragment implements AfHttpResultListener, RefreshableView.RefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AfHttpProgressListener, ListDialog.OnItemClick,
		OnItemClick, AppDialog.OnConfirmButtonDialogListener, XListView.IXListViewListener {

	// 未摇到数据，显示尝试再摇摇
	private LinearLayout mNoPeopleLayout;
	private Button mBtnGo;
	/**
	 * Shows the flower-gift message from a flag 97 answer; a delayed runnable hides it again three
	 * seconds later.
	 */
	private TextView vTextViewGetGiftMessage;
	public static final String TAG = LookAroundFragment.class.getCanonicalName();
	/**
	 * Near-by people adapter, created lazily by setAdapter on the first data, so code that can run
	 * before any list arrives (refreshLookAround, onItemClick) checks it for null first.
	 */
	private LookAroundAdapter mAdapter;
	private AfPalmchat mAfCorePalmchat;

	/**
	 * Message code mHandler uses to apply a finished avatar upload; copy posts it with the
	 * AfRespAvatarInfo as obj.
	 */
	private static final int AF_ACTION_HEAD = 444;
	/**
	 * Flower count spliced into both prompt texts in place of {$targetName}.
	 */
	private static final int EARN_FLOWER_COUNT = 20;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell camera,
	 * gallery and crop results apart.
	 */
	private static final int AF_INTENT_ACTION_PICTURE = 222;
	private static final int AF_INTENT_ACTION_CAMERA = 111;
	private static final int AF_INTENT_ACTION_CUT = 333;
	/**
	 * mHandler message that opens the uploading progress dialog just before AfHttpHeadUpload is
	 * called.
	 */
	private static final int SHOW_DIALOG = 555;
	/**
	 * mHandler message carrying the merged near-by list from LooperThread; a null or empty list
	 * shows the no-people layout instead of rows.
	 */
	private static final int UPDATE_AF_NEAR_BY = 8000;
	/**
	 * Request code for the system location settings page; coming back from it restarts location.
	 */
	private static final int RESULT_SET_GPS = 8001;
	private static final int REQUEST_NEAR_BY = 8003;
	/**
	 * Message code for the filter choice; its bundle carries the byte mSex and the boolean
	 * isSelectedHead.
	 */
	public static final int SELECT_CRITERIA = 8004;
	private ImageButton mBottom1, mBottom2;
	private LinearLayout mOptionNearBy, mOptionBroadcast, mOptionWeeklyStar;
	private View mLookaroundLayout, mNearbyStarLayout, mBroadcastLayout;
	private TextView mNoNormalStarLayout;
	private TextView mMyAge, mMySign, mMyRange, mMyName, mTextNoteUploadPhoto, mTextNoteEnterPhone;
	private TextView mMyScore;
	private ImageView mMyPhoto1, mMyPhoto2;
	/**
	 * Latest near-by rows: first from the cache, then replaced by each non-empty GPS answer.
	 * LooperThread merges batch info into it, and it is the list shown when enrichment yields
	 * nothing.
	 */
	private List<AfNearByGpsInfo> gpsList;
	private SlowHorizontalScrollView mGridPager;
	private LinearLayout mTopStarItems;
	/**
	 * Own profile read in initData; the AF_ACTION_HEAD branch rewrites its head_img_path and saves
	 * it to the database.
	 */
	public AfProfileInfo mProfileInfo;
	private Typeface mFontFace;
	/**
	 * Normal stars feed the list; the top stars feed the strip, and their indexes match the
	 * strip's ImageView children position by position.
	 */
	private ArrayList<AfProfileInfo> mNearbyStarListData;
	private ArrayList<AfProfileInfo> mNearbyStarGridData;
	private NearbyStarListAdapter mNearbyStarListAdapter;
	private ListView mNearbyStarListView;
	private NearbystarGridAdapter mNearbyStarGridAdapter;
	/**
	 * First-visit tip on the star tab; its exit button clears the CacheManager flag so the tip
	 * stays hidden on later visits.
	 */
	private View mFirstNearbyLayout;

	/**
	 * Near-by page size and start index, sent with both the near-by GPS request and the region
	 * search.
	 */
	private static final int LIMIT = 50;
	private int START_INDEX = 1;
	/**
	 * True while the current near-by request is a load-more; it keeps pageid unchanged and is
	 * passed to the adapter to decide between append and replace.
	 */
	private boolean isLoadMore;

	/**
	 * Broadcast page size. START_INDEX_FORBROADCAST counts pages, so the request offset is page
	 * times 20, e.g. page 2 asks from offset 40.
	 */
	private static final int LIMIT_FORBROADCAST = 20;
	private int START_INDEX_FORBROADCAST = 0;
	private boolean isLoadMoreForBroadcast;

	/**
	 * Handle of the last near-by GPS request: cancelled before the next one is sent and in
	 * onDestroy, and reset to 0 when its answer arrives.
	 */
	private int handle;
	private SimpleDateFormat mDateFormat;
	/**
	 * Temporary file for the camera shot or picked picture, also stored in CacheManager so
	 * onCreate can restore it if the fragment is rebuilt while the camera runs. sCameraFilename is
	 * its name and the name sent with the upload.
	 */
	private File fCurrentFile;
	private String sCameraFilename;

	private RefreshableView mRefrshView2;
	/**
	 * Set when a pull or programmatic refresh starts; settingStop ends the animation only while it
	 * is set, and onRefresh(View) ignores new pulls during it.
	 */
	private boolean isRefreshing = false;

	private RefreshableView mRefreshViewForBroadcast;
	private ListView mListViewForBroadcast;

	private AdapterBroadcastMessages adapterForBroadcast;
	private static final int OPTION_NEARBY = 0;
	private static final int OPTION_BROADCAST = 1;
	private static final int OPTION_WEEKLY = 2;
	public static final int ACTION_GET_GIFT = 0;

	private View mMyProfileLayout;
	private Button btnFileter;
	/**
	 * Current tab as an OPTION_ value; the filter button opens the filter dialog on 0 and the send
	 * page on 1, and broadcast toasts appear only while it is 1.
	 */
	private int selected = 0;
	private Button mTryAgainBtn;
	private int pageid = new Random().nextInt(1000);// 用来防止重复加载数据
	private XListView mListView;
	private View linearlayout1;
	private View footerView;
	private Button mBtnUpload;
	private ProgressBar mBar;
	private boolean isLookAround = false;

	/**
	 * Blocks a second load-more until settingStop clears it through stopLoadMore.
	 */
	private boolean isLoadingMore = false;
	private ListViewAddOn mListViewAddOn = new ListViewAddOn();
	private TextView footerText;
	/**
	 * Sex filter: 0 or 1 as chosen in the filter dialog, 2 for no filter. The region search sends
	 * 2 as -1, and the merge on LooperThread drops rows by sex only when mSex is not 2.
	 */
	private byte mSex = 2;
	private int pageidForBroadcast = new Random().nextInt(1000);// 用来防止重复加载数据
	private View footerViewForBroadcast;
	private ProgressBar mBarForBroadcast;
	TextView mTitleTxt;
	private boolean isSelectHead;// 是否顯示有頭像
	private PLBSEngine engine;
	/**
	 * Background thread with its own Looper, started once in onCreateView and quit in onDestroy;
	 * the country lookup and the batch merge run on it.
	 */
	private LooperThread looperThread;
	private View mNoteLayoutForBroadcast;
	private View mNoteParentLayout;
	private ImageView mExitImgForBroadcast;
	/**
	 * Height of the star strip, a quarter of the screen width, e.g. 200 px on an 800 px wide
	 * screen; it is also handed to the menu's above view while the star tab shows.
	 */
	private int nearbyStarPagerH;
	private View mNoteUploadPhoto;
	private View mNoteEnterPhone;
	private ImageView mExitUploadPhoto;
	private ImageView mExitEnterPhone;
	private Button mOkBtnForBroadcast;
	private View mTitleRightView;
	/**
	 * Number of slots built in the strip, and the exact size a flag 90 top-star list must have to
	 * replace them.
	 */
	private static final int NEARBY_STAR_GRID_ITEM_COUNT = 9;
	private static final int NEARBY_STAR_GRID_COLUMN = 3;
	private ImageView mFirstNearbyLayoutExit;
	/**
	 * Set false when location reports -2 (GPS off) or a near-by search finds nobody. While false,
	 * lookAround searches by region instead of coordinates.
	 */
	boolean isOpneGps = true;

	/**
	 * The star lists exist from construction because initViews fills and binds them; the date
	 * format labels the pull-refresh time.
	 */
	public LookAroundFragment() {
		mNearbyStarListData = new ArrayList<AfProfileInfo>();
		mNearbyStarGridData = new ArrayList<AfProfileInfo>();
		mDateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
	}
	
	/**
	 * Each resume rebuilds the visible rows from the profile and friend caches, so name or avatar
	 * changes made on other pages show, and rechecks which reward prompt to show.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LookAroundFragment");
		refreshLookAround();
		refreshNearby();
		dispatchNoteLayout();
	}

	/**
	 * The user's own entry, matched by afId, is refreshed from the own profile. Every other row
	 * is refreshed from the friend cache when that person is found there.
	 */
	private void refreshLookAround() {
		if (mAdapter == null) {
			return;
		}
		List<AfNearByGpsInfo> list = mAdapter.getNearPeopleList();
		if (list == null) {
			return;
		}
		if (list == null || list.size() == 0) {
			return;
		}
		int length = list.size();
		for (int i = 0; i < length; i++) {
			AfNearByGpsInfo gpsInfo = list.get(i);
			// The own profile is fetched for each row; if it is missing, every row goes to the
			// friend-cache branch.
			AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
			if (myInfo != null && gpsInfo.afid != null && gpsInfo.afid.equals(myInfo.afId)) {

				if (myInfo != null) {
					gpsInfo.name = myInfo.name;
					gpsInfo.sex = myInfo.sex;
					gpsInfo.age = myInfo.age;
					gpsInfo.head_img_path = myInfo.head_img_path;
					gpsInfo.signature = myInfo.signature;
				}
			} else {
				AfFriendInfo friend = CacheManager.getInstance().searchAllFriendInfo(gpsInfo.afid);
				if (friend != null) {
					gpsInfo.name = friend.name;
					gpsInfo.sex = friend.sex;
					gpsInfo.age = friend.age;
					gpsInfo.head_img_path = friend.head_img_path;
					gpsInfo.signature = friend.signature;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies head_img_path from the friend cache into star entries that are friends. Top stars
	 * also reload the strip ImageView at the same index, so the grid data and the strip children
	 * must stay in the same order.
	 */
	private void refreshNearby() {

		int topSize = mNearbyStarGridData.size();
		int listSize = mNearbyStarListData.size();
		for (int i = 0; i < topSize; i++) {
			AfProfileInfo afProfile = mNearbyStarGridData.get(i);
			AfFriendInfo friend = CacheManager.getInstance().searchAllFriendInfo(afProfile.afId);
			if (friend != null) {
				afProfile.head_img_path = friend.head_img_path;
				ImageView headImage = (ImageView) mTopStarItems.getChildAt(i);

				AvatarImageInfo imageInfo = new AvatarImageInfo(afProfile.getAfidFromHead(), afProfile.getSerialFromHead(), afProfile.name, "160x160", afProfile.getServerUrl(),
						afProfile.sex, false);

				ImageLoader.getInstance().displayImage(headImage, imageInfo);
			}
		}
		mNearbyStarGridAdapter.notifyDataSetChanged();

		for (int i = 0; i < listSize; i++) {
			AfProfileInfo afProfile = mNearbyStarListData.get(i);
			AfFriendInfo friend = CacheManager.getInstance().searchAllFriendInfo(afProfile.afId);
			if (friend != null) {
				afProfile.head_img_path = friend.head_img_path;
			}
		}
		mNearbyStarListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LookAroundFragment");
		stopPlayTopStar();
	}
	

	/**
	 * Every 4 s scrolls the strip by four slot widths (slot width plus the 5 dp gap), e.g. (193 +
	 * 5) × 4 = 792 px; once scrollX passes the pager width it scrolls back to the start. The
	 * runnable reposts itself, so it keeps going until stopPlayTopStar clears mTimer.
	 */
	private void startPlayTopStar() {

		mTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				final int scrollWidth = mTopStarItems.getChildAt(0).getWidth() + AppUtils.dpToPx(
						getActivity(), 5);
				mGridPager.customSmoothScrollBy(scrollWidth * 4, 0);
				int scrollX = mGridPager.getScrollX();
				PalmchatLogUtils.println("-wsddf scroll x:" + scrollX);
				int width = mGridPager.getWidth();
				PalmchatLogUtils.println("-wsddf mGridPager width:" + width);
				if (scrollX > width) {
					mGridPager.customSmoothScrollTo(0, 0);
				}
				mTimer.postDelayed(this, 4000);
			}
		}, 4000);
	}

	/**
	 * Main-thread handler used only for the strip's auto-scroll, so clearing all its callbacks
	 * touches nothing else.
	 */
	Handler mTimer = new Handler();

	/**
	 * Called from onPause and whenever the strip is touched or dragged.
	 */
	private void stopPlayTopStar() {
		
		mTimer.removeCallbacksAndMessages(null);
	}

	/**
	 * Restores the pending capture file saved by createLocalFile, so a camera or gallery result
	 * still finds the file and its name after the fragment is recreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fCurrentFile = CacheManager.getInstance().getCurFile();
		if (fCurrentFile != null) {
			sCameraFilename = fCurrentFile.getName();
		}
	}

	/**
	 * initViews must run before initData, because initData writes into the views it binds and
	 * starts location, whose callback uses them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.activity_look_around_one);
		// The thread is started only once; its looperHandler is assigned inside run, so it can
		// still be null right after start, and callers test for that.
		if (looperThread == null) {
			looperThread = new LooperThread();
			looperThread.setName(TAG);
			looperThread.start();
		}
		mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
		initViews();
		initData();

		return mMainView;
	}

	/**
	 * Last filter or more-options dialog shown from the title bar.
	 */
	TopDialog dialog = null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PalmchatLogUtils.println("---ccc lookaround onActivityCreated");
	}

	/**
	 * Loads the own profile, builds the engine, shows cached near-by rows at once, then starts
	 * location; the location callback drives the real requests.
	 */
	private void initData() {
		mProfileInfo = CacheManager.getInstance().getMyProfile();
		PalmchatLogUtils.e("------initData--------", "initData");
		initEngine();
		loadCacheData();
		engine.startLocation();

		// Registering mHandler under TAG lets other code post to it, such as SELECT_CRITERIA from
		// the filter dialog; onDestroy removes the entry.
		PalmchatController.getInstance().getHandlerMap().put(TAG, mHandler);

		// 当前用户头像等信息的处理
		String name = mProfileInfo.alias == null ? mProfileInfo.name : mProfileInfo.alias;
		// With no alias or name, the afId without its letter a is shown, e.g. "a10023" becomes
		// "10023".
		if (StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(mProfileInfo.afId)) {
			name = mProfileInfo.afId.replace("a", "");
		}

		AvatarImageInfo imageInfo = new AvatarImageInfo(mProfileInfo.getAfidFromHead(), mProfileInfo.getSerialFromHead(), name, "160x160", mProfileInfo.getServerUrl(), mProfileInfo.sex);
		ImageLoader.getInstance().displayImage(mMyPhoto2, imageInfo);
		mMyName.setText(mProfileInfo.name);
		mMyAge.setText(String.valueOf(mProfileInfo.age));
		// Sex 0 gets the male badge and icon; any other value gets the female ones.
		mMyAge.setBackgroundResource(mProfileInfo.sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
		mMyAge.setCompoundDrawablesWithIntrinsicBounds((mProfileInfo.sex == 0 ? R.drawable.icon_sexage_boy : R.drawable.icon_sexage_girl), 0, 0, 0);

		// A null signature shows the default status text; emoji codes are rendered at 13 dp.
		String s = mProfileInfo.signature == null ? getFragString(R.string.default_status) : mProfileInfo.signature;
		CharSequence realSign = EmojiParser.getInstance(getActivity()).parse(s, ImageUtil.dip2px(getActivity(), 13.0F));
		mMySign.setText(realSign);
		// The charm score shows "..." until a flag 90 answer sets the real value.
		mMyScore.setText("...");
		ImageLoader.getInstance().displayImage(mMyPhoto1, imageInfo);

		dispatchNoteLayout();

		// Starts the list's refresh animation so settingStop has something to stop when the first
		// answer arrives.
		showRefresh();
	}

	/**
	 * Cached rows appear before any network answer, and gpsList keeps them as the list to fall
	 * back on if later enrichment fails.
	 */
	private void loadCacheData() {
		gpsList = CacheManager.getInstance().getLookAroundFriendList();
		setAdapter(gpsList);
	}

	/**
	 * Handler on the thread that built the fragment, taking messages from LooperThread, the upload
	 * path and the filter dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AF_ACTION_HEAD:
				if (fragmentActivity != null) {
					fragmentActivity.dismissProgressDialog();
				}

				// The temporary capture file is no longer needed once the upload answer is
				// applied.
				if (fCurrentFile != null) {
					fCurrentFile.delete();
				}
				AfRespAvatarInfo result = (AfRespAvatarInfo) msg.obj;
				// The avatar path is afid, serial and host joined by commas, skipping null parts;
				// e.g. afid a1, serial 7, host h gives "a1,7,h", and a null host gives "a1,7".
				StringBuffer head_image_path = new StringBuffer();
				if (null != result.afid) {
					head_image_path.append(result.afid);
				}
				if (null != result.serial) {
					head_image_path.append(",");
					head_image_path.append(result.serial);
				}
				if (null != result.host) {
					head_image_path.append(",");
					head_image_path.append(result.host);
				}

				// 设置自己的头像
				if (mProfileInfo != null) {
					mProfileInfo.head_img_path = head_image_path.toString();
					String name = mProfileInfo.alias == null ? mProfileInfo.name : mProfileInfo.alias;
					name = StringUtil.isNullOrEmpty(name) ? mProfileInfo.afId.replace("a", "") : name;
					// The image info is keyed by afId and the serial from the upload answer, and
					// the same info is shown in both own-avatar views.
					AvatarImageInfo imageInfo = new AvatarImageInfo(mProfileInfo.afId, result.serial, name, "160x160", mProfileInfo.getServerUrl(), (byte)0);
					ImageLoader.getInstance().displayImage(mMyPhoto1, imageInfo);
					ImageLoader.getInstance().displayImage(mMyPhoto2, imageInfo);
				}

				// 设置自己的头像
				if (mAdapter.getCount() > 0 && mProfileInfo.afId.equals(mAdapter.getItem(0).afid)) {
					// Row 0 of the near-by list, when its afid is the user's own, gets the new
					// avatar path too.
					mAdapter.getItem(0).head_img_path = head_image_path.toString();
					mAdapter.notifyDataSetChanged();
				}

				PalmchatLogUtils.i(TAG, "head_image_path = " + head_image_path.toString());
				// Saves the updated own profile to the local database, then rechecks the prompts,
				// which drop the upload note once head_img_path is non-empty.
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, mProfileInfo);
				dispatchNoteLayout();
				break;
			case SHOW_DIALOG:
				// Dismissed again by the AF_ACTION_HEAD branch or by the failure branch of
				// AfOnResult.
				fragmentActivity.showProgressDialog(getFragString(R.string.uploading));
				break;
			case UPDATE_AF_NEAR_BY:
				// Sent by LooperThread after the batch merge; obj is gpsList itself, not a copy.
				List<AfNearByGpsInfo> list = (List<AfNearByGpsInfo>) msg.obj;
				if (list == null || list.isEmpty()) {
					showNoPeopleLayout();
				} else {
					loadDataToAdapter(list);
				}
				break;

			case SELECT_CRITERIA:
				// A new filter restarts from the top: load-more is cleared so pageid advances, and
				// location restarts so the whole search chain runs again.
				mListView.setSelection(0);
				PalmchatLogUtils.e(TAG, "----SELECT_CRITERIA----");
				Bundle bundle = msg.getData();
				if (bundle != null) {
					isLookAround = false;
					isLoadMore = false;
					mSex = bundle.getByte("mSex");
					((MainTab) getActivity()).setFilter_sex_text(mSex);
					if (mSex == 1) {
						new ReadyConfigXML().saveReadyInt("filt_fm");
						MobclickAgent.onEvent(context, "filt_fm");
					} else if (mSex == 0) {
						new ReadyConfigXML().saveReadyInt("filt_m");
						MobclickAgent.onEvent(context, "filt_m");
					}

					isSelectHead = bundle.getBoolean("isSelectedHead");
					if (isSelectHead) {
						new ReadyConfigXML().saveReadyInt("filt_pt_on");
						MobclickAgent.onEvent(context, "filt_pt_on");
					}
					mNoPeopleLayout.setVisibility(View.GONE);
					showRefresh();
					startEngine();
				}
				break;
			// Coordinates from the country lookup or from flag 218. Both zero, -1, Double.MIN_VALUE or
			// GPS being off fall back to the region search. Anything else sends a near-by request
			// with these coordinates.
			case LooperThread.GET_MY_COUNTRY_INFO:
				if (engine != null) {
					Bundle bundles = msg.getData();
					if (bundles != null) {
						double lat = bundles.getDouble("lat");
						double lng = bundles.getDouble("lng");
						engine.setLAT(lat);
						engine.setLON(lng);
						PalmchatLogUtils.e(TAG, "----GET_MY_COUNTRY_INFO----lat:" + lat + "----lng:" + lng);
						if ((lat == 0 && lng == 0) || lat == -1 || lng == -1 || lat == Double.MIN_VALUE || lng == Double.MIN_VALUE || !isOpneGps) {
							lookAround();
						} else {
							afHttpNearByGps(engine);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		PalmchatLogUtils.e(TAG, "----onActivityResult----");
		switch (requestCode) {
		case 99:// 设置手机号码页面返回
			dispatchNoteLayout();
			AfProfileInfo myProfileInfo = CacheManager.getInstance().getMyProfile();
			String phone = myProfileInfo.dating.dating_phone;
			// A phone number set on that page claims the phone gift with op flag 0.
			if (!TextUtils.isEmpty(phone)) {
				getGifts((byte) 0, 0);
			}
			break;

		case RESULT_SET_GPS:
			// Returning from location settings tries location again, whether or not GPS was
			// switched on.
			startEngine();
			break;
		case AF_INTENT_ACTION_CAMERA:
			// The camera wrote into fCurrentFile through EXTRA_OUTPUT; the shrunk image goes to
			// the clipping view, which calls uploadHead with the clipped file.
			if (fCurrentFile != null && resultCode == fragmentActivity.RESULT_OK) {
				Bitmap bm = UploadPictureUtils.getInit().smallImage(fCurrentFile);
				UploadPictureUtils.getInit().showClipPhoto(bm, mLookaroundLayout, (getActivity()),
						sCameraFilename, new UploadPictureUtils.IUploadHead() {

							@Override
							public void onUploadHead(String path, String filename) {

								uploadHead(path, filename);
							}

							@Override
							public void onCancelUpload() {
							}
						});
			}
			break;
		case AF_INTENT_ACTION_PICTURE:
			// A picked picture is resolved to a file and shrunk; fCurrentFile is still required
			// because the upload's follow-up steps copy and delete it.
			if (data != null && resultCode == fragmentActivity.RESULT_OK && fCurrentFile != null) {
				Bitmap bm = null;
				if (data.getData() != null) {
					File file = UploadPictureUtils.getInit().getFileFromUri(data.getData(), getActivity());
					bm = UploadPictureUtils.getInit().smallImage(file);
				}
				UploadPictureUtils.getInit().showClipPhoto(bm, mLookaroundLayout, (getActivity()),
						sCameraFilename, new UploadPictureUtils.IUploadHead() {

							@Override
							public void onUploadHead(String path, String filename) {

								uploadHead(path, filename);
							}

							@Override
							public void onCancelUpload() {
							}
						});
			}
			break;
		case AF_INTENT_ACTION_CUT:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Crop results come back as a bitmap in the "data" extra; it is written over
					// fCurrentFile and uploaded under sCameraFilename, and a missing bitmap shows
					// the update-failed toast.
					Bitmap photo = extras.getParcelable("data");
					if (photo != null && fCurrentFile != null) {
						byte[] b = MyProfileFragment.Bitmap2Bytes(photo);
						String snapshotPath = FileUtils.writeBytes(fCurrentFile.getAbsolutePath(), b);
						uploadHead(snapshotPath, sCameraFilename);
					} else {
						ToastManager.getInstance().show(context, R.string.fail_to_update);
					}
				}
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pull-to-refresh for the RefreshableViews, told apart by id: one restarts location, the star
	 * list refetches stars, and broadcasts reload from page 0 with the next pageid.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		isLookAround = false;
		isLoadMore = false;
		isLoadMoreForBroadcast = false;
		if (view.getId() == R.id.refresh_list) {
			startEngine();
		}else if (view.getId() == R.id.refresh_list2) {
			PalmchatLogUtils.println("onRefresh nearby star list");
			refreshNearbyStarData();
		} else if (view.getId() == R.id.refresh_list_for_broadcast) {
			START_INDEX_FORBROADCAST = 0;
			loadDataFromServer(pageidForBroadcast++);
		}
	}

	/**
	 * Tab buttons swap which of the three layouts is visible and update the title and option
	 * backgrounds; the star tab also passes the strip height to the menu's above view and fetches
	 * stars on each visit.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.options_one:
		case R.id.btn_tab_1:
			mLookaroundLayout.setVisibility(View.VISIBLE);
			mNearbyStarLayout.setVisibility(View.GONE);
			mBroadcastLayout.setVisibility(View.GONE);
			mBottom1.setSelected(true);
			mBottom2.setSelected(false);
			mTitleRightView.setVisibility(View.VISIBLE);
			mTitleTxt.setText(R.string.look_nearby);
			if (menu != null && menu.mViewAbove != null) {
				menu.mViewAbove.setNearbyStar(false);
			}
			showSelectedOption(mOptionNearBy);
			break;
		case R.id.options_two:
			mLookaroundLayout.setVisibility(View.GONE);
			mNearbyStarLayout.setVisibility(View.GONE);
			mBroadcastLayout.setVisibility(View.VISIBLE);
			mTitleRightView.setVisibility(View.VISIBLE);
			mTitleTxt.setText(R.string.broadcast_messages);
			showSelectedOption(mOptionBroadcast);
			// Broadcasts load only on the first visit; later visits keep the list until it is
			// pulled.
			if (adapterForBroadcast == null) {
				loadData();
			}
			break;
		case R.id.options_three:
		case R.id.btn_tab_2:
			new ReadyConfigXML().saveReadyInt("entry_nbs");
			MobclickAgent.onEvent(context, "entry_nbs");
			mLookaroundLayout.setVisibility(View.GONE);
			mNearbyStarLayout.setVisibility(View.VISIBLE);
			mBroadcastLayout.setVisibility(View.GONE);
			mBottom1.setSelected(false);
			mBottom2.setSelected(true);
			mTitleRightView.setVisibility(View.GONE);
			mTitleTxt.setText(R.string.nearby_star);
			if (menu != null && menu.mViewAbove != null) {
				menu.mViewAbove.setNearbyStar(true);
				menu.mViewAbove.setNearbyStarHeight(nearbyStarPagerH);
			}
			showSelectedOption(mOptionWeeklyStar);
			refreshNearbyStarData();
			break;
		// The back button opens the side menu and also starts ContactsActivity.
		case R.id.back_button:
			if (menu != null) {
				menu.showMenu();
			}
			Intent glintent = new Intent(context, ContactsActivity.class);
			startActivity(glintent);
			break;
		case R.id.nearby_try_again:
			mNoPeopleLayout.setVisibility(View.GONE);
			startEngine();
			break;
		case R.id.add_btn:
		case R.id.ok_btn:
			toSendBroadcastActivity();
			break;
		case R.id.filter_btn:
		case R.id.lin_filter:
			// On the near-by tab this opens the filter dialog seeded with the current filter; the
			// choice comes back to mHandler as SELECT_CRITERIA.
			if (selected == 0 && getActivity() != null) {
				new ReadyConfigXML().saveReadyInt("entry_filt");
				MobclickAgent.onEvent(context, "entry_filt");
				dialog = new TopDialog(getActivity());
				dialog.createLookAroundFilterDialog(mSex, isSelectHead);
				dialog.show();
			} else if (selected == OPTION_BROADCAST) { // Broadcast Filter button
				toSendBroadcastActivity();
			}
			break;
		case R.id.function_btn:

			if (getActivity() != null) {
				dialog = new TopDialog(getActivity());
				dialog.createLookAroundMoreDialog();
				dialog.setOnItemClick(this);
				dialog.show();
			}
			break;
		case R.id.btn_upload:
			new ReadyConfigXML().saveReadyInt("l_set_lh");
			MobclickAgent.onEvent(context, "l_set_lh");
			alertMenu();
			break;
		case R.id.img_exit:
			mNoteParentLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_go:
			new ReadyConfigXML().saveReadyInt("l_set_lp");
			MobclickAgent.onEvent(context, "l_set_lp");
			Intent inten = new Intent(context, LookAroundSetPhoneActivity.class);
			// Request code 99 brings the result to onActivityResult, which rechecks the prompts
			// and may claim the phone gift.
			startActivityForResult(inten, 99);
			break;

		case R.id.img_exit2:
			mNoteParentLayout.setVisibility(View.GONE);
			break;
		case R.id.first_enter_exit:
			// Clears the first-visit flag so the tip stays hidden next time.
			CacheManager.getInstance().setFirstEnterNearbyStar(false);
			mFirstNearbyLayout.setVisibility(View.GONE);
			break;
		case R.id.myprofile:
			Intent intent2 = new Intent(context, MyProfileActivity.class);
			startActivity(intent2);
			break;
		case R.id.img_exit_for_broadcast:
			mNoteLayoutForBroadcast.setVisibility(View.GONE);
			break;
		case R.id.btn_tab_broadcast: {
			Intent intentbroadcast = new Intent(context, ActivityBroadcastMessages.class);
			startActivity(intentbroadcast);
		}
			break;

		default:
			break;
		}
	}

	/** 跳转到发送广播消息的页面 */
	private void toSendBroadcastActivity() {
		Intent intent = new Intent(context, ActivitySendBroadcastMessage.class);
		context.startActivity(intent);
	}

	/**
	 * Marks the chosen option selected and resets the other backgrounds; options one and two also
	 * set selected and swap the filter button's icon, while option three sets selected without
	 * touching the button.
	 */
	private void showSelectedOption(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.options_one:
			mOptionBroadcast.setBackgroundResource(R.drawable.bg_tag_lookaround);
			mOptionWeeklyStar.setBackgroundResource(R.drawable.bg_tag_lookaround);
			selected = OPTION_NEARBY;
			btnFileter.setBackgroundResource(R.drawable.titleico_filter_btn_selector);
			mOptionNearBy.setSelected(true);
			mOptionBroadcast.setSelected(false);
			mOptionWeeklyStar.setSelected(false);
			break;
		case R.id.options_two:

			mOptionNearBy.setBackgroundResource(R.drawable.bg_tag_lookaround);
			mOptionWeeklyStar.setBackgroundResource(R.drawable.bg_tag_lookaround);
			selected = OPTION_BROADCAST;
			btnFileter.setBackgroundResource(R.drawable.add_broadcast_selector);
			mOptionNearBy.setSelected(false);
			mOptionBroadcast.setSelected(true);
			mOptionWeeklyStar.setSelected(false);
			break;
		case R.id.options_three:
			mOptionNearBy.setBackgroundResource(R.drawable.bg_tag_lookaround);
			mOptionBroadcast.setBackgroundResource(R.drawable.bg_tag_lookaround);
			mOptionNearBy.setSelected(false);
			mOptionBroadcast.setSelected(false);
			mOptionWeeklyStar.setSelected(true);
			selected = OPTION_WEEKLY;
			break;
		default:
			break;
		}
	}

	/**
	 * 设置Adapter
	 * 
	 * @param nearPeopleList
	 */

	private void setAdapter(List<AfNearByGpsInfo> nearPeopleList) {
		// Sorts by distance, shows the list and hands rows to LookAroundAdapter, creating it on
		// first use; isLoadMore decides append or replace inside the adapter. With isSelectHead
		// set, rows without head_img_path are removed from the passed list itself, so a caller's
		// list such as gpsList shrinks too.
		if (nearPeopleList != null && nearPeopleList.size() > 0) {
			// 排序
			Collections.sort(nearPeopleList, new SortByDistance());
		}
		// 隐藏空视图
		mNoPeopleLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		if (nearPeopleList != null && !nearPeopleList.isEmpty()) {
			// The last row's range decides whether setNearPeopleList is called and its returned
			// count checked.
			AfNearByGpsInfo info = nearPeopleList.get(nearPeopleList.size() - 1);

			// 关闭load more 动画
			settingStop();

			if (nearPeopleList != null && mAdapter != null) {

				PalmchatLogUtils.e("size", "nearPeopleList+" + nearPeopleList.size() + "|mAdapter=" + mAdapter.getCount());

			}
			if (mAdapter == null) {
				mAdapter = new LookAroundAdapter(fragmentActivity, nearPeopleList, mListViewAddOn);
				mListView.setAdapter(mAdapter);
			}

			PalmchatLogUtils.e("size", "nearPeopleList+" + nearPeopleList.size() + "|mAdapter=" + mAdapter.getCount());

			if (StringUtil.isNullOrEmpty(info.range)) {

				int count = mAdapter.setNearPeopleList(nearPeopleList, isLoadMore);
				if (isAdded() && mFragmentVisible) {
					// A count of 0 toasts no_data only while the fragment is added and visible.
					if (count == 0)
						ToastManager.getInstance().show(getActivity(), R.string.no_data);
				}
			}

			ArrayList<AfNearByGpsInfo> newNearList = new ArrayList<AfNearByGpsInfo>();

			if (isSelectHead) {
				for (int i = 0; i < nearPeopleList.size(); i++) {
					AfNearByGpsInfo gpsInfo = nearPeopleList.get(i);
					if (!StringUtil.isNullOrEmpty(gpsInfo.head_img_path)) {
						newNearList.add(gpsInfo);
					}
				}
				nearPeopleList.clear();
				nearPeopleList.addAll(newNearList);
			}
		}

		// Also reached with null or empty input, so the adapter can exist before any rows.
		if (mAdapter == null) {
			mAdapter = new LookAroundAdapter(fragmentActivity, nearPeopleList, mListViewAddOn);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged(nearPeopleList, isLoadMore);
		}
	}

	/**
	 * 刷新广播消息，从第一页开始加载
	 */
	private void loadData() {
		mRefreshViewForBroadcast.showRefresh();
		isLoadMoreForBroadcast = false;
		START_INDEX_FORBROADCAST = 0;
		loadDataFromServer(pageidForBroadcast++);
	}

	/**
	 * 从服务器加载广播消息：没有经纬度时按地区、城市请求，否则按经纬度请求
	 */
	private void loadDataFromServer(int pageId) {

		// Coordinates are read from preferences, which afHttpNearByGps and the flag 218 answer
		// write.
		double lat = Double.valueOf(SharePreferenceUtils.getInstance(context).getLat());
		double lon = Double.valueOf(SharePreferenceUtils.getInstance(context).getLng());

		if (lat == 0 && lon == 0) {
			CacheManager cm = CacheManager.getInstance();
			AfProfileInfo info = cm.getMyProfile();
			// The offset is page times LIMIT_FORBROADCAST, e.g. page 0 asks from 0 and page 3 from
			// 60.
			mAfCorePalmchat.AfHttpBroadcastHistory(info.region, info.city, START_INDEX_FORBROADCAST * LIMIT_FORBROADCAST, pageId,
                    LIMIT_FORBROADCAST, null, this);
		} else {
			mAfCorePalmchat.AfHttpBroadcastHistory(lat, lon, START_INDEX_FORBROADCAST * LIMIT_FORBROADCAST, pageId,
                    LIMIT_FORBROADCAST, null, this);
		}

	}

	/**
	 * The first answer creates the broadcast adapter; later ones go through notifyDataSetChanged
	 * with isLoadMoreForBroadcast. The load-more footer shows only for a full page of exactly 20
	 * rows, e.g. 20 rows show it and 13 hide it.
	 */
	private void setAdapter(List<AfNearByGpsInfo> broadcastMessageList, int type) {
		if (adapterForBroadcast == null) {
			adapterForBroadcast = new AdapterBroadcastMessages(context, broadcastMessageList);
			mListViewForBroadcast.setAdapter(adapterForBroadcast);
		} else {
			adapterForBroadcast.notifyDataSetChanged(broadcastMessageList, isLoadMoreForBroadcast);
		}

		if (!broadcastMessageList.isEmpty() && broadcastMessageList.size() == LIMIT_FORBROADCAST) {
			footerViewForBroadcast.setVisibility(View.VISIBLE);
			mBarForBroadcast.setVisibility(View.GONE);
		} else {
			footerViewForBroadcast.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mListView = (XListView) findViewById(R.id.look_around_friend_list); // 附近的人的数据的listview
		mListView.setOnItemClickListener(this);
		// Pull-up on the near-by list calls onLoadMore and pull-down calls onRefresh(View).
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		footerView = View.inflate(context, R.layout.activity_broadcast_load_more_nearby, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		linearlayout1 = footerView.findViewById(R.id.linearlayout1);
		mBar = (ProgressBar) footerView.findViewById(R.id.bar);

		btnFileter = (Button) findViewById(R.id.filter_btn);
		btnFileter.setOnClickListener(this);
		findViewById(R.id.function_btn).setVisibility(View.GONE);
		findViewById(R.id.back_button).setOnClickListener(this);
		mTitleTxt = (TextView) findViewById(R.id.title_text);
		mTitleTxt.setText(R.string.look_nearby);

		mMyProfileLayout = findViewById(R.id.myprofile);
		mMyProfileLayout.setOnClickListener(this);
		mNoPeopleLayout = (LinearLayout) findViewById(R.id.no_people_layout);// 没有摇到人时
		mTryAgainBtn = (Button) findViewById(R.id.nearby_try_again);
		mTryAgainBtn.setOnClickListener(this);
		mTitleRightView = findViewById(R.id.title_right);
		mLookaroundLayout = findViewById(R.id.lookaround_layout); // 附近人布局的父视图
		mNearbyStarLayout = findViewById(R.id.nearby_star_layout); // 七星的父视图
		mBroadcastLayout = findViewById(R.id.broadcast_layout);
		mBottom1 = (ImageButton) findViewById(R.id.btn_tab_1); // 附近人的按钮
		mBottom2 = (ImageButton) findViewById(R.id.btn_tab_2); // 七星的按钮
		mOptionNearBy = (LinearLayout) findViewById(R.id.options_one); // 周围的人的选项卡按钮
		mOptionBroadcast = (LinearLayout) findViewById(R.id.options_two);
		mOptionWeeklyStar = (LinearLayout) findViewById(R.id.options_three);
		mBottom1.setOnClickListener(this);
		mBottom2.setOnClickListener(this);
		mOptionNearBy.setOnClickListener(this);
		mOptionBroadcast.setOnClickListener(this);
		mOptionWeeklyStar.setOnClickListener(this);
		mOptionNearBy.setBackgroundResource(R.drawable.bg_profile_tap_p);
		mBottom1.setSelected(true);

		findViewById(R.id.btn_tab_broadcast).setOnClickListener(this);
		mNearbyStarListView = (ListView) findViewById(R.id.listview_nearby_star);
		mNearbyStarListView.setOnItemClickListener(this);

		mRefrshView2 = (RefreshableView) findViewById(R.id.refresh_list2);
		mRefrshView2.setRefreshListener(this);
		final View headerView = View.inflate(context, R.layout.gridpagerheader, null);

		mNearbyStarListView.addHeaderView(headerView);
		// The strip height is a quarter of the screen width; the header and the scroll view inside
		// it both use it.
		nearbyStarPagerH = AppUtils.getWidth(getActivity()) / 4;
		// The header spans the list width.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, nearbyStarPagerH));

		mGridPager = (SlowHorizontalScrollView) headerView.findViewById(R.id.horizontal_scroll);
		mGridPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getWidth(getActivity()) / 4));

		// Any touch or drag stops the auto-scroll; returning false leaves normal scrolling to the
		// view.
		mGridPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					stopPlayTopStar();
					break;

				default:
					break;
				}
				return false;
			}
		});

		mTopStarItems = (LinearLayout) headerView.findViewById(R.id.pager_star);
		// Builds the nine strip slots: each is (screen width − 25 dp) / 4 wide with a 5 dp right
		// gap except the last, e.g. (800 − 25) / 4 = 193 px at one pixel per dp, so about four
		// slots fit across.
		for (int i = 0; i < NEARBY_STAR_GRID_ITEM_COUNT; i++) {
			ImageView img = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((AppUtils
					.getWidth(getActivity()) - AppUtils.dpToPx(getActivity(), 25)) / 4, LinearLayout.LayoutParams.MATCH_PARENT);
			if (i != NEARBY_STAR_GRID_ITEM_COUNT-1) {
				params.setMargins(0, 0, AppUtils.dpToPx(getActivity(), 5), 0);
			}
			// The tag holds the slot index that picks the profile from mNearbyStarGridData on
			// click, so that list needs an entry for each slot.
			img.setTag(i);
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					AfProfileInfo profile = mNearbyStarGridData.get(index);
					toProfile(profile);
				}
			});
			img.setBackgroundResource(R.drawable.default_avatar);
			mTopStarItems.addView(img, params);
		}

		mMyAge = (TextView) findViewById(R.id.text_age);
		mMySign = (TextView) findViewById(R.id.text_sign);
		mMyRange = (TextView) findViewById(R.id.text_range);
		mMyScore = (TextView) findViewById(R.id.text_score);
		mMyName = (TextView) findViewById(R.id.text_name);

		mNoNormalStarLayout = (TextView) findViewById(R.id.no_normal_star);
		// Centres the no-star text in the list area below the header, e.g. header 200 and list
		// 1000 gives 200 + (1000 − 200) / 2 = 600; the listener stays until a positive margin is
		// computed.
		mNearbyStarListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mNoNormalStarLayout.getLayoutParams();
				int marginTop = headerView.getHeight() + (mNearbyStarListView.getHeight() - headerView.getHeight()) / 2;
				PalmchatLogUtils.println("---qqq marginTop:" + marginTop);
				params.setMargins(0, marginTop, 0, 0);
				mNoNormalStarLayout.setLayoutParams(params);
				if (marginTop > 0) {
					mNearbyStarListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		mNoteParentLayout = findViewById(R.id.note_layout);
		mNoteUploadPhoto = findViewById(R.id.upload_photo_layout);
		mNoteEnterPhone = findViewById(R.id.enter_phone_number_layout);
		mBtnUpload = (Button) findViewById(R.id.btn_upload);
		mBtnGo = (Button) findViewById(R.id.btn_go);

		mTextNoteUploadPhoto = (TextView) findViewById(R.id.text_upload_photo_note);
		mTextNoteEnterPhone = (TextView) findViewById(R.id.text_enter_phone_note);
		// Both prompts replace {$targetName} with EARN_FLOWER_COUNT.
		String uploadPhotoNote = getFragString(R.string.upload_photo_earn_flowers).replace("{$targetName}",
				String.valueOf(EARN_FLOWER_COUNT));

		String enterPhoneNote = getFragString(R.string.enter_phone_earn_flowers).replace("{$targetName}",
				String.valueOf(EARN_FLOWER_COUNT));
		mTextNoteUploadPhoto.setText(uploadPhotoNote);
		mTextNoteEnterPhone.setText(enterPhoneNote);

		mBtnUpload.setOnClickListener(this);
		mBtnGo.setOnClickListener(this);
		mMyPhoto1 = (ImageView) findViewById(R.id.img_myphoto1);
		mMyPhoto2 = (ImageView) findViewById(R.id.img_myphoto);
		initNearbyStarData();

		mFontFace = Typeface.createFromAsset(context.getAssets(), "font/Roboto-BoldItalic.ttf");
		mMyRange.setTypeface(mFontFace);
		mMyScore.setTypeface(mFontFace);

		getActivity().getLayoutInflater();

		ArrayList<View> pagerViews = new ArrayList<View>();

		// The grid adapter gets an empty view list and the shared top-star data; the strip that
		// shows them is the ImageViews built above.
		mNearbyStarGridAdapter = new NearbystarGridAdapter(context, pagerViews, mNearbyStarGridData);
		mExitUploadPhoto = (ImageView) findViewById(R.id.img_exit);
		mExitEnterPhone = (ImageView) findViewById(R.id.img_exit2);
		mExitUploadPhoto.setOnClickListener(this);
		mExitEnterPhone.setOnClickListener(this);
		mNearbyStarListAdapter = new NearbyStarListAdapter(context, mNearbyStarListData, mFontFace);
		mNearbyStarListView.setAdapter(mNearbyStarListAdapter);

		mFirstNearbyLayout = findViewById(R.id.first_enter_layout);
		mFirstNearbyLayoutExit = (ImageView) findViewById(R.id.first_enter_exit);
		mFirstNearbyLayoutExit.setOnClickListener(this);
		// The first-visit tip shows only while CacheManager's flag is set.
		boolean isFirst = CacheManager.getInstance().isFirstEnterNearbyStar();
		if (isFirst) {
			mFirstNearbyLayout.setVisibility(View.VISIBLE);
		}
		vTextViewGetGiftMessage = (TextView) findViewById(R.id.textview_message);
		// Asks the server for the automatic gift with op flag 2 each time the views are built.
		getGiftInAuto();

		initBroadcastView();

		mOkBtnForBroadcast = (Button) findViewById(R.id.ok_btn);
		mOkBtnForBroadcast.setOnClickListener(this);
		mOptionNearBy.setSelected(true);

	}

	// 广播消息列表相关控件的初始化
	private void initBroadcastView() {
		mRefreshViewForBroadcast = (RefreshableView) findViewById(R.id.refresh_list_for_broadcast);
		mRefreshViewForBroadcast.setRefreshListener(this);
		mListViewForBroadcast = (ListView) findViewById(R.id.listview_for_broadcast);
		mListViewForBroadcast.setOnItemClickListener(this);

		footerViewForBroadcast = View.inflate(getActivity(), R.layout.activity_broadcast_load_more, null);

		mBarForBroadcast = (ProgressBar) footerViewForBroadcast.findViewById(R.id.bar);
		mListViewForBroadcast.addFooterView(footerViewForBroadcast);
		footerViewForBroadcast.setVisibility(View.GONE);
		// Tapping the footer loads the next page. loadData and pull refresh pass the current
		// pageidForBroadcast and then advance it, so load-more sends the advanced value.
		footerViewForBroadcast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBarForBroadcast.setVisibility(View.VISIBLE);
				isLoadMoreForBroadcast = true;
				START_INDEX_FORBROADCAST = START_INDEX_FORBROADCAST + 1;
				loadDataFromServer(pageidForBroadcast);
			}
		});

		mNoteLayoutForBroadcast = findViewById(R.id.note_layout_for_broadcast);
		// The broadcast tip shows once: the first run saves the BroadcastMessage flag, and later
		// runs keep the tip hidden.
		ReadyConfigXML config = new ReadyConfigXML();
		boolean isShow = config.getBoolean("BroadcastMessage");
		if (isShow) {
			mNoteLayoutForBroadcast.setVisibility(View.GONE);
		} else {
			config.saveBoolean("BroadcastMessage", true);
			mNoteLayoutForBroadcast.setVisibility(View.VISIBLE);
		}
		mExitImgForBroadcast = (ImageView) findViewById(R.id.img_exit_for_broadcast);
		mExitImgForBroadcast.setOnClickListener(this);
	}

	/**
	 * Fills the star data from the cache before any request. Cached top stars load their avatars
	 * into the matching slots; without them, nine empty AfProfileInfo objects are added so each
	 * slot index has an entry.
	 */
	private void initNearbyStarData() {
		List<AfProfileInfo> topStarsData = CacheManager.getInstance().getTopStars();
		List<AfProfileInfo> normalStarsData = CacheManager.getInstance().getNormalStars();
		if (topStarsData != null) {
			mNearbyStarGridData.addAll(topStarsData);
			for (int i = 0; i < topStarsData.size(); i++) {
				AfProfileInfo profile = topStarsData.get(i);
				ImageView headImage = (ImageView) mTopStarItems.getChildAt(i);
				

				AvatarImageInfo imageInfo = new AvatarImageInfo(profile.getAfidFromHead(), profile.getSerialFromHead(), 
						profile.name, "160x160", profile.getServerUrl(), profile.sex, false);
				ImageLoader.getInstance().displayImage(headImage, imageInfo);
			}
		} else {
			for (int i = 0; i < NEARBY_STAR_GRID_ITEM_COUNT; i++) {
				mNearbyStarGridData.add(new AfProfileInfo());
			}
		}

		if (normalStarsData != null) {
			mNearbyStarListData.addAll(normalStarsData);
		}

	}

	/**
	 * Opens the own profile page when the afId is the user's, otherwise ProfileActivity with the
	 * profile; entries with a null afId do nothing.
	 */
	private void toProfile(AfProfileInfo profile) {
		if (profile.afId != null) {
			AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
			if (profile.afId.equals(myInfo.afId)) {
				Bundle bundle = new Bundle();
				bundle.putString(JsonConstant.KEY_AFID, profile.afId);
				Intent intent = new Intent(context, MyProfileActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, profile);
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, profile.afId);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Location results drive the near-by search: 0 sends the GPS request, -2 clears isOpneGps and
	 * asks to enable GPS, and any other value reads cell data, then uses the country lookup when
	 * any cell value is -1 and lookAround otherwise.
	 */
	private void initEngine() {
		engine = new PLBSEngine(fragmentActivity, new PLBSCallback() {
			@Override
			public void onLocationNotification(int result) {
				// Each notification first resets isOpneGps, so an earlier -2 does not stick once
				// location reports again.
				isOpneGps = true;
				PalmchatLogUtils.e(TAG, "--LookAroundFragment--startEngine----result" + result);

				if (result == 0) {
					PalmchatLogUtils.e(TAG, "--LookAroundFragment--startEngine----result" + engine.getLAT());
					PalmchatLogUtils.e(TAG, "--LookAroundFragment--startEngine----result" + engine.getLON());
					afHttpNearByGps(engine);
				} else if (result == -2) {// 定位失败，需要打开GPS
					isOpneGps = false;
					PalmchatLogUtils.e(TAG, "--LookAroundFragment--showSetGpsDialog----" + result);

					showSetGpsDialog();
				} else {
					engine.readCell();
					int mcc = engine.getMCC();
					int mnc = engine.getMNC();
					int lac = engine.getLAC();
					int cellid = engine.getCELLID();

					PalmchatLogUtils.e(TAG, "--LookAroundFragment--startEngine----result=" + result + "mcc=" + mcc + "mnc=" + mnc + "lac="
							+ lac);
					if (cellid == -1 || mcc == -1 || mnc == -1 || lac == -1) {
						getMyCountryInfo();
					} else {
						lookAround();
					}
				}

			}
		});
	}

	/**
	 * Hands the country lookup to LooperThread; if its handler is not ready yet, the lookup is
	 * skipped.
	 */
	private void getMyCountryInfo() {
		Handler handler = looperThread.looperHandler;
		if (handler != null) {
			handler.sendEmptyMessage(LooperThread.GET_MY_COUNTRY_INFO);
		}
	}

	/**
	 * Each call reruns the whole chain from a new location result.
	 */
	private void startEngine() {
		PalmchatLogUtils.e(TAG, "--LookAroundFragment--startEngine----");
		engine.startLocation();
	}

	AppDialog appDialog;

	/**
	 * Built once and reused: the right button opens location settings with RESULT_SET_GPS, and the
	 * left button or back key falls back to the country lookup.
	 */
	private void showSetGpsDialog() {
		if (getActivity() == null) {
			return;
		}

		if (appDialog == null) {

			appDialog = new AppDialog(getActivity());
			String title = getFragString(R.string.new_set_gps);
			appDialog.createConfirmDialog(getActivity(), title, new AppDialog.OnConfirmButtonDialogListener() {

				@Override
				public void onRightButtonClick() {
					Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(gpsIntent, RESULT_SET_GPS);
				}

				@Override
				public void onLeftButtonClick() {
					getMyCountryInfo();
				}
			});
			appDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						getMyCountryInfo();
					}
					return false;
				}
			});
		}

		// isShowing keeps the same dialog from being shown again while location keeps reporting
		// -2.
		if (!appDialog.isShowing()) {
			appDialog.show();
		}

	}

	/**
	 * Cancels the previous near-by request, then sends one with the engine's coordinates and cell
	 * data, the filters and the paging. The coordinates are saved to preferences, where lookAround
	 * and loadDataFromServer read them.
	 */
	private void afHttpNearByGps(PLBSEngine engine) {
		mAfCorePalmchat.AfHttpCancel(handle);

		AfNearByGpsParam param = new AfNearByGpsParam();
		param.req_type = 39;
		param.limit = LIMIT;
		param.self_sex = mProfileInfo.sex;
		param.start = START_INDEX;
		param.search_sex = mSex;
		param.mnc = engine.getMNC();
		param.mcc = engine.getMCC();
		param.cid = engine.getCELLID();
		param.lac = engine.getLAC();
		param.lng = engine.getLON();
		param.lat = engine.getLAT();
		SharePreferenceUtils.getInstance(context)
				.setLatitudeAndLongitude(engine.getLAT(), engine.getLON());
		param.range_id = System.currentTimeMillis();
		// A fresh search advances pageid by one, e.g. 417 to 418; a load-more then reuses 418.
		if (!isLoadMore) {
			pageid += 1;
		}
		param.pageid = pageid;
		// The head filter is sent as 1 or 0 here, while the region search takes the boolean.
		param.head_image_path = (isSelectHead ? 1 : 0);

		handle = mAfCorePalmchat.AfHttpNearByGps(param, 0, this);

	}

	/**
	 * Without stored coordinates, or with GPS marked off, searches by the profile's country, city
	 * and region through AfHttpLookAround; otherwise repeats the GPS request with the stored
	 * coordinates instead of the engine's.
	 */
	private void lookAround() {
		double lat = Double.valueOf(SharePreferenceUtils.getInstance(context).getLat());
		double lon = Double.valueOf(SharePreferenceUtils.getInstance(context).getLng());
		PalmchatLogUtils.e(TAG, "lat=" + lat + "|lon=" + lon);
		if ((lat == 0 && lon == 0) || !isOpneGps) {
			AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
			if (myInfo != null) {
				isLookAround = true;
				AfSearchUserParam param = new AfSearchUserParam();
				param.limit = LIMIT;
				param.start = START_INDEX;
				PalmchatLogUtils.e(TAG, "----mSex:" + mSex);
				// mSex 2 means no filter and is sent as -1 here; the GPS requests send 2 as it is.
				if (mSex == 2) {
					param.sex = -1;
				} else {
					param.sex = mSex;
				}
				param.country = myInfo.country;
				param.city = myInfo.city;
				param.region = myInfo.region;
				if (!isLoadMore) {
					pageid += 1;
				}
				param.pageid = pageid;
				param.head_image_path = isSelectHead;
				mAfCorePalmchat.AfHttpLookAround(param, null, this);
			}
		} else {
			AfNearByGpsParam param = new AfNearByGpsParam();
			param.req_type = 39;
			param.limit = LIMIT;
			param.self_sex = mProfileInfo.sex;
			param.start = START_INDEX;
			param.search_sex = mSex;
			param.mnc = engine.getMNC();
			param.mcc = engine.getMCC();
			param.cid = engine.getCELLID();
			param.lac = engine.getLAC();
			param.lng = lon;
			param.lat = lat;
			param.range_id = System.currentTimeMillis();
			if (!isLoadMore) {
				pageid += 1;
			}
			param.pageid = pageid;
			param.head_image_path = (isSelectHead ? 1 : 0);

			// Only the GPS branch updates handle; the region search is not tracked for cancelling.
			handle = mAfCorePalmchat.AfHttpNearByGps(param, 0, this);
		}

	}

	private void loadDataToAdapter(List<AfNearByGpsInfo> noGpsList) {

		setAdapter(noGpsList);// 直接显示数据而不是异步操作
	}

	/**
	 * Shows the no-star text only when the normal star list is empty.
	 */
	private void checkNormalStar() {
		if (mNearbyStarListData.size() == 0) {
			mNoNormalStarLayout.setVisibility(View.VISIBLE);
		} else {
			mNoNormalStarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests sent with this listener answer here, told apart by flag; code 0 is success, and any
	 * other code goes to the failure branch below.
	 */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.e(TAG, "--LookAroundFragment--AfOnResult:Success--flag:" + flag + "----code:" + code);

		// Only the tracked near-by request clears handle; other answers leave it as is.
		if (handle == httpHandle) {
			handle = 0;
		}

		if (code == 0) {// success
			PalmchatLogUtils.e(TAG, "--LookAroundFragment--AfOnResult:Success--flag:" + flag);
			switch (flag) {
			case 39:
			case 40: {
				AfNearByGpsInfo[] noGpsAry = (AfNearByGpsInfo[]) result;
				// An empty GPS answer marks GPS as off, so lookAround switches to the region
				// search.
				if (null == noGpsAry || 0 == noGpsAry.length) {
					isOpneGps = false;
					lookAround();// 没摇到，继续摇摇，这里不用再去拉取好友信息了
					return;
				}
				getBatchInfo(noGpsAry);
			}
				break;
			case 71: {
				AfFriendInfo[] batchInfoAry = (AfFriendInfo[]) result;
				// No batch info: show the unenriched rows if there are any, else the no-people
				// layout.
				if (batchInfoAry == null || batchInfoAry.length == 0) {
					if (gpsList != null) {
						loadDataToAdapter(gpsList);
					} else {
						showNoPeopleLayout();
					}
					return;
				}

				// The merge runs on LooperThread; if its handler is not ready, the rows are shown
				// unmerged.
				Handler handler = looperThread.looperHandler;
				if (handler != null) {
					handler.obtainMessage(LooperThread.UPDATE_NEAR_BY_INFO, batchInfoAry).sendToTarget();
				} else {
					loadDataToAdapter(gpsList);
				}
			}
				break;
			case 36: {
				// AfFriendInfo rows become near-by rows, and isAddFriend marks people already in
				// the friend cache.
				AfFriendInfo[] infoAry = (AfFriendInfo[]) result;
				if (infoAry == null || infoAry.length == 0) {
					showNoPeopleLayout();
					return;
				}

				int length = infoAry.length;
				ArrayList<AfNearByGpsInfo> lookAroundList = new ArrayList<AfNearByGpsInfo>();
				for (int i = 0; i < length; i++) {
					AfNearByGpsInfo nearByInfo = new AfNearByGpsInfo();
					AfFriendInfo mFriendInfo = CacheManager.getInstance().findAfFriendInfoByAfId(infoAry[i].afId);
					if (mFriendInfo != null) {
						nearByInfo.isAddFriend = true;
					}
					nearByInfo.afid = infoAry[i].afId;
					nearByInfo.name = infoAry[i].name;
					nearByInfo.sex = infoAry[i].sex;
					nearByInfo.age = infoAry[i].age;
					nearByInfo.head_img_path = infoAry[i].head_img_path;
					nearByInfo.signature = infoAry[i].signature;
					lookAroundList.add(nearByInfo);
				}

				loadDataToAdapter(lookAroundList);

				// After display, the adapter's list is copied into the look-around cache, so the
				// cache holds what the adapter kept after filtering.
				List<AfNearByGpsInfo> list = mAdapter.getNearPeopleList();
				ArrayList<AfNearByGpsInfo> cacheList = new ArrayList<AfNearByGpsInfo>();
				for (int i = 0; i < list.size(); i++) {
					cacheList.add(list.get(i));
				}
				CacheManager.getInstance().setLookAroundFriendList(cacheList);
			}
				break;

			case 90:
				PalmchatLogUtils.println("-- www : REQ_GET_STAR success");
				mRefrshView2.finishRefresh();
				// A flag 90 answer also sets the own charm score.
				if (null != result && result instanceof AfStarInfo) {
					AfStarInfo afStar = (AfStarInfo) result;
					int myCharmLevel = afStar.charm_level;
					mMyScore.setText(String.valueOf(myCharmLevel));
					if (afStar.top_star != null) {
						int topStarSize = afStar.top_star.size();
						PalmchatLogUtils.println("-- www : top_star size:" + topStarSize);
						// The strip is replaced only by exactly nine top stars; e.g. an answer
						// with 8 leaves the old strip and cache in place.
						if (topStarSize == NEARBY_STAR_GRID_ITEM_COUNT) {
							mNearbyStarGridData.clear();
							mNearbyStarGridData.addAll(afStar.top_star);
							mNearbyStarGridAdapter.notifyDataSetChanged();
							CacheManager.getInstance().setTopStars(afStar.top_star);
							for (int i = 0; i < topStarSize; i++) {
								AfProfileInfo profile = afStar.top_star.get(i);
								ImageView headImage = (ImageView) mTopStarItems.getChildAt(i);
								

								AvatarImageInfo imageInfo = new AvatarImageInfo(profile.getAfidFromHead(), profile.getSerialFromHead(), 
										profile.name, "160x160", profile.getServerUrl(), profile.sex, false);
								ImageLoader.getInstance().displayImage(headImage, imageInfo);
							}
						}
					}

					// Normal stars replace the list and the cache; a null list empties the list
					// but leaves the cache.
					if (afStar.normal_star != null) {
						int normalStarSize = afStar.normal_star.size();
						PalmchatLogUtils.println("-- www : normal_star size:" + normalStarSize);
						mNearbyStarListData.clear();
						mNearbyStarListData.addAll(afStar.normal_star);
						mNearbyStarListAdapter.notifyDataSetChanged();
						CacheManager.getInstance().setNormalStars(afStar.normal_star);
					} else {
						mNearbyStarListData.clear();
						mNearbyStarListAdapter.notifyDataSetChanged();
					}

					checkNormalStar();
				}
				break;

			case 86:
			case 87:
				mRefreshViewForBroadcast.finishRefresh();
				if (result != null) {
					AfNearByGpsInfo[] nearInfo = (AfNearByGpsInfo[]) result;
					// Arrays.asList gives a fixed-size list backed by the array, handed to the
					// adapter as is.
					List<AfNearByGpsInfo> broadcastMessageList = Arrays.asList(nearInfo);
					setAdapter(broadcastMessageList, 0);
				} else {
					// A null answer toasts no_data and hides the footer only while the broadcast
					// tab is selected.
					if (isAdded() && selected == 1) {
						if (mFragmentVisible)
							ToastManager.getInstance().show(getActivity(), R.string.no_data);
						footerViewForBroadcast.setVisibility(View.GONE);
					}
				}
				break;

			case 153: {
				new ReadyConfigXML().saveReadyInt("lset_lh_succ");
				MobclickAgent.onEvent(context, "lset_lh_succ");
				PalmchatLogUtils.println("---cccaaa avatar upload success!!!" + user_data + "->result = " + result);
				// copy stores the image under the new serial, posts AF_ACTION_HEAD and deletes the
				// capture file; then the tab header is updated and the avatar gift is requested
				// with op flag 1.
				copy(AF_ACTION_HEAD, result);

				MainTab mainTab = (MainTab) getActivity();
				if (mainTab != null) {
					mainTab.updateHead();
				}
				getGifts((byte) 1, 1);
			}
				break;
			case 218: {
				// The coordinates are stored, then go through the same GET_MY_COUNTRY_INFO branch
				// of mHandler as the LooperThread lookup; a null result restarts location.
				if (result != null) {
					double[] latLng = (double[]) result;
					Message msg = new Message();
					msg.what = LooperThread.GET_MY_COUNTRY_INFO;
					Bundle bundle = new Bundle();
					bundle.putDouble("lat", latLng[0]);
					bundle.putDouble("lng", latLng[1]);
					msg.setData(bundle);
					SharePreferenceUtils.getInstance(context).setLatitudeAndLongitude(
							latLng[0], latLng[1]);
					mHandler.sendMessage(msg);
				} else {
					engine.startLocation();
				}
			}
				break;
			case 97: {
				fragmentActivity.dismissProgressDialog();
				AfDatingInfo afDatingInfo = (AfDatingInfo) result;
				if (afDatingInfo != null) {
					AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
					// The answer sets the own profile's gift_flower, and the message shows
					// dating_phone_flower in place of {$targetGetGiftNum} for three seconds.
					afProfileInfo.dating.gift_flower = afDatingInfo.gift_flower;
					if (isAdded()) {
						String message = getString(R.string.auto_get_flowers);
						message = CommonUtils.replace("{$targetGetGiftNum}",
								"" + afDatingInfo.dating_phone_flower, message);
						vTextViewGetGiftMessage.setVisibility(View.VISIBLE);
						vTextViewGetGiftMessage.setText(message);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								vTextViewGetGiftMessage.setVisibility(View.GONE);
							}
						}, 3 * 1000);
					}

				}
			}
				break;

			case 98: {
				PalmchatLogUtils.println("AfOnResult  userdata  " + user_data);
				AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
				AfDatingInfo afDatingInfo = (AfDatingInfo) result;
				if (afDatingInfo != null) {
					// Adds dating_phone_flower to the cached gift count rather than replacing it.
					afProfileInfo.dating.gift_flower += afDatingInfo.dating_phone_flower;
				}
			}
				break;
			default:
				break;
			}
		} else {
			// Any failure stops the list animations, the progress dialog and the broadcast refresh
			// before the flag-specific handling.
			settingStop();
			fragmentActivity.dismissProgressDialog();
			mRefreshViewForBroadcast.finishRefresh();
			if (flag == 153 && isAdded() && context != null && !context.isFinishing()) {
				PalmchatLogUtils.println("---cccaaa upload failed");
				Consts.getInstance().showToast(context, code, flag, http_code);
			} else if (flag == 90) {
				PalmchatLogUtils.println("-- www : REQ_GET_STAR failed code=" + code);
				mRefrshView2.finishRefresh();
				checkNormalStar();
				if (isAdded() && context != null && !context.isFinishing()) {
					Consts.getInstance().showToast(context, code, flag, http_code);
				}
			} else {
				PalmchatLogUtils.e(TAG, "--LookAroundFragment--AfOnResult:No Success");
				// Code 4096 gives the network toast and the no-people layout for any flag other
				// than 153 and 90, which are handled above.
				if (code == 4096) {

					switch (flag) {
					default:
						if (isAdded() && context != null && !context.isFinishing()) {
							Toast.makeText(context, getFragString(R.string.network_unavailable), Toast.LENGTH_SHORT)
									.show();
						}
						showNoPeopleLayout();
						break;
					}
				} else {
					switch (flag) {
					case 36:
						showNoPeopleLayout();
						break;
					case 42:
						showNoPeopleLayout();
						break;
					// A failed batch info request still shows the unenriched gpsList when there is
					// one.
					case 71:
						if (gpsList != null) {
							loadDataToAdapter(gpsList);
						} else {
							showNoPeopleLayout();
						}
						break;
					case 86:
					case 87:
						if (isAdded() && selected == 1 && mFragmentVisible) {
							ToastManager.getInstance().show(getActivity(), R.string.failure);
						}
						break;
					case 97:
						// Only code -106 logs the gift error event.
						if (code == -106) {
							new ReadyConfigXML().saveReadyInt("get_gift_err");
							MobclickAgent.onEvent(context, "get_gift_err");
						}
						break;
					case 206:
						if (isAdded() && context != null && !context.isFinishing()) {
							Toast.makeText(context, getFragString(R.string.network_unavailable), Toast.LENGTH_SHORT)
									.show();
						}
						showNoPeopleLayout();
						break;

					default:
						break;
					}
				}

			}
		}

	}

	/**
	 * 从服务器拉取用户信息
	 * 
	 * @param noGpsAry
	 */
	private void getBatchInfo(AfNearByGpsInfo[] noGpsAry) {

		// gpsList gets a mutable copy of the answer and is cached at once, so the later merge and
		// removals act on this list.
		gpsList = new ArrayList<AfNearByGpsInfo>(Arrays.asList(noGpsAry));
		int length = noGpsAry.length;
		List<String> afidList = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			AfNearByGpsInfo nearByInfo = noGpsAry[i];
			afidList.add(nearByInfo.afid);
		}

		CacheManager.getInstance().setLookAroundFriendList(gpsList);
		// afidList has one entry per row, and getBatchInfo is only called with a non-empty array,
		// so the else branch covers nothing the flag 39/40 check lets through.
		if (!afidList.isEmpty()) {
			mAfCorePalmchat.AfHttpGetInfo(afidList.toArray(new String[afidList.size()]), 71, null, 0, this);
		} else {
			loadDataToAdapter(gpsList);
		}
	}

	/**
	 * Stops the refresh and load-more animations before showing the empty layout.
	 */
	private void showNoPeopleLayout() {
		settingStop();
		mNoPeopleLayout.setVisibility(View.VISIBLE);
	}

	/*
	 * 当前Fragment消失时，移除该效果
	 */
	@Override
	public void onDestroy() {
		PalmchatController.getInstance().getHandlerMap().remove(TAG);
		// Quitting the looper ends LooperThread and drops merges or lookups still queued on it.
		if (looperThread != null && looperThread.looper != null) {
			looperThread.looper.quit();
		}

		if (mAfCorePalmchat != null) {
			// Cancels only the tracked near-by request.
			mAfCorePalmchat.AfHttpCancel(handle);
		}
		if (menu != null && menu.mViewAbove != null) {
			menu.mViewAbove.setNearbyStar(false);
		}
		super.onDestroy();
	}

	/*
	 * 根据父视图的 id 来确定是由哪个ListView触发点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.look_around_friend_list) {
			PalmchatLogUtils.println("onItemClick: id :look_around_friend_list");
			if (mAdapter == null) {
				return;
			}

			// position minus one indexes the near-by adapter, so row positions here run one ahead
			// of the data.
			AfNearByGpsInfo info = mAdapter.getItem(position - 1);
			AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
			if (info.afid.equals(myInfo.afId)) {
				new ReadyConfigXML().saveReadyInt("entry_mmpf");
				MobclickAgent.onEvent(context, "entry_mmpf");
				Bundle bundle = new Bundle();
				bundle.putString(JsonConstant.KEY_AFID, info.afid);
				Intent intent = new Intent(context, MyProfileActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				new ReadyConfigXML().saveReadyInt("look_t_pf");
				MobclickAgent.onEvent(context, "look_t_pf");
				Intent intent = new Intent(context, ProfileActivity.class);
				// Other people open ProfileActivity with the row converted to a profile, for
				// result REQUEST_NEAR_BY.
				intent.putExtra(JsonConstant.KEY_PROFILE, AfNearByGpsInfo.NearByGpsInfoToProfile(info));
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, info.afid);
				startActivityForResult(intent, REQUEST_NEAR_BY);
			}

		} else if (parent.getId() == R.id.listview_nearby_star) {// world star list
			PalmchatLogUtils.println("onItemClick: id :listview_nearby_star");
			// The star list carries the strip as a header, so the header count is taken off the
			// position.
			AfProfileInfo profile = mNearbyStarListAdapter.getItem(position - mNearbyStarListView.getHeaderViewsCount());
			AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
			if (myInfo.afId.equals(profile.afId)) {
				new ReadyConfigXML().saveReadyInt("entry_mmpf");
				MobclickAgent.onEvent(context, "entry_mmpf");
				Bundle bundle = new Bundle();
				bundle.putString(JsonConstant.KEY_AFID, profile.afId);
				Intent intent = new Intent(context, MyProfileActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				new ReadyConfigXML().saveReadyInt("star_t_pf");
				MobclickAgent.onEvent(context, "star_t_pf");
				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, profile);
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, profile.afId);
				startActivity(intent);
			}
		} else if (parent.getId() == R.id.listview_for_broadcast) {// 本地广播数据的listview的 item
			if (adapterForBroadcast != null) {
			}
		}

	}

	/**
	 * Shows the refresh spinner and hides the no-star text until the answer decides.
	 */
	private void refreshNearbyStarData() {
		mRefrshView2.showRefresh();
		mNoNormalStarLayout.setVisibility(View.GONE);
		// The answer comes under flag 90.
		mAfCorePalmchat.AfHttpGetStar(null, this);
	}

	/**
	 * Chooses which reward prompt shows: with no avatar, the upload note shows whether or not a
	 * phone is set and the cp_num event is logged; with an avatar but no phone, all prompt views
	 * are hidden; with both, the parent is hidden.
	 */
	private void dispatchNoteLayout() {
		boolean isNull = shouldUploadPhoto();
		boolean isPhone = shouldEnterPhoneNumber();
		if (!isNull && !isPhone) {
			mNoteParentLayout.setVisibility(View.GONE);
		} else {
			mNoteParentLayout.setVisibility(View.VISIBLE);
			if (shouldUploadPhoto() && shouldEnterPhoneNumber()) {
				new ReadyConfigXML().saveReadyInt("cp_num");
				MobclickAgent.onEvent(context, "cp_num");
				mNoteUploadPhoto.setVisibility(View.VISIBLE);
				mNoteEnterPhone.setVisibility(View.GONE);
			}
			if (shouldUploadPhoto() && !shouldEnterPhoneNumber()) {
				new ReadyConfigXML().saveReadyInt("cp_num");
				MobclickAgent.onEvent(context, "cp_num");
				mNoteUploadPhoto.setVisibility(View.VISIBLE);
				mNoteEnterPhone.setVisibility(View.GONE);
			}

			if (!shouldUploadPhoto() && shouldEnterPhoneNumber()) {
				mNoteParentLayout.setVisibility(View.GONE);
				mNoteUploadPhoto.setVisibility(View.GONE);
				mNoteEnterPhone.setVisibility(View.GONE);
			}
		}

	}

	/*
	 * 返回值用来决定是否显示上传头像的文本提示
	 */
	private boolean shouldUploadPhoto() {
		return TextUtils.isEmpty(mProfileInfo.head_img_path);
	}

	/**
	 * Reads the phone from CacheManager's profile rather than mProfileInfo, so a number set on the
	 * phone page counts as soon as it is cached there.
	 */
	private boolean shouldEnterPhoneNumber() {
		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		return TextUtils.isEmpty(profile.dating.dating_phone);
	}

	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress, Object user_data) {

	}

	/**
	 * Offers camera, gallery or cancel; the choice comes back in onItemClick(DialogItem).
	 */
	private void alertMenu() {
		DialogItem[] items = { new DialogItem(R.string.camera, R.layout.custom_dialog_normal), new DialogItem(R.string.gallary, R.layout.custom_dialog_normal),
				new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel) };
		ListDialog dialog = new ListDialog(context, Arrays.asList(items));
		dialog.setItemClick(this);
		dialog.show();
	}

	@Override
	public void onItemClick(DialogItem item) {
		switch (item.getTextId()) {
			case R.string.camera:
				
				startCamearPicCut();
				
				break;
			case R.string.gallary:
				
				startImageCaptrue();
				
				break;

			default:
				break;
		}
	

	}

	/**
	 * createLocalFile must run before the intent is filled, so EXTRA_OUTPUT points the camera at
	 * the new fCurrentFile.
	 */
	private void startCamearPicCut() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		createLocalFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCurrentFile));
		startActivityForResult(intent, AF_INTENT_ACTION_CAMERA);
	}

	/**
	 * The capture file is prepared for the gallery too, because the picture result and the upload
	 * follow-up need fCurrentFile and sCameraFilename.
	 */
	private void startImageCaptrue() {
		createLocalFile();
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, AF_INTENT_ACTION_PICTURE);
	}

	/*
	 * 创建一个用于存放源图片的文件；同时sCameraFilename为最终生成的目标文件名
	 */
	private void createLocalFile() {
		sCameraFilename = ClippingPicture.getCurrentFilename();
		PalmchatLogUtils.e("camera->", sCameraFilename);
		// The name is also saved to preferences and the file to CacheManager, so both survive the
		// fragment being rebuilt.
		SharePreferenceService.getInstance(context).savaFilename(sCameraFilename);
		fCurrentFile = new File(RequestConstant.CAMERA_CACHE, sCameraFilename);// 调用相机后保存的照片引用
		CacheManager.getInstance().setCurFile(fCurrentFile);
	}

	/**
	 * Asks the system crop activity for a square crop of size by size, returned as data under
	 * AF_INTENT_ACTION_CUT; online pictures are refused with a toast.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		boolean is_internet_pic = CommonUtils.isInternetPicture(uri);
		if (is_internet_pic) {// 过滤掉在线照片
			ToastManager.getInstance().show(getActivity(), R.string.picture_no_found);
		} else {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, AF_INTENT_ACTION_CUT);
		}
	}

	/*
	 * 上传头像
	 */
	private void uploadHead(String snapshotPath, String picture_name) {
		PalmchatLogUtils.println("---cccaaa uploadHead");
		mHandler.sendEmptyMessage(SHOW_DIALOG);
		// The fragment is both result and progress listener; success and failure reach AfOnResult
		// under flag 153.
		mAfCorePalmchat.AfHttpHeadUpload(snapshotPath, picture_name, "JPEG", null, this, this);
	}

	/*
	 * 上传成功后，文件的复制
	 * 
	 * @param type
	 * @param result
	 */
	private void copy(int type, Object result) {
		// The destination is the 160x160 avatar cache with the name afId + "160x160" + serial,
		// e.g. afId a1 and serial 7 give "a1160x1607".
		String desPath = RequestConstant.AVATAR_CACHE + "160x160";
		String srcPath = fCurrentFile.getAbsolutePath();
		AfRespAvatarInfo info = (AfRespAvatarInfo) result;
		String fileName = mProfileInfo.afId + "160x160" + info.serial;
		File outFile = new File(desPath, fileName);
		FileUtils.copyToImg(srcPath, outFile.getAbsolutePath());

		// The copy has to finish before the delete below; the AF_ACTION_HEAD branch then only
		// tries to delete a file already gone.
		mHandler.obtainMessage(type, result).sendToTarget();
		if (fCurrentFile != null) {
			fCurrentFile.delete();
		}

	}

	/**
	 * 获得一些返利
	 */
	void getGifts(byte op_flag, int userdata) {
		// op_flag 0 is used after the phone page and 1 after an avatar upload.
		mAfCorePalmchat.AfHttpGiveGifts(op_flag, userdata, this);
	}

	/**
	 * Item from the more-options dialog; ACTION_GET_GIFT shows a wait dialog that a flag 97 answer
	 * or any failure dismisses.
	 */
	@Override
	public void onItemClick(int item) {
		if (item == ACTION_GET_GIFT) {
			fragmentActivity.showProgressDialog(R.string.please_wait);
			getGiftInAuto();
		}
	}

	private void getGiftInAuto() {
		new ReadyConfigXML().saveReadyInt("get_gift");
		MobclickAgent.onEvent(context, "get_gift");
		mAfCorePalmchat.AfHttpGiveGifts((byte) 2, null, this);
	}

	@Override
	public void onLeftButtonClick() {

	}

	@Override
	public void onRightButtonClick() {

	}

	private void toMyProfileActivity(final String afId) {

		Bundle bundle = new Bundle();
		bundle.putString(JsonConstant.KEY_AFID, afId);
		Intent intent = new Intent(getActivity(), MyProfileActivity.class);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * Worker with its own Looper: GET_MY_COUNTRY_INFO fetches coordinates over HTTP and
	 * UPDATE_NEAR_BY_INFO merges batch info into gpsList; both post their result to mHandler.
	 */
	class LooperThread extends Thread {
		Looper looper;
		Handler looperHandler;
		private static final int GET_MY_COUNTRY_INFO = 7001;
		private static final int UPDATE_NEAR_BY_INFO = 7002;

		@Override
		public void run() {
			Looper.prepare();
			looper = Looper.myLooper();

			// looperHandler is only set here, after the thread has started, so other code must
			// check it for null.
			looperHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case GET_MY_COUNTRY_INFO:
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(RequestType.MY_COUNTRY_INFO_URL());
						try {
							HttpResponse response = client.execute(get);
							HttpEntity httpEntity = response.getEntity();
							String loc_msg = EntityUtils.toString(httpEntity, HTTP.UTF_8).trim();
							PalmchatLogUtils.e(TAG, "----mycountry:" + loc_msg);
							JSONObject obj = new JSONObject(loc_msg);
							// -1 stays when a field is missing; the GET_MY_COUNTRY_INFO branch of
							// mHandler takes -1 as no position and uses the region search.
							double lat = -1;
							double lng = -1;
							if (!obj.isNull("latitude") && !"".equals(obj.isNull("latitude"))) {
								lat = obj.getDouble("latitude");

							}

							if (!obj.isNull("longitude") && !"".equals(obj.isNull("longitude"))) {
								lng = obj.getDouble("longitude");

							}

							Message msg2 = new Message();
							msg2.what = GET_MY_COUNTRY_INFO;
							Bundle bundle = new Bundle();
							bundle.putDouble("lat", lat);
							bundle.putDouble("lng", lng);
							msg2.setData(bundle);
							mHandler.sendMessage(msg2);
						} catch (Exception e) {
							e.printStackTrace();
							lookAround();
						} finally {
							// The client is shut down whether or not the request succeeded.
							client.getConnectionManager().shutdown();
						}

						break;
					case UPDATE_NEAR_BY_INFO:
						AfFriendInfo[] batchInfoAry = (AfFriendInfo[]) msg.obj;

						// Each batch entry updates the gpsList row with the same afid, then stops
						// searching for that entry.
						if (batchInfoAry != null && batchInfoAry.length != 0 && gpsList != null && gpsList.size() != 0) {
							int bLength = batchInfoAry.length;
							for (int i = 0; i < bLength; i++) {
								AfFriendInfo batchInfo = batchInfoAry[i];
								for (int j = 0; j < gpsList.size(); j++) {
									AfNearByGpsInfo nearByInfo = gpsList.get(j);

									if (batchInfo != null && nearByInfo != null && batchInfo.afId != null && batchInfo.afId.equals(nearByInfo.afid)) {
										if (CacheManager.getInstance().findAfFriendInfoByAfId(nearByInfo.afid) != null) {
											nearByInfo.isAddFriend = true;
										}
										nearByInfo.name = batchInfo.name;
										nearByInfo.sex = batchInfo.sex;
										nearByInfo.age = batchInfo.age;
										nearByInfo.head_img_path = batchInfo.head_img_path;
										nearByInfo.signature = batchInfo.signature;

										// With a sex filter, rows of the other sex are removed;
										// with the head filter, rows whose head_img_path is empty
										// or has no comma are removed.
										if (mSex != 2 && mSex != nearByInfo.sex) {
											gpsList.remove(j);
										} else if (isSelectHead) {
											if (StringUtil.isNullOrEmpty(nearByInfo.head_img_path) || !nearByInfo.head_img_path.contains(",")) {
												gpsList.remove(j);
											}
										}

										break;
									}
								}
							}
							CacheManager.getInstance().setLookAroundFriendList(gpsList);
						}

						// The list is posted even when nothing was merged, so mHandler decides
						// between rows and the no-people layout.
						Message friendMsg = new Message();
						friendMsg.what = UPDATE_AF_NEAR_BY;
						friendMsg.obj = gpsList;
						mHandler.sendMessage(friendMsg);
						break;

					default:
						break;
					}
				}
			};

			Looper.loop();
		}

	}

	/**
	 * Ends the pull animation and stamps the refresh time in the HH:mm:ss dd/MM/yy pattern.
	 */
	private void stopRefresh() {
		isRefreshing = false;
		mListView.stopRefresh();
		mListView.setRefreshTime(mDateFormat.format(new Date(System.currentTimeMillis())));

	}

	private void stopLoadMore() {

		isLoadingMore = false;
		mListView.stopLoadMore();

	}

	/**
	 * Pull on the near-by list; ignored while a refresh runs, otherwise a fresh search restarts
	 * from location.
	 */
	@Override
	public void onRefresh(View view) {
		if (!isRefreshing) {
			isLookAround = false;
			isLoadMore = false;
			isLoadMoreForBroadcast = false;
			isRefreshing = true;
			startEngine();
		}

	}

	/**
	 * Appends a page through lookAround, which reuses pageid because isLoadMore is set;
	 * isLoadingMore blocks repeats until settingStop.
	 */
	@Override
	public void onLoadMore(View view) {
		if (!isLoadingMore) {
			new ReadyConfigXML().saveReadyInt("look_more");
			MobclickAgent.onEvent(context, "look_more");
			isLoadMore = true;
			lookAround();
			isLoadingMore = true;
		}

	}

	/**
	 * Stops whichever of refresh and load-more is running; setAdapter, showNoPeopleLayout and the
	 * failure branch of AfOnResult call it.
	 */
	public void settingStop() {
		PalmchatLogUtils.e(TAG, "--LookAroundFragment--isRefreshing = " + isRefreshing + "----isLoadingMore=" + isLoadingMore);
		if (isRefreshing) {
			stopRefresh();
		}
		if (isLoadingMore) {

			stopLoadMore();
		}

	}

	/**
	 * Starts the near-by refresh by 60 dp and sets isRefreshing so settingStop will end it;
	 * skipped while detached.
	 */
	public void showRefresh() {
		if (getActivity() != null) {
			isRefreshing = true;
			int px = AppUtils.dpToPx(getActivity(), 60);

			mListView.performRefresh(px);
		}

	}

}
