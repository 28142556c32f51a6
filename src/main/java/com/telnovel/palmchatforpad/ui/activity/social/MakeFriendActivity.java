/*
 * Shows people near the device in a pull-to-refresh list and opens a profile when one is tapped.
 * In nearby mode, starting or resuming the screen starts the location engine. Its callback takes a
 * fix and starts a nearby search, asks the user to enable location, queries by cell tower on a
 * worker thread, or falls back to a country position fetched over HTTP and posted to the
 * main-thread handler. Searches are asynchronous core calls whose answers arrive in AfOnResult:
 * the nearby entries are cached, then a second request fetches names and sex for their ids, which
 * are merged by index before the adapter is refreshed. In interests mode the list passed in the
 * intent is shown instead, and fields such as lat, lng, the cell values, the refresh action and
 * the gps lists carry state between all these callbacks.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.constant.RequestType;
import com.telnovel.palmchatforpad.listener.ReqCodeListener;
import com.telnovel.palmchatforpad.location.PLBSCallback;
import com.telnovel.palmchatforpad.location.PLBSEngine;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.register.SortInterestsActivity;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.ui.customview.PullListView;
import com.telnovel.palmchatforpad.util.DialogUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.ImageOnScrollListener;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfNearByGpsInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfNearByGpsParam;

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
 * Acts as its own listener for list taps, dialog picks, button clicks, core HTTP results and
 * request codes, so every callback works on the shared fields below.
 */
