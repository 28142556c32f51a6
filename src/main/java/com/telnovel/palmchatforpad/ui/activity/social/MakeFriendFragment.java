/*
 * Finds people to befriend, either near the user's position or by profile criteria, and shows them
 * in a pull-to-refresh list. Location comes from PLBSEngine. A first fix stores lat and lng and
 * opens a nearby refresh; a failed fix falls back to a cell-ID request on a worker thread or to a
 * country lookup over HTTP that reports to the main handler. RefreshAction turns a pull into a
 * nearby or a "more" request. AfOnResult then asks for details of the returned afids and merges
 * them into the near-by list before binding MakeLookAroundAdapter. Profile-search replies pass
 * through LooperThread, which marks people already in the friend cache and posts the list back for
 * MakeFriendAdapter, while request handles are kept so onDestroy can cancel them.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.MyActivityManager;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.constant.RequestType;
import com.telnovel.palmchatforpad.listener.ReqCodeListener;
import com.telnovel.palmchatforpad.location.PLBSCallback;
import com.telnovel.palmchatforpad.location.PLBSEngine;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.ui.activity.main.MainLeftFragment;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.people.SortInterestsFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.ui.customview.PullListView;
import com.telnovel.palmchatforpad.util.DialogUtils;
import com.telnovel.palmchatforpad.util.HandlerManager;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.ImageOnScrollListener;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfMutualFreindInfo;
import com.core.AfNearByGpsInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfNearByGpsParam;
import com.core.param.AfSearchUserParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 交友页面
 */

@SuppressLint("ValidFragment")
public class MakeFriendFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ListDialog.OnItemClick, View.OnClickListener,AfHttpResultListener, ReqCodeListener{
	/**
	 * Actions for RefreshAction: NERABY makes onRefresh call lookNearby and MORE makes it call
	 * lookMore. The main handler also reads MORE as "friend request sent".
	 */
	public static final int MORE = 2;
	public static final int NERABY = 1;
	public static final int LOOKAROUND = 3;

	/** 加好友、加附近的好友等标记 **/
	public static final int ADD_Friend = 27;
	/**
	 * Message codes for the main handler: for ADD_Friend it reads msg.obj as an AfFriendInfo, and
	 * for this value as an AfNearByGpsInfo.
	 */
	public static final int ADD_NEAR_BY_Friend = 28;
	private static final String TAG = MakeFriendFragment.class
			.getCanonicalName();
	private Button btnTryAgain;
	private PullListView listView;
	private boolean isLookAroundAdapter = false;
	private ListDialog customDialog;
	private Button btn_op;
	private View listHeader;
	private TextView textView;
	private View pro;
	private static Long preTime = 0L;
	private static Long time = 0L;
	private ImageView vImageViewRight;
	PalmchatApp mApp;
	/**
	 * Source of the list now shown, one of the FLAG_IS_* values; onItemClick reads it. It starts
	 * at 0, which equals FLAG_IS_GPS, and onActivityCreated sets it to FLAG_IS_SORTINTERESTS for
	 * interest searches.
	 */
	private int flag;
	/** 纬度 **/
	private double lat = -1;
	/** 经度 **/
	private double lng = -1;
	/** 移动国家码 **/
	private int mcc = -1;
	/** 移动网络码 **/
	private int mnc = -1;
	/** 基站编号 **/
	private int cellid = -1;
	/** 位置区域编码 **/
	private int lac = -1;

	/**
	 * Guards reStartLocation so location is started once; onActivityResult clears it after the
	 * location-settings screen returns, so location can start again.
	 */
	private boolean isLocation;

	/**
	 * Kept between requests: onRefresh passes it into lookNearby and lookMore, which store it
	 * back, and an empty nearby or "more" reply resets it to "a".
	 */
	public String s = "a";
	/**
	 * Set once a search has been triggered from a position, so later location notifications with
	 * flag 0 update the cell values but do not refresh again.
	 */
	boolean stopLocation = false;

	
	/**列表数据来源的标记**/
	private int FLAG_IS_GPS = 0;//从useGPS触发来的
	private int FLAG_IS_NOGPS = 1;//从noGPS触发来的
	private int FLAG_IS_LOOKAROUND = 2;//从lookaround触发来的
	private int FLAG_IS_SORTINTERESTS = 3;//从SortInterests触发来的
	
	
	/**
	 * Inflated without a parent; its child views are looked up later in onActivityCreated through
	 * getView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.activity_look_around,
						null);
		return view;
	}

	private TextView titleText;

	/**
	 * One image add-on shared by every adapter and ImageOnScrollListener this fragment creates, so
	 * scroll-driven image loading follows whichever adapter is bound.
	 */
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	/**
	 * The row last opened in ProfileActivity; onActivityResult copies the refreshed head image
	 * path back into this same object before redrawing the list.
	 */
	AfNearByGpsInfo clickNearByInfo = null;
	AfFriendInfo clickFriendInfo = null;

	/**
	 * Criteria of the last profile search; search() compares new criteria against it to choose the
	 * page id it sends.
	 */
	class SearchParam {
		byte	sex;
		String	age;
		String	city;
		boolean	hasPic;

		SearchParam() {
		}

		SearchParam(byte sex, String age, String city, boolean hasPic) {
			this.sex = sex;
			this.age = age;
			this.city = city;
			this.hasPic = hasPic;
		}
	}

	/**
	 * Background looper thread started in onCreate and quit in onDestroy. Its handler is null
	 * until run() has created it, so a sender must check for null, as the profile-search reply
	 * does.
	 */
	class LooperThread extends Thread {
		private static final int UPDATE_CACHE = 7000;
		Handler 				 handler;
		Looper					 looper;