public class MakeFriendActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ListDialog.OnItemClick,
		View.OnClickListener, AfHttpResultListener, ReqCodeListener {
	/**
	 * When the intent's action extra equals this, findViews shows the serialized list extra and
	 * sets flag to FLAG_IS_SORTINTERESTS.
	 */
	public static final String ACTION_INTERESTS = "action_interests";
	public static final String ACTION_SHAKE = "shake";
	private TextView titleText;
	private View listHeader;
	private TextView textView;
	private View pro;
	private PullListView listView;
	private MakeFriendAdapter mAdapter;
	private MakeLookAroundAdapter mLookAroundAdapter;
	private AfPalmchat mAfCorePalmchat;
	private Button btnTryAgain;
	private String action;
	private boolean isLookAroundAdapter = false;
	/**
	 * -1 means no coordinate yet; reStartLocation and the handler test both values against -1
	 * before treating the position as known.
	 */
	private double lat = -1;
	private double lng = -1;
	/**
	 * Cell values start at -1; the location callback issues the cell-based query only when none of
	 * the four is still -1.
	 */
	private int mcc = -1;
	private int mnc = -1;
	private int cellid = -1;
	private int lac = -1;
	/**
	 * Argument of the latest lookNearby, lookMore or lookAround call, passed again by
	 * RefreshAction; reset to "a" whenever a search returns no entries.
	 */
	private String s = "a";
	/**
	 * Set by the first fix or usable country position, so later location notifications still
	 * update cell values but start no further search.
	 */
	boolean stopLocation = false;
	private static final String TAG = MakeFriendActivity.class.getSimpleName();
	/** 附近获取 */
	public final static int NERABY = 1;
	/** 显示更多 */
	public final static int MORE = 2;
	/** 随便看看 */
	public final static int LOOKAROUND = 3;

	/**
	 * Request code for SortInterestsActivity; onActivityResult acts only on code 1, so this result
	 * just reaches the superclass.
	 */
	private static final int SORT_INTERESTS = 0;

	private ArrayList<DialogItem> items;
	private ListDialog customDialog;
	private TextView textPrompt;
	/**
	 * Modes that decide which type onItemClick casts list items to; flag starts at 0, so it is
	 * FLAG_IS_GPS unless findViews selects interests mode.
	 */
	private int FLAG_IS_GPS = 0;
	private int FLAG_IS_NOGPS = 1;
	private int FLAG_IS_LOOKAROUND = 2;
	private int FLAG_IS_SORTINTERESTS = 3;
	private int flag;

	/**
	 * Set once reStartLocation has started location from scratch, so a later onStart or onResume
	 * does not start it again.
	 */
	private boolean isLocation;
	private ListViewAddOn listViewAddOn = new ListViewAddOn();

	/**
	 * The flag passed to the callback selects the path: 0 reads the fix and cell values, -2 asks
	 * the user to enable location, and any other value falls back to cell data or a country
	 * position.
	 */
	private PLBSEngine engine = new PLBSEngine(this,
			new PLBSCallback() {
				@Override
				public void onLocationNotification(int flag) {
					if (flag == 0) {
						PalmchatLogUtils
								.e(TAG, "----RESULT_LOCATION_SUCCESS----");
						mcc = engine.getMCC();
						mnc = engine.getMNC();
						lac = engine.getLAC();
						cellid = engine.getCELLID();
						// Only the first fix starts a search; stopLocation blocks repeats from
						// later notifications.
						if (!stopLocation) {
							stopLocation = true;
							lat = engine.getLAT();

							lng = engine.getLON();
							textView.setText(R.string.searching);
							// Sets the action RefreshAction.onRefresh dispatches on, here
							// lookNearby, before the refresh is opened.
							refresh.setAction(NERABY);
							openRefresh();
						}
					} else if (flag == -2) {
						PalmchatLogUtils
								.e(TAG, "----RESULT_LOCATION_DISABLED----");
						// Ends the pending refresh before the settings dialog appears.
						listView.onRefreshComplete();
						showLocationDialog();
					} else {
						PalmchatLogUtils.e(TAG, "----onLocationNotification----");
						// Reads the cell data afresh; all four values must be known for the cell
						// query, otherwise the country lookup runs.
						engine.readCell();
						cellid = engine.getCELLID();
						mcc = engine.getMCC();
						mnc = engine.getMNC();
						lac = engine.getLAC();
						if (cellid != -1 && mcc != -1 && mnc != -1 && lac != -1) {
							PalmchatLogUtils
									.e(TAG, "----onLocationNotification2----");
							// The network call runs on its own thread; its answer comes back
							// through AfOnResult, which handles flag 206 the same way as 39.
							CellIDThread c = new CellIDThread(cellid, mcc, mnc,
									lac);
							c.start();
						} else {
							PalmchatLogUtils.e(TAG, "----onLocationNotification1----");
							getMyCountryInfo();
						}
					}
				}
			});

	/**
	 * Confirming opens the system location settings with request code 1; onActivityResult then
	 * restarts location when the screen is in nearby mode.
	 */
	private void showLocationDialog() {
		DialogUtils.confirmDialog(this,
				getString(R.string.location_data),
				getString(R.string.set_gps), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent i = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(i, 1);
					}
				});
	}

	/**
	 * Reports whether HOME has been pressed on this screen; onKeyDown sets the flag and nothing
	 * shown clears it.
	 */
	private boolean hasHeader() {
		return header;
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart");
		super.onRestart();
	}

	private void location() {

		if (engine != null)
			engine.startLocation();
	}

	/**
	 * Back from the settings screen in nearby mode: the list is cleared, the refresh listener
	 * reattached, an adapter over infos shown and location started again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult");
		if (requestCode == 1 && "nearby".equals(action)) {

			listView.setAdapter(null);
			openLocation();
			mLookAroundAdapter = new MakeLookAroundAdapter(
					MakeFriendActivity.this, infos, R.layout.social_nearby_items,
					listViewAddOn);
			listView.setAdapter(mLookAroundAdapter);
			location();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs from both onStart and onResume, and only nearby mode acts. A known position starts a
	 * nearby search directly; otherwise the list is reset and the engine started, and isLocation
	 * keeps the second call from starting it again.
	 */
	private void reStartLocation() {
		Log.e(TAG, "isLocation->" + isLocation);
		if ("nearby".equals(action) && !isLocation) {

			if (lat != -1 && lng != -1) {
				refresh.setAction(NERABY);
				openRefresh();
			} else {
				listView.setAdapter(null);
				if (gpsInfos != null && gpsInfos.size() == 0)
					openLocation();
				else
					openLocation();

				// gpsInfos is the cached nearby list loaded in findViews, so earlier results can
				// be shown while locating.
				mLookAroundAdapter = new MakeLookAroundAdapter(this, gpsInfos,
						R.layout.social_nearby_items, listViewAddOn);
				listView.setAdapter(mLookAroundAdapter);
				location();
				isLocation = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Attaches RefreshAction so refreshes of the list dispatch through its current action.
	 */
	private void openLocation() {
		listView.setOnRefreshListener(refresh);
		listView.openFirst();
	}

	private void openRefresh() {
		listView.open();
	}

	/**
	 * Requests up to 50 entries with req_type 39 from the current coordinates and cell values;
	 * lookMore and CellIDThread send the same fields with req_type 40 and 206. The handle goes to
	 * handlerID and the answer arrives in AfOnResult.
	 */
	private void lookNearby(String mg) {

		s = mg;

		AfNearByGpsParam param = new AfNearByGpsParam();
		param.req_type = 39;
		param.limit = 50;
		param.mcc = mcc;
		param.self_sex = 0;
		param.search_sex = 0x02;
		param.mnc = mnc;
		param.lng = lng;
		param.cid = cellid;
		param.lac = lac;
		param.lat = lat;
		handlerID = mAfCorePalmchat.AfHttpNearByGps(param, 0, this);
		System.out.println("handler_lookNearby" + handlerID);
	}

	private void lookMore(String mg) {

		s = mg;
		AfNearByGpsParam param = new AfNearByGpsParam();
		param.req_type = 40;
		param.limit = 50;
		param.mcc = mcc;
		param.self_sex = 0;
		param.search_sex = 0x02;
		param.mnc = mnc;
		param.lng = lng;
		param.cid = cellid;
		param.lac = lac;
		param.lat = lat;
		handlerID = mAfCorePalmchat.AfHttpNearByGps(param, 0, this);
		System.out.println("handler_lookMore" + handlerID);
	}

	private void lookAround(String mg) {

		s = mg;

		System.out.println("handler_lookAround" + handlerID);
	}

	@Override
	protected void onStart() {

		// Runs before super.onStart; onResume calls it again, which isLocation absorbs once
		// location has been started.
		reStartLocation();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		// Stops location updates and ends any pending refresh while the screen is hidden.
		engine.stopLocation();
		listView.onRefreshComplete();
		super.onStop();
	}

	/**
	 * First three dialog entries; findViews appends clear_data and cancel after them, and
	 * onItemClick(DialogItem) dispatches on their text ids.
	 */
	private void baseListItem() {
		items.add(new DialogItem(R.string.view_female_only,
				R.layout.custom_dialog_normal));

		items.add(new DialogItem(R.string.view_male_only,
				R.layout.custom_dialog_special));

		items.add(new DialogItem(R.string.view_all,
				R.layout.custom_dialog_special));

	}

	/**
	 * flag decides the item type: nearby modes hold AfNearByGpsInfo, interest modes AfFriendInfo.
	 * The chosen entry is converted to a profile and passed with its id to ProfileActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AfNearByGpsInfo info = null;
		AfFriendInfo friend = null;
		if (hasHeader()) {
			int headerPosition = position - 1;
		}
		if (position >= 0) {

			if (flag == FLAG_IS_GPS || flag == FLAG_IS_NOGPS) {
				info = (AfNearByGpsInfo) parent.getAdapter().getItem(position);

			} else if (flag == FLAG_IS_LOOKAROUND
					|| flag == FLAG_IS_SORTINTERESTS) {
				friend = (AfFriendInfo) parent.getAdapter().getItem(position);
			}
			if(info != null){
				Intent intent = new Intent(MakeFriendActivity.this,
						ProfileActivity.class);
				
				intent.putExtra(JsonConstant.KEY_PROFILE,
						AfNearByGpsInfo.NearByGpsInfoToProfile(info));
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, info.afid);
				startActivity(intent);
			}
			
			if(friend != null){
				 Intent intent = new Intent(this, ProfileActivity.class);
				 intent.putExtra(JsonConstant.KEY_PROFILE,
				 AfFriendInfo.friendToProfile(friend));
				 intent.putExtra(JsonConstant.KEY_FLAG, true);
				 intent.putExtra(JsonConstant.KEY_AFID, friend.afId);
				 // Friend entries also carry user_msisdn; nearby entries send only the profile,
				 // flag and afid.
				 intent.putExtra(JsonConstant.KEY_USER_MSISDN, friend.user_msisdn);
				
				 startActivity(intent);
			}
		}
	}

	private List<AfNearByGpsInfo> getFriends(List<AfNearByGpsInfo> infos,
			String sex) {
		List<AfNearByGpsInfo> list = new ArrayList<AfNearByGpsInfo>();

		for (AfNearByGpsInfo f : infos) {
			
		}

		return list;
	}

	/**
	 * Shows the given list in mLookAroundAdapter, creating it on first use and otherwise swapping
	 * its data and layout; nearby mode uses the nearby row layout, any other mode the make-friends
	 * row.
	 */
	private void reList(List<AfNearByGpsInfo> infos) {
		for (AfNearByGpsInfo f : infos) {
			System.out.println("name-> " + f.name + "-------sex-> " + (int) f.sex);
		}
		if ("nearby".equals(action)) {
			if (mLookAroundAdapter == null) {
				mLookAroundAdapter = new MakeLookAroundAdapter(this, infos,
						R.layout.social_nearby_items, listViewAddOn);
				listView.setAdapter(mLookAroundAdapter);
			} else {
				mLookAroundAdapter.setLayout(R.layout.social_nearby_items);
				mLookAroundAdapter.reflashData(infos);
				mLookAroundAdapter.notifyDataSetChanged();
			}

		} else {
			if (mLookAroundAdapter == null) {
				mLookAroundAdapter = new MakeLookAroundAdapter(this, infos,
						R.layout.make_friends_items, listViewAddOn);
				listView.setAdapter(mLookAroundAdapter);
			} else {
				mLookAroundAdapter.setLayout(R.layout.make_friends_items);
				mLookAroundAdapter.reflashData(infos);
				mLookAroundAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Each pick first dismisses the dialog. view_all shows infos again; clear_data sends a clean
	 * request answered in AfOnResult flag 38; cancel falls to default and does nothing more.
	 */
	@Override
	public void onItemClick(DialogItem item) {
		customDialog.dismiss();
		switch (item.getTextId()) {
		case R.string.view_female_only:
			List<AfNearByGpsInfo> f_infos = getFriends(infos,
					"f".toUpperCase());
			reList(f_infos);
			break;

		case R.string.view_male_only:
			System.out.println(infos.size());
			List<AfNearByGpsInfo> m_infos = getFriends(infos,
					"m".toUpperCase());
			reList(m_infos);
			break;

		case R.string.view_all:
			reList(infos);
			break;

		case R.string.clear_data:
			/** 发送请求清除数据 */
			mAfCorePalmchat.AfHttpGpsClean(0, this);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		reStartLocation();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			// Tapping the title scrolls the list back to the top.
			listView.setSelection(0);
			break;
		case R.id.back_button:
			back();
			break;
		case R.id.op_layout:
			// In interests mode the dialog needs a non-empty list, otherwise a non-empty infos,
			// and it is not shown while already showing.
			if (flag == FLAG_IS_SORTINTERESTS) {

				if (list.size() > 0 && customDialog != null
						&& !customDialog.isShowing()) {
					customDialog.show();
				}
			} else {

				if (infos.size() > 0 && customDialog != null
						&& !customDialog.isShowing()) {
					customDialog.show();
				}
			}
			break;
		case R.id.nearby_try_again:
			// The button text tells the two empty states apart: after an empty nearby search it
			// reads try_again and retries as MORE (lookMore); after an empty lookMore it reads
			// search_userinfo and opens SortInterestsActivity.
			if (((Button) v).getText().equals(getString(R.string.try_again))) {
				refresh.setAction(MORE);
				openRefresh();
			} else {
				Intent registerIntent = new Intent(MakeFriendActivity.this,
						SortInterestsActivity.class);
				startActivityForResult(registerIntent, SORT_INTERESTS);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the cell-based nearby query (req_type 206) off the main thread. Cell values are copied
	 * in the constructor, while lat and lng are read from the activity when run executes.
	 */
	private class CellIDThread extends Thread {
		int cid;
		int mcc;
		int mnc;
		int lac;

		public CellIDThread(int cid, int mcc, int mnc, int lac) {
			super();
			this.cid = cid;
			this.mcc = mcc;
			this.mnc = mnc;
			this.lac = lac;
		}

		@Override
		public void run() {
			AfNearByGpsParam param = new AfNearByGpsParam();
			param.req_type = 206;
			param.limit = 50;
			param.mcc = mcc;
			param.self_sex = 0;
			param.search_sex = 0x02;
			param.mnc = mnc;
			param.lng = lng;
			param.cid = cid;
			param.lac = lac;
			param.lat = lat;
			handlerID = mAfCorePalmchat.AfHttpNearByGps(param, 0,
					MakeFriendActivity.this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME sets header and clears the adapter, then still passes the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			header = true;
			listView.onRefreshComplete();
			listView.setAdapter(null);
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Common exit: stops the engine and ends any pending refresh before finishing; used by the
	 * back key and by a successful clear.
	 */
	private void back() {
		engine.stopLocation();
		listView.onRefreshComplete();
		finish();
	}

	/** 获取本国经纬度信息 */
	private void getMyCountryInfo() {
		// Fetches the country position on a background thread; lat and lng become the JSON
		// latitude and longitude, or -1 when a key is null. Message what 0 reports success, and
		// -1, -2 and -3 report protocol, I/O and other errors, on which the handler closes the
		// screen.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(RequestType.MY_COUNTRY_INFO_URL());
				try {
					HttpResponse response = client.execute(get);
					String content = EntityUtils.toString(
							response.getEntity(), "UTF-8").trim();
					JSONObject json = new JSONObject(content);
					lat = !json.isNull("latitude")
							&& !"".equals(json.isNull("latitude")) ? json
							.getDouble("latitude") : -1;
					lng = !json.isNull("longitude")
							&& !"".equals(json.isNull("longitude")) ? json
							.getDouble("longitude") : -1;
					// arg1 and arg2 carry the int fields latitude and longitude, which stay -1;
					// the handler reads lat and lng instead.
					handler.obtainMessage(0, latitude, longitude)
							.sendToTarget();
					PalmchatLogUtils.e(TAG, "----lat:" + lat);
					PalmchatLogUtils.e(TAG, "----lng:" + lng);
					PalmchatLogUtils.println(content);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.obtainMessage(-1, latitude, longitude)
							.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(-2, latitude, longitude)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(-3, latitude, longitude)
							.sendToTarget();
				} finally {
					// Releases the client's connections whether or not the request succeeded.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Holds which request the next refresh runs; callers set it and then open the refresh. MORE
	 * and LOOKAROUND first show the list and hide the prompt, undoing what an empty result did.
	 */
	private class RefreshAction implements PullListView.OnRefreshListener {
		private int action;

		public void setAction(int action) {
			this.action = action;
		}

		@Override
		public void onRefresh() {
			switch (action) {
			case NERABY:
				lookNearby(s);
				break;

			case MORE:
				listView.setVisibility(View.VISIBLE);
				pro.setVisibility(View.GONE);
				lookMore(s);
				break;

			case LOOKAROUND:
				listView.setVisibility(View.VISIBLE);
				pro.setVisibility(View.GONE);
				lookAround(s);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * One instance serves as the list's refresh listener and as the target of every setAction
	 * call.
	 */
	private RefreshAction refresh = new RefreshAction();
	/**
	 * Handle of the latest core request, overwritten by each new one, including from
	 * CellIDThread's worker thread.
	 */
	int handlerID = 0;
	/**
	 * Entries the dialog acts on; replaced by gpsInfos once names arrive with flag 71.
	 */
	private List<AfNearByGpsInfo> infos = new ArrayList<AfNearByGpsInfo>();
	private List<AfFriendInfo> friendInfos = new ArrayList<AfFriendInfo>();
	/**
	 * Created during field initialisation on the main thread, so messages from getMyCountryInfo's
	 * worker are handled on the UI thread. what 0 starts a nearby search; any other value shows
	 * unable_locate and closes the screen.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				// stopLocation is set only when neither coordinate is -1, the lookup's missing
				// value, but a nearby search starts either way.
				if (lat != -1 && lng != -1) {
					stopLocation = true;

					int count = 0;
					if (mAdapter != null) {
						count = mAdapter.getCount();
					}
					if (mLookAroundAdapter != null) {
						count = mLookAroundAdapter.getCount();
					}

					if (count <= 0) {
						textView.setText(R.string.searching);
					} else {
						textView.setText(R.string.searching);
					}
				}
				refresh.setAction(NERABY);
				openRefresh();
			} else {
				listView.onRefreshComplete();
				ToastManager.getInstance().show(MakeFriendActivity.this,
						getString(R.string.unable_locate), 3000);
				finish();
			}
		};
	};
	int latitude = -1;
	int longitude = -1;

	/**
	 * Reads the action extra first because later steps branch on it. Builds the options dialog and
	 * attaches the empty infos through reList; interests mode then shows the passed list with
	 * mAdapter, and nearby mode loads cached entries into gpsInfos for reStartLocation.
	 */
	@Override
	public void findViews() {
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			action = bundle.getString(JsonConstant.KEY_ACTION);
		}
		setContentView(R.layout.activity_look_around);
		items = new ArrayList<DialogItem>();
		baseListItem();
		textPrompt = (TextView) findViewById(R.id.listview_prompt);
		listView = (PullListView) findViewById(R.id.make_friend_list);

		listView.setOnItemClickListener(this);
		btnTryAgain = (Button) findViewById(R.id.nearby_try_again);
		btnTryAgain.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);

		findViewById(R.id.op_layout).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setOnClickListener(this);
		listHeader = getLayoutInflater().inflate(R.layout.list_chatting_header,
				null);
		textView = (TextView) listHeader.findViewById(R.id.loading_text);
		pro = findViewById(R.id.make_friend_prompt);
		titleText.setText(R.string.look_nearby);
		items.add(new DialogItem(R.string.clear_data,
				R.layout.custom_dialog_special));
		items.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));
		customDialog = new ListDialog(this, items);
		customDialog.setItemClick(this);
		// Attaches mLookAroundAdapter early, with the layout chosen by action, so later updates
		// reuse it.
		reList(infos);
		View back_button = findViewById(R.id.back_button);
		// A view keeps one click listener, so this replaces the one set above and tapping back
		// only finishes, without the engine stop done in back().
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		if (ACTION_INTERESTS.equals(action) && bundle != null) {
			// Unchecked cast: an extra of another type throws here, and a missing one fails at
			// list.size() below.
			list = (List<AfFriendInfo>) bundle.getSerializable("list");
			PalmchatLogUtils.println("list  " + list.size());
			setLookAroundLayout(list);
			titleText.setText(getString(R.string.search_by_info));
			flag = FLAG_IS_SORTINTERESTS;
		}

		if ("nearby".equals(action)) {
			listHeader = getLayoutInflater().inflate(
					R.layout.list_chatting_header, null);
			textView = (TextView) listHeader.findViewById(R.id.loading_text);
			pro = findViewById(R.id.make_friend_prompt);
			titleText.setText(R.string.look_nearby);
			gpsInfos = CacheManager.getInstance().getNearByGpsInfo();
		}
	}

	@Override
	public void init() {

	}

	/**
	 * Any request-code report ends the refresh and swaps the list for the empty-state prompt.
	 */
	@Override
	public void reqCode(int code, int flag) {
		listView.onRefreshComplete();
		listView.setVisibility(View.GONE);
		pro.setVisibility(View.VISIBLE);
	}

	/**
	 * flag identifies the request: 38 the data clean, 39 and 206 the searches from lookNearby and
	 * CellIDThread, 40 the lookMore search, 71 the name lookup for nearby ids.
	 */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code,
			int http_code, Object result, Object user_data) {
		switch (flag) {
		case 38:

			// code 0 means success. The screen then closes through back().
			if (code == 0) {
				ToastManager.getInstance().show(this,
						getString(R.string.succeeded), 3000);
				back();
			} else {
				ToastManager.getInstance().show(this,
						getString(R.string.failed), 3000);
			}
			break;
		case 206:
		case 39:

			// A null or empty answer shows the prompt with try_again, which onClick maps to a MORE
			// retry, and resets s to "a".
			gps = (AfNearByGpsInfo[]) result;

			if (gps == null || gps.length == 0) {
				s = "a";
				listView.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				Button btnTryAgain = (Button) pro
						.findViewById(R.id.nearby_try_again);
				((TextView) pro.findViewById(R.id.nearby_search_prompt))
						.setText(R.string.nearby_search_prompt);
				btnTryAgain.setText(R.string.try_again);
				btnTryAgain.setOnClickListener(this);
				listView.onRefreshComplete();
				break;
			}

			if (gps != null) {
				// Arrays.asList wraps gps without copying, so later set calls on gpsInfos also
				// change gps. The list is cached, then every afid goes out in one request whose
				// answer (flag 71) fills in names and sex.
				gpsInfos = Arrays.asList(gps);

				if (gpsInfos != null) {
					CacheManager.getInstance().setNearByGpsInfo(gpsInfos);
				}
				String[] afid = new String[gpsInfos.size()];
				for (int i = 0; i < gpsInfos.size(); i++) {
					gpsinfo = gpsInfos.get(i);
					afid[i] = gpsinfo.afid;
				}
				mAfCorePalmchat.AfHttpGetInfo(afid, 71,
						null, Integer.valueOf(0), this);
				int resultFlag = FLAG_IS_GPS;
			}

			break;

		case 40:

			gps = (AfNearByGpsInfo[]) result;

			// Here the empty state reads search_userinfo, so the button opens
			// SortInterestsActivity instead of retrying.
			if (gps == null || gps.length == 0) {
				s = "a";
				listView.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				Button btnTryAgain = (Button) pro
						.findViewById(R.id.nearby_try_again);
				((TextView) pro.findViewById(R.id.nearby_search_prompt))
						.setText(R.string.lookaround_search_prompt);
				btnTryAgain.setText(R.string.search_userinfo);
				btnTryAgain.setOnClickListener(this);
				listView.onRefreshComplete();
				break;
			}

			if (gps != null) {
				gpsInfos = Arrays.asList(gps);

				CacheManager.getInstance().setNearByGpsInfo(gpsInfos);
				String[] afid = new String[gpsInfos.size()];
				for (int i = 0; i < gpsInfos.size(); i++) {
					gpsinfo = gpsInfos.get(i);
					afid[i] = gpsinfo.afid;
				}
				mAfCorePalmchat.AfHttpGetInfo(afid, 71,
						null, Integer.valueOf(0), this);
				int resultFlag = FLAG_IS_NOGPS;

			}
			break;
		case 71:
			// Entries are matched by index, so the answer must follow the afid order sent: with
			// three ids sent, result 0's name and sex go into gpsInfos entry 0, and so on. infos
			// then points at the same list, and setGPSLayout shows it.
			AfFriendInfo[] batch_info = (AfFriendInfo[]) result;
			if (batch_info != null) {
				batch_infos = Arrays.asList(batch_info);
				for (int i = 0; i < batch_infos.size(); i++) {
					gpsinfo = gpsInfos.get(i);
					gpsinfo.name = batch_infos.get(i).name;
					gpsinfo.sex = batch_infos.get(i).sex;
					gpsInfos.set(i, gpsinfo);
				}
			}
			infos = gpsInfos;
			setGPSLayout(gps, gpsInfos);
			break;

		default:
			break;
		}
	}

	boolean header;
	List<AfFriendInfo> list = null;

	/** 动态设置附近的人列表布局 */
	private void setGPSLayout(AfNearByGpsInfo[] info,
			List<AfNearByGpsInfo> gpsInfos) {

		// Shows nearby entries only when the raw array is non-empty. The first call creates and
		// attaches the adapter; later calls swap layout and data, reattach it and end the refresh.
		if (info.length > 0) {
			if (mLookAroundAdapter == null) {
				mLookAroundAdapter = new MakeLookAroundAdapter(
						MakeFriendActivity.this, gpsInfos,
						R.layout.social_nearby_items, listViewAddOn);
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

	/** 动态设置按兴趣搜索和随便看看的人列表布局 */
	private void setLookAroundLayout(List<AfFriendInfo> infolist) {
		// Same pattern for AfFriendInfo lists in mAdapter; the first call also installs
		// ImageOnScrollListener on the list, sharing listViewAddOn with the adapter.
		if (infolist != null && infolist.size() > 0) {
			if (mAdapter == null) {
				mAdapter = new MakeFriendAdapter(MakeFriendActivity.this,
						infolist, R.layout.social_lookaround_items,
						listViewAddOn);
				listView.setOnScrollListener(new ImageOnScrollListener(
						listView, listViewAddOn));
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.setLayout(R.layout.social_lookaround_items);
				mAdapter.reflashData(infolist);
				mAdapter.notifyDataSetChanged();
				listView.setAdapter(mAdapter);
				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * Raw array from the latest 39, 40 or 206 answer; gpsInfos is a list view over it and gpsinfo
	 * a scratch entry used while merging.
	 */
	AfNearByGpsInfo[] gps = null;

	List<AfFriendInfo> batch_infos = null;

	List<AfNearByGpsInfo> gpsInfos = null;
	AfNearByGpsInfo gpsinfo = null;

	/**
	 * Returning false leaves the key event unconsumed by this method.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return false;
	}
}