		public void run() {
			Looper.prepare();
			looper = Looper.myLooper();
			this.handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// UPDATE_CACHE sets isAddFriend on each entry whose afid is already in the
					// friend cache, then posts the list to the fragment's handler so the list view
					// is touched from that handler's thread.
					switch (msg.what) {
					case UPDATE_CACHE:
						Object obj = msg.obj;
						if (obj == null) {
							return;
						}
						if(obj instanceof AfMutualFreindInfo[]){
							AfMutualFreindInfo[] afMutualAry = (AfMutualFreindInfo[]) obj;
							// Arrays.asList wraps the array, so flags set through the list change
							// the same objects that arrived in msg.obj.
							List<AfMutualFreindInfo> list = Arrays.asList(afMutualAry);
							if(list != null){
								for (int i = 0, size = list.size(); i < size; i++) {
									AfMutualFreindInfo mutual = list.get(i);
									AfFriendInfo mFriendInfo = CacheManager.getInstance().findAfFriendInfoByAfId(mutual.afid);
									if(mFriendInfo != null){
										mutual.isAddFriend = true;
									}
								}
								Message friendMsg = new Message();
								friendMsg.what = UPDATE_AF_MUTUAL;
								friendMsg.obj = list;
								MakeFriendFragment.this.handler.sendMessage(friendMsg);
							}
						}else if (obj instanceof AfFriendInfo[]) {
							AfFriendInfo[] afFriendAry = (AfFriendInfo[]) obj;
							List<AfFriendInfo> list = Arrays.asList(afFriendAry);
							if (list != null) {
								for (int i = 0, size = list.size(); i < size; i++) {
									AfFriendInfo friend = list.get(i);
									AfFriendInfo mFriendInfo = CacheManager
											.getInstance()
											.findAfFriendInfoByAfId(friend.afId);
									if (mFriendInfo != null) {
										friend.isAddFriend = true;
									}
								}
								if(list != null){
									// Kept in the cache so onActivityCreated can show this list
									// again at once on the next interest search.
									CacheManager.getInstance().setFriend_list(list);
								}
								Message friendMsg = new Message();
								friendMsg.what = UPDATE_AF_FRIEND;
								friendMsg.obj = list;
								MakeFriendFragment.this.handler.sendMessage(friendMsg);
							}
						}
						break;
					}
				}
			};
			// Blocks here, handling messages, until onDestroy calls looper.quit().
			Looper.loop();
		}
	}

	Bundle bundle = null;
	public AfProfileInfo mProfileInfo = null;
	private String action;

	/**
	 * Set as the list's refresh listener by openLocation; callers choose its action with setAction
	 * before calling openRefresh.
	 */
	public RefreshAction refresh = new RefreshAction();
	private static final int UPDATE_AF_MUTUAL = 8000;
	private static final int UPDATE_AF_FRIEND = 8001;
	private LooperThread looperThread;
	public byte mSex;

	private MakeFriendAdapter mAdapter;
	private MakeLookAroundAdapter mLookAroundAdapter;
	/**
	 * Handles of outstanding HTTP requests: AfOnResult removes a handle when its reply arrives,
	 * and onDestroy cancels those still listed.
	 */
	private List<Integer> requestHandles = new ArrayList<Integer>();
	private AfPalmchat mAfCorePalmchat;
	/**
	 * Set to the merged near-by list after a details reply; the location callback reads only its
	 * size.
	 */
	private List<AfNearByGpsInfo> infos = new ArrayList<AfNearByGpsInfo>();

	private AfFriendInfo dataItem = null;
	private AfNearByGpsInfo nearByItem = null;
	private static final int REQUEST_SEARCH_BY_INFO = 9000;
	private static final int REQUEST_NEAR_BY = 9001;
	/**
	 * Main-thread message hub, also registered with HandlerManager under key 29. Code 0 means the
	 * country lookup wrote lat and lng; ADD_Friend and ADD_NEAR_BY_Friend send friend requests;
	 * MORE reports success; UPDATE_AF_FRIEND binds a profile-search list; other codes end the pull
	 * as a location failure.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				// 获取到经纬度
				if (lat != -1 && lng != -1) {
					stopLocation = true;
					// When both adapters exist, the look-around adapter's count is the one kept.
					int number = 0;

					if (mAdapter != null) {
						number = mAdapter.getCount();
					}
					if (mLookAroundAdapter != null) {
						number = mLookAroundAdapter.getCount();
					}
					if (number <= 0) {
						textView.setText(R.string.searching);
					} else {
						textView.setText(R.string.searching);
					}
					refresh.setAction(NERABY);
					openRefresh();
				}
			} else if (msg.what == ADD_Friend) {
				// The target is saved as a stranger in the local database before the request
				// message is sent. {$targetName} in the message template is replaced with the
				// user's own profile name. The target's afid goes as user_data, so case 32 of
				// AfOnResult follows up with the friend operation for that person.
				dataItem = (AfFriendInfo) msg.obj;
				fragmentActivity.showProgressDialog(R.string.Sending);

				MessagesUtils.addStranger2Db(dataItem);
				
				
				
				mAfCorePalmchat.AfHttpSendMsg(
						dataItem.afId,
						System.currentTimeMillis(),
						getString(R.string.want_to_be_friend).replace(
								"{$targetName}",
								CacheManager.getInstance().getMyProfile().name),
						(byte) 3, dataItem.afId, MakeFriendFragment.this);
			} else if (msg.what == ADD_NEAR_BY_Friend) {
				PalmchatLogUtils.e(TAG, "----add near by friend----");
				// Unlike ADD_Friend, this path does not store the target as a stranger first. Its
				// user_data is still the target afid, so the same follow-up in AfOnResult applies.
				nearByItem = (AfNearByGpsInfo) msg.obj;
				fragmentActivity.showProgressDialog(R.string.Sending);
				mAfCorePalmchat.AfHttpSendMsg(
						nearByItem.afid,
						System.currentTimeMillis(),
						getString(R.string.want_to_be_friend).replace(
								"{$targetName}",
								CacheManager.getInstance().getMyProfile().name),
						(byte) 3, nearByItem.afid, MakeFriendFragment.this);
			}else if (msg.what == MORE) {
				ToastManager.getInstance().show(
						fragmentActivity,
						fragmentActivity.getString(R.string.add_friend_req));
				fragmentActivity.dismissProgressDialog();
			} else if (msg.what == UPDATE_AF_FRIEND) {
				List<AfFriendInfo> friendInfos = (List<AfFriendInfo>) msg.obj;
				setLookAroundLayout(friendInfos);
			} else {

				// getMyCountryInfo posts -1, -2 or -3 on failure; these end the pull animation
				// and, while the activity is alive and the fragment attached, show unable_locate
				// for three seconds.
				listView.onRefreshComplete();
				// 获取地理位置失败提示
				if (context != null && !context.isFinishing() && isAdded()) {
					ToastManager.getInstance().show(context,
							context.getString(R.string.unable_locate), 3000);
				}

			}
		}

	};
	/**
	 * Sent as arg1 and arg2 of the location messages; the handler reads the lat and lng fields
	 * instead.
	 */
	int latitude = -1;
	int longitude = -1;

	/**
	 * Results arrive asynchronously in the PLBSCallback given to the engine below.
	 */
	private void location() {
		if (engine != null) {

			engine.startLocation();

		}

	}

	/**
	 * Built when the fragment is constructed, with the activity that MyActivityManager reports as
	 * current at that moment.
	 */
	private PLBSEngine engine = new PLBSEngine(
			MyActivityManager.getScreenManager()
					.getCurrentBaseFragmentActivity(), new PLBSCallback() {

				@Override
				public void onLocationNotification(int flag) {

					// Flag 0 is a fix. The cell values are always copied, but lat, lng and the
					// refresh are taken only on the first fix, because stopLocation is then set.
					if (flag == 0) {
						mcc = engine.getMCC();
						mnc = engine.getMNC();
						lac = engine.getLAC();
						cellid = engine.getCELLID();
						int number = 0;

						if (mAdapter != null) {
							number = mAdapter.getCount();
						}
						if (mLookAroundAdapter != null) {
							number = mLookAroundAdapter.getCount();
						}

						if (!stopLocation) {

							stopLocation = true;

							lat = engine.getLAT();
							lng = engine.getLON();

							if (infos.size() > 0) {
								if (number <= 0) {
									textView.setText(R.string.searching);
								} else {
									textView.setText(R.string.searching);
								}
							} else {
								textView.setText(R.string.searching);
							}
							refresh.setAction(NERABY);
							openRefresh();
						}
					} else if (flag == -2) {
						listView.onRefreshComplete();
						showLocationDialog();
					} else {// 定位失败
						// Any other flag: read the cell directly. With all four cell values known,
						// CellIDThread asks the server by cell; otherwise the country lookup over
						// HTTP supplies a position.
						engine.readCell();
						cellid = engine.getCELLID();
						mcc = engine.getMCC();
						mnc = engine.getMNC();
						lac = engine.getLAC();
						if (cellid != -1 && mcc != -1 && mnc != -1 && lac != -1) {
							CellIDThread thread = new CellIDThread(cellid, mcc,
									mnc, lac);
							thread.start();
						} else {
							
							
							getMyCountryInfo();

						}
					}
				}
			});

	/**
	 * Only when the activity is alive and the fragment attached. Confirming opens location
	 * settings with request code 1, which onActivityResult handles by calling reStartLocation
	 * again.
	 */
	private void showLocationDialog() {
		if (context != null && !context.isFinishing() && isAdded()) {
			DialogUtils.confirmDialog(context,
					getString(R.string.location_data),
					getString(R.string.set_gps),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

							startActivityForResult(intent, 1); // 此为设置完成后返回到获取界面
						}
					});
		}
	}

	
	
	
	boolean header;
	private boolean hasHeader() {
		return header;
	}

	
	
	
	
	
	private int CHOOSE_ALL = 0;
	private int CHOOSE_FEMALE = 1;
	private int CHOOSE_MALE = 2;
	/** 选择显示数据的类型 **/
	public int isClick = CHOOSE_ALL;

	/**
	 * Reads the action from the arguments and sets up one of two modes: "action_interests" runs a
	 * profile search at once, and "nearby" prepares the near-by list. Location itself starts
	 * later, in onStart through reStartLocation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bundle = getArguments();
		if (bundle != null)
			action = bundle.getString(JsonConstant.KEY_ACTION);
		mProfileInfo = CacheManager.getInstance().getMyProfile();
		View view = getView();

		// Filled with the three gender filters first, then clear_data and cancel, so customDialog
		// holds all five entries in that order.
		items = new ArrayList<DialogItem>();
		baseListItem();

		textPrompt = (TextView) view.findViewById(R.id.listview_prompt);
		listView = (PullListView) view.findViewById(R.id.make_friend_list);
		listView.setOnItemClickListener(this);
		btnTryAgain = (Button) view.findViewById(R.id.nearby_try_again);
		btnTryAgain.setOnClickListener(this);
		view.findViewById(R.id.back_button).setOnClickListener(this);

		btn_op = (Button) view.findViewById(R.id.op);
		btn_op.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.title_text);
		titleText.setOnClickListener(this);

		listHeader = getActivity().getLayoutInflater().inflate(
				R.layout.list_chatting_header, null);
		textView = (TextView) listHeader.findViewById(R.id.loading_text);
		pro = view.findViewById(R.id.make_friend_prompt);
		titleText.setText(R.string.look_nearby);
		items.add(new DialogItem(R.string.clear_data,
				R.layout.custom_dialog_special));
		items.add(new DialogItem(R.string.cancel,
				R.layout.custom_dialog_cancel));

		customDialog = new ListDialog(getActivity(), items);
		customDialog.setItemClick(this);

		if ("action_interests".equals(action) && bundle != null) {
			
			makeFriendMethod();
			PalmchatLogUtils.e("TAG", "----ACTION_INTERESTS----");

			// From the main left menu: search with sex 2 and no age, city or picture filter.
			if (bundle.getString("comePage").equals("MainLeftFragment_PAGE")) {
				// 走接口
				mSex = 2;
				time = System.currentTimeMillis();
				preTime = time;
				search(mSex, null, null, false);
				flag = FLAG_IS_SORTINTERESTS;
			}

			// From the interests page: sex, age range and picture flag come from the arguments,
			// with no city.
			if (bundle.getString("comePage").equals("SortInterests_page")) {
				// 走接口
				byte sex = bundle.getByte("sex");
				String age = bundle.getString("AgeText");
				boolean mIsSelectedPicture = bundle
						.getBoolean("mIsSelectedPicture");
				time = System.currentTimeMillis();
				preTime = time;
				search(sex, age, null, mIsSelectedPicture);
				flag = FLAG_IS_SORTINTERESTS;
			}

			isLookAround = false;
			titleText.setText(getString(R.string.search_by_info));

			// Shows the cached result of the previous profile search while the new one runs;
			// setLookAroundLayout ignores a null or empty list.
			batch_infos = CacheManager.getInstance().getFriend_list();
			setLookAroundLayout(batch_infos);

		}

		// Nearby mode is entered only from the two named pages. The cached near-by list goes into
		// gpsInfos so reStartLocation can bind it before a fresh search returns.
		if ("nearby".equals(action) && bundle != null
				&& ("MainLeftFragment_PAGE".equals(bundle.getString("comePage")) || "MainFragment_PAGE".equals(bundle.getString("comePage")))) {
			
			makeFriendMethod();
			listHeader = getActivity().getLayoutInflater().inflate(
					R.layout.list_chatting_header, null);
			textView = (TextView) listHeader.findViewById(R.id.loading_text);
			pro = view.findViewById(R.id.make_friend_prompt);
			titleText.setText(R.string.look_nearby);
			isLookAround = true;
			gpsInfos = CacheManager.getInstance().getNearByGpsInfo();

		}

		View backButton = view.findViewById(R.id.back_button);
		backButton.setBackgroundResource(R.drawable.t_home);
		// Replaces the listener set earlier to this fragment, so the back button opens the sliding
		// menu.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menu != null) {
					menu.showMenu();
				}
			}
		});

		PalmchatController.getInstance().setMakeFriendFragment(
				MakeFriendFragment.this);
	}

	/**
	 * Both profile request codes redraw the list after copying the head image from the friend
	 * cache into the clicked row. Request code 1 is the return from the location-settings screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult");
		if (requestCode == REQUEST_NEAR_BY) {
			if(clickNearByInfo != null){
				AfFriendInfo info = CacheManager.getInstance().searchAllFriendInfo(clickNearByInfo.afid);
				if(info != null){
					if(clickNearByInfo != null){
						clickNearByInfo.head_img_path = info.head_img_path;
					}
				}
			}
			if(mLookAroundAdapter != null){
				mLookAroundAdapter.notifyDataSetChanged();
			}
		} else if(requestCode == REQUEST_SEARCH_BY_INFO){
			if(clickFriendInfo != null){
				AfFriendInfo info = CacheManager.getInstance().searchAllFriendInfo(clickFriendInfo.afId);
				if(info != null){
					clickFriendInfo.head_img_path = info.head_img_path;
				}
			}
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == 1) {
			isLocation = false;
			reStartLocation();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Acts only in nearby mode and only while isLocation is false. Without a position it binds the
	 * cached list, opens the list for pulling and starts the engine; with a position it refreshes
	 * at once. Example: the first onStart with lat -1 starts the engine, and a later onStart does
	 * nothing until the settings screen resets isLocation.
	 */
	public void reStartLocation() {
		Log.e(TAG, "isLocation->" + isLocation);
		if ("nearby".equals(action)) {
			if (isLocation == false) {
				if (lat == -1 || lng == -1) {
					listView.setAdapter(null);
					if (gpsInfos != null && gpsInfos.size() == 0) {
						openLocation();
					} else {
						openLocation();
					}

					mLookAroundAdapter = new MakeLookAroundAdapter(context,
							gpsInfos, R.layout.social_nearby_items,
							listViewAddOn);
					listView.setOnScrollListener(new ImageOnScrollListener(
							listView, listViewAddOn));
					listView.setAdapter(mLookAroundAdapter);
					location();
					isLocation = true;
				} else {
					PalmchatLogUtils.e(TAG, "----reStartLocation2----");
					refresh.setAction(NERABY);
					openRefresh();
				}
			}
		}
	}

	/**
	 * The looper thread must be running before any profile-search reply arrives, since AfOnResult
	 * hands the results to its handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		looperThread = new LooperThread();
		looperThread.setName(TAG);
		looperThread.start();
		mApp = ((PalmchatApp) getActivity().getApplicationContext());
		mAfCorePalmchat = ((PalmchatApp) getActivity().getApplication()).mAfCorePalmchat;
		HandlerManager.registerHandler(29, handler);

	}

	/**
	 * Installs the refresh listener before openFirst, so later openRefresh calls reach
	 * RefreshAction.
	 */
	private void openLocation() {
		listView.setOnRefreshListener(refresh);
		listView.openFirst();
	}

	/**
	 * 刷新列表
	 */
	public void openRefresh() {
		listView.open();
	}

	/**
	 * 附近的人接口
	 * 
	 * @param g
	 */
	public void lookNearby(String g, byte selfSex, byte searchSex) {
		if (context != null && !context.isFinishing() && isAdded()) {

		}
		if (TextUtils.isEmpty("F")) {

		}
		this.s = g;
		AfNearByGpsParam param = new AfNearByGpsParam();
		param.req_type = 39;
		param.limit = 50;
		param.mcc = mcc;
		param.self_sex = selfSex;
		param.search_sex = searchSex;
		param.mnc = mnc;
		param.lng = lng;
		param.cid = cellid;
		param.lac = lac;
		param.lat = lat;

		int handlerID = mAfCorePalmchat.AfHttpNearByGps(param, 0, this);
		requestHandles.add(Integer.valueOf(handlerID));

	}

	/**
	 * 查找更多接口
	 * 
	 * @param g
	 */
	private void lookMore(String g, byte selfSex, byte searchSex) {
		this.s = g;
		AfNearByGpsParam param = new AfNearByGpsParam();
		param.req_type = 40;
		param.limit = 50;
		param.mcc = mcc;
		param.self_sex = selfSex;
		param.search_sex = 2;
		param.mnc = mnc;
		param.lng = lng;
		param.cid = cellid;
		param.lac = lac;
		param.lat = lat;

		int handlerID = mAfCorePalmchat.AfHttpNearByGps(param, 0, this);
		requestHandles.add(Integer.valueOf(handlerID));

	}

	@Override
	public void onStart() {
		// Runs before super.onStart, so returning to the fragment restarts location only if
		// isLocation was reset.
		reStartLocation();
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(TAG, "onStop");
		// Stops location updates and ends any pull animation, so the spinner does not stay open
		// while hidden.
		engine.stopLocation();
		listView.onRefreshComplete();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels every request still in requestHandles, then quits the looper thread so it can
		// end.
		engine.stopLocation();
		listView.onRefreshComplete();
		HandlerManager.unregisterHandler(29,
				handler);
		for (int i = 0; i < requestHandles.size(); i++) {
			mAfCorePalmchat.AfHttpCancel(requestHandles.get(i));
		}
		looperThread.looper.quit();
		super.onDestroy();
	}

	// 对话框
	private ArrayList<DialogItem> items;
	private TextView textPrompt;

	// 对话框基础功能
	private void baseListItem() {
		items.add(new DialogItem(R.string.view_female_only,
				R.layout.custom_dialog_normal));
		items.add(new DialogItem(R.string.view_male_only,
				R.layout.custom_dialog_special));
		items.add(new DialogItem(R.string.view_all,
				R.layout.custom_dialog_special));
	}
	public boolean isLookAround;

	/**
	 * Both flag groups pick the item by type at the unadjusted position. An AfNearByGpsInfo opens
	 * its profile with REQUEST_NEAR_BY and an AfFriendInfo with REQUEST_SEARCH_BY_INFO, so
	 * onActivityResult knows which row to update.
	 */
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
		if ( hasHeader()) {
			int index = position - 1;
		}

	
			if (position >= 0) {
				
				clickNearByInfo = null;
				clickFriendInfo = null;
				if(flag == FLAG_IS_GPS || flag == FLAG_IS_NOGPS){
					Object obj = parent.getAdapter().getItem(position);
					if(obj instanceof AfNearByGpsInfo){
						 clickNearByInfo = (AfNearByGpsInfo) obj;
					}else if(obj instanceof AfFriendInfo){
						clickFriendInfo = (AfFriendInfo) obj;
					}
					
				}else if(flag == FLAG_IS_LOOKAROUND || flag == FLAG_IS_SORTINTERESTS){
					Object obj = parent.getAdapter().getItem(position);
					if(obj instanceof AfNearByGpsInfo){
						 clickNearByInfo = (AfNearByGpsInfo) obj;
					}else if(obj instanceof AfFriendInfo){
						clickFriendInfo = (AfFriendInfo) obj;
					}
				}
			
				
				if (clickNearByInfo != null) {

				Intent intent = new Intent(context, ProfileActivity.class);

				intent.putExtra(JsonConstant.KEY_PROFILE, AfNearByGpsInfo.NearByGpsInfoToProfile(clickNearByInfo));
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, clickNearByInfo.afid);
				startActivityForResult(intent, REQUEST_NEAR_BY);
				}
				if(clickFriendInfo != null){

				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, AfFriendInfo.friendToProfile(clickFriendInfo));
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, clickFriendInfo.afId);
				intent.putExtra(JsonConstant.KEY_USER_MSISDN, clickFriendInfo.user_msisdn);
				startActivityForResult(intent, REQUEST_SEARCH_BY_INFO);
				}
			}
	}

	/**
	 * "M" maps to sex 0 and any other string to 1; only entries whose sex equals that value are
	 * kept. Example: gender "F" gives 1, so only rows with sex 1 remain.
	 */
	private List<AfNearByGpsInfo> getFriends(List<AfNearByGpsInfo> friends,
			String gender) {
		List<AfNearByGpsInfo> list = new ArrayList<AfNearByGpsInfo>();
		int g = gender.equalsIgnoreCase("M") ? 0 : 1;
		for (AfNearByGpsInfo f : friends) {
			if (g == f.sex) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Prints each entry, then binds the list with the near-by row layout in nearby mode or
	 * make_friends_items otherwise, reusing the existing adapter when there is one.
	 */
	private void reList(List<AfNearByGpsInfo> list){
		for (AfNearByGpsInfo f : list) {
			System.out.println("name-> " + f.name + "-------sex-> " + f.sex);
		}
		if ("nearby".equals(action)) {
			if (mLookAroundAdapter == null) {
				mLookAroundAdapter = new MakeLookAroundAdapter(context, list,
						R.layout.social_nearby_items, listViewAddOn);
				listView.setOnScrollListener(new ImageOnScrollListener(
						listView, listViewAddOn));
				listView.setAdapter(mLookAroundAdapter);

			} else {
				mLookAroundAdapter
						.setLayout(R.layout.social_nearby_items);
				mLookAroundAdapter.reflashData(list);
				mLookAroundAdapter.notifyDataSetChanged();
			}
		} else {
			if (mLookAroundAdapter == null) {
				mLookAroundAdapter = new MakeLookAroundAdapter(context, list,
						R.layout.make_friends_items, listViewAddOn);
				listView.setOnScrollListener(new ImageOnScrollListener(
						listView, listViewAddOn));
				listView.setAdapter(mLookAroundAdapter);

			} else {
				mLookAroundAdapter.setLayout(R.layout.make_friends_items);
				mLookAroundAdapter.reflashData(list);
				mLookAroundAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * The gender filters work on CacheManager's last near-by list, not on what the adapter shows,
	 * so one filter after another always starts from the full list.
	 */
	@Override
	public void onItemClick(DialogItem item) {
			customDialog.dismiss();
		switch (item.getTextId()) {
		case R.string.view_female_only:
			// 查看女性
			List<AfNearByGpsInfo> list = CacheManager.getInstance()
					.getNearByGpsInfo();

			List<AfNearByGpsInfo> GpsInfos = getFriends(list, "f".toUpperCase());

			reList(GpsInfos);

			break;
		case R.string.view_male_only:
			// 查看男性
			System.out.println(infos.size());
			List<AfNearByGpsInfo> list1 = CacheManager.getInstance()
					.getNearByGpsInfo();
			List<AfNearByGpsInfo> GpsInfos1 = getFriends(list1, "m"
					.toUpperCase());
			reList(GpsInfos1);

			break;
		case R.string.view_all:
			// 查看全部
			reList(CacheManager.getInstance()
					.getNearByGpsInfo());
			break;

		case R.string.clear_data:
			// 清空发现
			mAfCorePalmchat.AfHttpGpsClean(0, this);

			break;

		default:
			break;
		}
	}
	/**
	 * The try-again button changes meaning with its label. After an empty nearby reply it reads
	 * try_again and asks for MORE; after an empty "more" reply it reads search_userinfo and runs a
	 * profile search with sex 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			listView.setSelection(0);
			break;
		case R.id.op:
			if (menu != null)
				menu.showSecondaryMenu();
			break;
		case R.id.nearby_try_again:
			if (((Button) v).getText().equals(getString(R.string.try_again))) {
				refresh.setAction(MORE);
				openRefresh();
			} else {
				// 走接口
				mSex = 2;
				time = System.currentTimeMillis();
				preTime = time;
				search(mSex, null, null, false);
			}

			break;

		}
	}

	/**
	 * Puts a SortInterestsFragment with the same action into the secondary menu container. It
	 * commits with state loss allowed, so the swap still goes through after state is saved, then
	 * shows the content.
	 */
	public void makeFriendMethod(){
		if (fragmentActivity != null) {
			FragmentManager fragmentManager = fragmentActivity
					.getSupportFragmentManager();
			if (fragmentManager != null) {

				if ("action_interests".equals(action)) {
					SortInterestsFragment fragmentSortInterestsFragment = new SortInterestsFragment();
					Bundle bundle = new Bundle();
					bundle.putString(JsonConstant.KEY_ACTION, "action_interests");
					fragmentSortInterestsFragment.setArguments(bundle);
					fragmentManager.beginTransaction()
							.replace(R.id.slidingmenu_menu_2,
									fragmentSortInterestsFragment).commitAllowingStateLoss();
					if (menu != null)
						menu.showContent();
				} else if ("nearby".equals(action)) {
					SortInterestsFragment fragmentSortInterestsFragment = new SortInterestsFragment();
					Bundle bundle = new Bundle();
					bundle.putString(JsonConstant.KEY_ACTION, "nearby");
					fragmentSortInterestsFragment.setArguments(bundle);
					fragmentManager.beginTransaction()
							.replace(R.id.slidingmenu_menu_2,
									fragmentSortInterestsFragment).commitAllowingStateLoss();
					if (menu != null)
						menu.showContent();
				}

			}
		}
		
	}
	
	/**
	 * The action must be set before openRefresh. onRefresh shows the list, hides the prompt and
	 * sends the request, taking the user's own sex from mProfileInfo as loaded in
	 * onActivityCreated.
	 */
	public class RefreshAction implements PullListView.OnRefreshListener {

		private int action;

		public void setAction(int action) {
			this.action = action;

		}

		@Override
		public void onRefresh() {
			PalmchatLogUtils.e(TAG, "----action----" + action);
			switch (action) {
			case NERABY:

			
					listView.setVisibility(View.VISIBLE);
					pro.setVisibility(View.GONE);
					lookNearby(s, mProfileInfo.sex, mSex);
				

				break;
			case MORE:

				listView.setVisibility(View.VISIBLE);
				pro.setVisibility(View.GONE);
				lookMore(s, mProfileInfo.sex, mSex);

				break;
			default:
				break;
			}

		}
	}

	/**
	 * 隐藏列表并显示提示
	 */
	@Override
	public void reqCode(int code, int flag ) {
		listView.onRefreshComplete();
		listView.setVisibility(View.GONE);
		pro.setVisibility(View.VISIBLE);

	}
    /**
     * 服务器请求结果回调
     */
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {

    	// Removing the handle first keeps onDestroy from cancelling a request that has already
    	// answered.
    	requestHandles.remove(Integer.valueOf(httpHandle));
    	PalmchatLogUtils.e(TAG, "----flag:"+flag+"--code:"+code);
    	
		if (code == 0) {
			switch (flag) {
			
			
			// 39 and 206, the position and cell-ID nearby replies, are handled alike. An empty
			// reply shows the prompt with a try_again button. A non-empty one is cached, and its
			// afids are sent in one details request whose reply is case 71.
			case 39:
			case 206://nerby
				gps = (AfNearByGpsInfo[]) result;
				
				if(gps==null||gps.length==0){
					s = "a";
				
					listView.setVisibility(View.GONE);
					pro.setVisibility(View.VISIBLE);
					Button tryAgain = (Button) pro
							.findViewById(R.id.nearby_try_again);
					TextView textNearbySearchPrompt = (TextView) pro
							.findViewById(R.id.nearby_search_prompt);
					textNearbySearchPrompt.setText(R.string.nearby_search_prompt);
					tryAgain.setText(R.string.try_again);
					tryAgain.setOnClickListener(MakeFriendFragment.this);
					listView.onRefreshComplete();
					return ;
				
				}
				
				if (gps!=null) {
					

					// 从gps中包含的好友afid来查询好友信息
					gpsInfos = Arrays.asList(gps);
					
					
					   if(gpsInfos!=null){
					CacheManager.getInstance().setNearByGpsInfo(gpsInfos);
					   }
					   
					String[] afid = new String[gpsInfos.size()];
					for (int i = 0; i < gpsInfos.size(); i++) {
						gpsinfo = gpsInfos.get(i);
						afid[i] = gpsinfo.afid;
					}
					
					mAfCorePalmchat.AfHttpGetInfo(afid, 71, null, 0,this);

                    flag=FLAG_IS_GPS;
				}
				break;
			// Reply to lookMore. An empty result shows the prompt with search_userinfo, which
			// onClick turns into a profile search.
			case 40:
				gps = (AfNearByGpsInfo[]) result;
				
				if (gps != null && gps.length > 0) {
					

					// 从gps中包含的好友afid来查询好友信息
					gpsInfos = Arrays.asList(gps);
					
					   if(gpsInfos!=null){
					CacheManager.getInstance().setNearByGpsInfo(gpsInfos);
					   }
					   
					String[] afid = new String[gpsInfos.size()];
					for (int i = 0; i < gpsInfos.size(); i++) {
						gpsinfo = gpsInfos.get(i);
						afid[i] = gpsinfo.afid;
					}
					
					mAfCorePalmchat.AfHttpGetInfo(afid, 71, null, 0,this);

                    flag=FLAG_IS_NOGPS;
				
				}else{
					s = "a";
					listView.setVisibility(View.GONE);
					pro.setVisibility(View.VISIBLE);
					Button lookAround = (Button) pro
							.findViewById(R.id.nearby_try_again);
					TextView lookAroundSearchPrompt = (TextView) pro
							.findViewById(R.id.nearby_search_prompt);
					lookAroundSearchPrompt.setText(R.string.lookaround_search_prompt);
					lookAround.setText(R.string.search_userinfo);
					lookAround.setOnClickListener(MakeFriendFragment.this);
					listView.onRefreshComplete();
				}
				PalmchatLogUtils.e(TAG, "----AfOnResult----gps:"+gps);
				
				
				
				break;
				
				
			// Relies on gpsInfos from the preceding nearby reply. Each detail is matched to a
			// near-by entry by afid, its name, sex, age, image and signature are copied over, and
			// the inner loop stops at the first match. Example: 3 details against 50 entries needs
			// at most 150 comparisons.
			case 71:
				/**详细信息**/
				AfFriendInfo[] batch_info = (AfFriendInfo[])result;
				if(batch_info != null){
					batch_infos = Arrays.asList(batch_info);
					int bSize = batch_infos.size();
					int gSize = gpsInfos.size();
					for(int i=0; i<bSize; i++){
						AfFriendInfo batchInfo = batch_infos.get(i);
						for(int j=0; j<gSize; j++){
							AfNearByGpsInfo nearByInfo = gpsInfos.get(j);
							if(batchInfo != null && nearByInfo != null
									&& batchInfo.afId != null && batchInfo.afId.equals(nearByInfo.afid)){
								nearByInfo.name = batchInfo.name;
								nearByInfo.sex = batchInfo.sex;
								nearByInfo.age = batchInfo.age;
								nearByInfo.head_img_path = batchInfo.head_img_path;
								nearByInfo.signature = batchInfo.signature;
								break;
							}
						}
					}
				}
				infos = gpsInfos;

				if (gps != null && gpsInfos != null) {
					setGPSLayout(gps, gpsInfos);
				}
				
				break;
			// Sent-message result. With the target's afid (user_data) it goes on to the friend
			// operation, whose reply arrives as case 28.
			case 32:
				
				if (code == 0) {
					sendSuccess = true;
					if (user_data instanceof String) {


                        mAfCorePalmchat.AfHttpFriendOpr("all", (String) user_data, (byte) 1, (byte)1, (byte)0, null, user_data, this);

                    } else {
						sendSuccess = false;
						fragmentActivity.dismissProgressDialog();

						ToastManager.getInstance().show(
								fragmentActivity,
								fragmentActivity.getString(R.string.add_friend_req));
					}

				} else {
					fragmentActivity.dismissProgressDialog();
					ToastManager.getInstance().show(
							fragmentActivity,
							fragmentActivity.getString(R.string.req_failed));
					sendSuccess = false;
				}

				break;
			
			case 28:// operaction 0:delete 1:add friend
				
				if (code == 0) {
					String targetAfid = (String) user_data;
					MessagesUtils.addMsg2Chats(mAfCorePalmchat, targetAfid, 0);
					// The main handler treats MORE as "friend request sent": it shows
					// add_friend_req and dismisses the progress dialog.
					handler.sendMessage(handler.obtainMessage(MORE, targetAfid));
				} else {
					fragmentActivity.dismissProgressDialog();
					ToastManager.getInstance().show(
							fragmentActivity,
							fragmentActivity.getString(R.string.req_failed));
				}

				break;
		
			// Result toast shown only while the activity is alive and the fragment attached.
			case 38: {
				if (code == 0) {
					if (context != null && !context.isFinishing() && isAdded()) {
						ToastManager.getInstance().show(context,
								context.getString(R.string.succeeded), 3000);
					}
				} else {
					if (context != null && !context.isFinishing() && isAdded()) {
						ToastManager.getInstance().show(context,
								context.getString(R.string.failed), 3000);
					}
				}
			}
				break;

			// Profile-search reply. Results go to LooperThread to be marked against the friend
			// cache and come back as UPDATE_AF_FRIEND for display, while the fragment switches to
			// search-by-info mode and turns off pull refresh.
			case 35: // 按资料搜索
			{
				fragmentActivity.dismissProgressDialog();
				AfFriendInfo[] info = (AfFriendInfo[]) result;
				if (info != null && info.length > 0) {
					action = "action_interests";//把nearby换成SortInterests
					flag = FLAG_IS_SORTINTERESTS;
					Handler handler = looperThread.handler;
					if (handler != null) {
						Message msg = new Message();
						msg.what = LooperThread.UPDATE_CACHE;
						msg.obj = info;
						handler.sendMessage(msg);

					}
					// 禁止下拉刷新
					listView.isRefreshable = false;
					// 切换
					MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_SEARCH_BY_INFO);
					if (mApp.onSwitchFragment != null) {
						mApp.onSwitchFragment.OnSwitchFragment();
					}
					
					// 调用重置ActionBar
					SortInterestsFragment frag = PalmchatController
							.getInstance().getSortInterestsFragment();
					if (frag != null) {
						frag.updateSearchByInfoView();
					}
					if (isAdded()) {
						titleText.setText(getString(R.string.search_by_info));
					}
					listView.setVisibility(View.VISIBLE);
					pro.setVisibility(View.GONE);

					
				} else {
					ToastManager.getInstance().show(context,
							R.string.network_unavailable);
				}
			}
				break;
			default:
				break;
			}
		} else {
			// For every flag, a failure dismisses the progress dialog and lets Consts choose the
			// toast from the code and HTTP status.
			switch (flag) {
			default:
				fragmentActivity.dismissProgressDialog();
				Consts.getInstance().showToast(fragmentActivity, code, flag,
						http_code);
				break;
			}
		}
	
    
    }

	/**
	 * 根据附近的人数据进行布局
	 * 
	 * @param gps
	 * @param gpsInfos
	 */

	List<AfNearByGpsInfo> gpsInfos = null;
	/**
	 * gps holds the last nearby reply array and gpsInfos a list view of it; both are passed to
	 * setGPSLayout after details are merged.
	 */
	AfNearByGpsInfo gpsinfo = null;
	AfNearByGpsInfo[] gps = null;

	/**
	 * Does nothing for an empty array. Otherwise it resets the gender choice to all and binds the
	 * list with the near-by row layout, reusing the adapter when one exists.
	 */
	private void setGPSLayout(AfNearByGpsInfo[] gps,
			List<AfNearByGpsInfo> gpsInfos) {

		if (gps.length > 0) {
			if (gpsInfos != null) {
				isClick = CHOOSE_ALL;
			}
			if (mLookAroundAdapter == null) {
				mLookAroundAdapter = new MakeLookAroundAdapter(context,
						gpsInfos, R.layout.social_nearby_items, listViewAddOn);

				listView.setOnScrollListener(new ImageOnScrollListener(
						listView, listViewAddOn));
				listView.setAdapter(mLookAroundAdapter);
			} else {

				mLookAroundAdapter.setLayout(R.layout.social_nearby_items);

				mLookAroundAdapter.reflashData(gpsInfos);
				mLookAroundAdapter.notifyDataSetChanged();

				listView.setAdapter(mLookAroundAdapter);

				listView.onRefreshComplete();
			}

		}

	}
	
	/**
	 * Null or empty lists are ignored, so the previous content stays on screen.
	 */
	private void setLookAroundLayout(List<AfFriendInfo> friendInfos){
		if (friendInfos != null && friendInfos.size() > 0) {

			if (mAdapter == null) {
				mAdapter = new MakeFriendAdapter(
						context, friendInfos, R.layout.social_lookaround_items, listViewAddOn);
				listView.setOnScrollListener(new ImageOnScrollListener(
						listView, listViewAddOn));
				listView.setAdapter(mAdapter);

			} else {
				mAdapter.setLayout(R.layout.social_lookaround_items);

				mAdapter.reflashData(friendInfos);
				mAdapter.notifyDataSetChanged();
				listView.setAdapter(mAdapter);
				listView.onRefreshComplete();
			}
		}
	}

	private SearchParam searchParam = null;
	List<AfFriendInfo> batch_infos = null;
	/**
	 * Page id is -1 for a first search or changed criteria, and 0 when the same criteria come
	 * again; age and city compare as equal when both are null. Example: search(2, null, null,
	 * false) twice sends -1, then 0. The progress dialog shown here is dismissed in the reply or
	 * the error branch.
	 */
	public void search(byte sex, String age, String city, boolean mIsSelectedPicture) {
		int pageid = -1;
		if (searchParam == null) {
			searchParam = new SearchParam(sex, age, city, mIsSelectedPicture);
		} else if (searchParam.sex == sex
				&& ((age != null && age.equals(searchParam.age))||(age == null && searchParam.age == null))
				&& ((city != null && city.equals(searchParam.city))||(city == null && searchParam.city == null))
				&& mIsSelectedPicture == searchParam.hasPic) {
			pageid = 0;
		} else {
			searchParam = new SearchParam(sex, age, city, mIsSelectedPicture);
		}
		PalmchatLogUtils.e(TAG, "----search----pageid:"+pageid);
		if(fragmentActivity != null){
			fragmentActivity.showProgressDialog(R.string.searching);
		}
        AfSearchUserParam param = new AfSearchUserParam();
        param.limit = 50;
        param.sex = sex;
        if(city != null){
            param.city = city;
        }
        if(age != null){
            param.age_range = age;
        }
        param.head_image_path = mIsSelectedPicture;
        param.pageid = pageid;
        int handlerID = mAfCorePalmchat.AfHttpSearchUser(param, 0, this);
        requestHandles.add(Integer.valueOf(handlerID));



	}
	 /*获取自己国家信息*/
    private void getMyCountryInfo(){
  	  new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(RequestType.MY_COUNTRY_INFO_URL());
				try {
					HttpResponse response = client.execute(get);
					String jsonString = EntityUtils.toString(response.getEntity(),"UTF-8").trim();
					JSONObject json = new JSONObject(jsonString);
					// Runs on the worker thread started below and writes lat and lng from there. A
					// missing "latitude" or "longitude" key gives -1. The main handler only starts
					// a search when neither value is -1, so one missing key ends in no
					// refresh.
					lat = (json.isNull("latitude") || "".equals(json.isNull("latitude")) ? -1 :json.getDouble("latitude"));
					lng = (json.isNull("longitude") || "".equals(json.isNull("longitude")) ? -1 :json.getDouble("longitude"));
					handler.obtainMessage(0,latitude,longitude).sendToTarget();
					PalmchatLogUtils.e(TAG, "----lat:"+lat);
					PalmchatLogUtils.e(TAG, "----lng:"+lng);
					PalmchatLogUtils.println(jsonString);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.obtainMessage(-1,latitude,longitude).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(-2,latitude,longitude).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(-3,latitude,longitude).sendToTarget();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
  }

    private boolean sendSuccess = false;

	/**
	 * Sends a cell-based nearby request (req_type 206) with the captured cell values and the
	 * current lat and lng fields. The handle is added through the main handler so requestHandles
	 * is changed on that handler's thread.
	 */
	private class CellIDThread extends Thread {

		int mcc;
		int mnc;
		int cid;
		int lac;

		public CellIDThread(int cid, int mcc, int mnc, int lac) {
			this.cid = cid;
			this.mcc = mcc;
			this.mnc = mnc;
			this.lac = lac;
		}

		public void run() {

			AfNearByGpsParam param = new AfNearByGpsParam();
			param.req_type = 206;
			param.limit = 50;
			param.mcc = mcc;
			param.self_sex = 0;
			param.search_sex = 2;
			param.mnc = mnc;
			param.lng = lng;
			param.cid = cid;
			param.lac = lac;
			param.lat = lat;

			final int handlerID= mAfCorePalmchat.AfHttpNearByGps(param, 0, MakeFriendFragment.this);
			handler.post(new Runnable() {
				@Override
				public void run() {
					requestHandles.add(Integer.valueOf(handlerID));
				}
			});

		}

	}
	

}
