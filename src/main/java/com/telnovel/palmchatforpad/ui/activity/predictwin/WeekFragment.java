/*
 * Shows a paged weekly prediction ranking with a gift banner header, the user's own rank and
 * points, and taps on rows that open profiles. onCreateView builds the list and an adapter over
 * the shared _ranking list, and setUserVisibleHint fetches the gift banner and starts the first
 * load once both the views exist and the page is visible. Pull refresh and load-more set opFlag
 * and START_INDEX, then request a page of LIMIT rows. AfOnResult dispatches each reply by its
 * flag, and setAdapter replaces or appends rows according to opFlag. The isRefresh and isLoadMore
 * flags keep requests from overlapping, and a two-minute handler timeout clears them if no reply
 * arrives.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.annotation.SuppressLint;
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

@SuppressLint("SimpleDateFormat")
public class WeekFragment extends BaseFragment implements XListView.IXListViewListener, AfHttpResultListener {
	private TextView txtCurrentranking, txtThisWeekScore, txtPleasewait, txt_currentanking_3, txt_currentanking_5;
	private RelativeLayout on_ranking_current;
	private ImageView img_giftads_1;
	/**
	 * Page index, not a row offset: each request asks for rows from START_INDEX * LIMIT, so index
	 * 2 with LIMIT 20 starts at row 40.
	 */
	private int START_INDEX;
	private String afid;
	private int LIMIT = 20;
	private XListView mListView;
	private WeekAdapter mWeekAdapter;
	/**
	 * True while any ranking request is in flight, load-more included; it blocks both a new
	 * refresh and a new load-more.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore;
	private long mCurrentRanking, mWinPoints;
	private ArrayList<AfLottery.Ranking> _ranking;
	/**
	 * Stamps the list's last-refresh time, e.g. "05-03-24 14:07:09" (day-month-year).
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
	private Context context;
	public AfProfileInfo afinfo;
	private String _gift;
	private int giftWeek = 1;
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	private String Type = "week";
	/**
	 * Chooses how setAdapter merges the next ranking reply: 1 for the first visible load and 2 for
	 * pull refresh (both replace), 3 for load-more (append).
	 */
	private int opFlag = 1;
	public AfProfileInfo afProfileInfo;
	private int from = 1;
	private boolean isFollow;
	public static final int DEF_TO_PROFILE = 1;
	public static final int HOME_TO_PROFILE = 2;
	public static final int BC_TO_PROFILE = 3;
	public static final int CHAT_TO_PROFILE = 4;
	public static final int FRIENDS_TO_PROFILE = 5;
	public static final int GPCHAT_TO_PROFILE = 6;
	public static int flag = 0;
	/**
	 * Together with isCreate, this makes lazyLoad run only once both the views are built and the
	 * page has been made visible, whichever happens second.
	 */
	private boolean isFirstLoadData = true;
	private boolean isCreate = true;

	private final String ACTION_NAME = "发送广播";
    
	/**
	 * Its message switch has no cases; it only runs the delayed timeout runnable and lets those be
	 * cancelled in bulk.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// findviews must follow setContentView because it looks up views in the inflated layout.
		setContentView(R.layout.fragment_rankings);
		findviews();
		lazyLoad();
		return mMainView;
	}

	private void findviews() {
		afProfileInfo = CacheManager.getInstance().getMyProfile();
		mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
		txtCurrentranking = (TextView) findViewById(R.id.txt_currentranking);
		txt_currentanking_3 = (TextView) findViewById(R.id.txt_currentanking_3);
		txt_currentanking_5 = (TextView) findViewById(R.id.txt_currentanking_5);
		txtThisWeekScore = (TextView) findViewById(R.id.txt_this_week_score);
		on_ranking_current = (RelativeLayout) findViewById(R.id.on_ranking_current);
		mListView = (XListView) findViewById(R.id.ranking_listview);
		txtPleasewait = (TextView) findViewById(R.id.txt_pleasewait);
		// Clearing isCreate here lets a later setUserVisibleHint(true) reach showRefresh.
		isCreate = false;
		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		View headerView = View.inflate(context, R.layout.ranking_giftimageview,	null);
		img_giftads_1 = (ImageView) headerView.findViewById(R.id.img_giftads_1);
		// The header is added before setAdapter, so list positions seen by the adapter exclude it.
		mListView.addHeaderView(headerView);
		_ranking = new ArrayList<AfLottery.Ranking>();
		// The adapter keeps a reference to _ranking itself, so setAdapter's clear/addAll plus
		// notifyDataSetChanged is enough to update the rows.
		mWeekAdapter = new WeekAdapter(context, _ranking);
		mListView.setAdapter(mWeekAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page record; onPause ends the same page name, so the two calls must
		// stay paired.
		MobclickAgent.onPageStart("ExploreFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ExploreFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops the pending two-minute timeout so it cannot touch the list or show a toast after
		// the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRefresh(View v) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// A second pull while a request is running is ignored, and the spinner stays until
			// that reply or the timeout.
			if (!isRefresh) {
				START_INDEX = 0;
				isRefresh = true;
				isLoadMore = false;
				opFlag = 2;
				loadData();
				two_minutes_Cancel_Refresh_Animation();
			}
		} else {
			ToastManager.getInstance().show(context,getUserVisibleHint(),context.getString(R.string.network_unavailable));
			stopRefresh();
		}
	}

	@Override
	public void onLoadMore(View v) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Load-more also marks isRefresh, so a pull refresh cannot start while a page is being
			// fetched.
			if (!isLoadMore && !isRefresh) {
				isLoadMore = true;
				isRefresh = true;
				opFlag = 3;
				// Moves to the next page before the request, e.g. from index 0 to 1, which asks
				// for rows 20 to 39; a failed reply steps it back in AfOnResult.
				START_INDEX++;
				getRanking();
				two_minutes_Cancel_Refresh_Animation();
			} else if (!isLoadMore) {
				mListView.stopLoadMore();
			}
		} else {
			ToastManager.getInstance().show(context,getUserVisibleHint(),context.getString(R.string.network_unavailable));
			stopLoadMore();
		}
	}

	public void showRefresh() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (getActivity() != null) {
				int px = AppUtils.dpToPx(getActivity(), 60);
				// Shows the refresh header pulled down by 60 dp, converted to pixels for this
				// screen; opFlag is left as set by the caller.
				mListView.performRefresh(px);
				isLoadMore = false;
				isRefresh = true;
				START_INDEX = 0;
			}
		} else {
			ToastManager.getInstance().show(context,getUserVisibleHint(),context.getString(R.string.network_unavailable));
			stopRefresh();
		}
	}

	private void loadData() {
		isLoadMore = false;
		// Resets to the first page so the reply replaces the list from row 0.
		START_INDEX = 0;
		getRanking();
	}

	private void stopRefresh() {
		isRefresh = false;
		mListView.stopRefresh(true);
		mListView.setRefreshTime(dateFormat.format(new Date(System
				.currentTimeMillis())));
	}

	private void stopLoadMore() {
		isLoadMore = false;
		mListView.stopLoadMore();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only when the list is still empty, so switching back to a filled tab does not
		// reload it.
		if (isVisibleToUser && (mWeekAdapter == null|| mWeekAdapter.isEmpty())) {
			opFlag = 1;
			// The gift banner is fetched until a reply has filled _gift.
			if(TextUtils.isEmpty(_gift)){
				getGiftList();
			}
			isFirstLoadData = false;
			lazyLoad();
		}
	}

	private void lazyLoad(){
		if(!isCreate && !isFirstLoadData){
			showRefresh();
		}
	}

	public void two_minutes_Cancel_Refresh_Animation() {
		// After 120000 ms, if a refresh is still marked as running, the spinners stop and the
		// network toast is shown. A ranking reply or a newer timeout removes any pending runnable.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isRefresh) {
					settingStop();
					ToastManager.getInstance().show(context, getUserVisibleHint(),context.getString(R.string.network_unavailable));
				}

			}
		}, 2 * 60 * 1000);
	}

	public void settingStop() {
		// Cancels the timeout first so it cannot fire after the indicators are already stopped.
		mHandler.removeCallbacksAndMessages(null);

		if (isRefresh)
			stopRefresh();

		// During load-more both flags are set, so both the header and the footer are stopped.
		if (isLoadMore)
			stopLoadMore();
	}

	private void getGiftList() {
		// Asks for the gift banner for giftWeek 1, with the same page window as the ranking.
		mAfCorePalmchat.AfHttpPredictGiftList(getAfid(), START_INDEX* LIMIT, LIMIT, giftWeek, this);
	}


	private void getRanking() {
		// The reply arrives in AfOnResult under flag 187; Type selects the weekly board.
		mAfCorePalmchat.AfHttpPredictRanking(getAfid(), START_INDEX * LIMIT,LIMIT, Type, this);
	}

	private void getInfo(String afid) {
		// Requests one user's profile; the reply is stored in afinfo under flag 69.
		mAfCorePalmchat.AfHttpGetInfo(new String[] { afid },69, null, null, this);
	}

	private String getAfid() {
		// Reads the cached own profile on every call instead of using the afProfileInfo field.
		AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
		return afProfileInfo.afId;
	}

	public class WeekAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<AfLottery.Ranking> lists;
		private LayoutInflater mInflater;

		public WeekAdapter(Context context, ArrayList<AfLottery.Ranking> _ranking) {
			this.context = context;
			this.lists = _ranking;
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

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_ranking_list, null);
				viewholder.textPrizename = (TextView) convertView.findViewById(R.id.text_Prize_name);
				viewholder.textUserName = (TextView) convertView.findViewById(R.id.text_user_name);
				viewholder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
				viewholder.textWin = (TextView) convertView.findViewById(R.id.text_win);
				viewholder.imgPlayerPhoto = (ImageView) convertView.findViewById(R.id.img_player_photo);
				viewholder.txtfollow = (TextView) convertView.findViewById(R.id.text_follow);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// The rank shown is the list position plus one, so appended pages continue the
			// numbering, e.g. position 20 shows 21.
			viewholder.textPrizename.setText(String.valueOf(position + 1));
			AfLottery.Ranking mRanking = lists.get(position);

			AfFriendInfo afFriendInfo = new AfFriendInfo();
			afFriendInfo.afId = mRanking.afid;
			afFriendInfo.head_img_path = mRanking.local_img_path;
			afFriendInfo.name = mRanking.name;
			String afid = mRanking.afid;
			String name = mRanking.name;
			if (StringUtil.isNullOrEmpty(name)) {
				// no name: show the afid without its "a" prefix
				name = afFriendInfo.afId.replace("a", "");
			}
			
            byte sex = 0;

			// Builds the avatar request at 160x160 from the id, serial and server URL that
			// AfFriendInfo derives from the ranking row's image path.
			AvatarImageInfo imageInfo = new AvatarImageInfo(
					afFriendInfo.getAfidFromHead(),
					afFriendInfo.getSerialFromHead(), name, "160x160",
					afFriendInfo.getServerUrl(), sex);
			ImageLoader.getInstance().displayImage(viewholder.imgPlayerPhoto, imageInfo, false);
			viewholder.textUserName.setText(name);

			long points = lists.get(position).points;
			String amount = separator(points);
		   
			viewholder.textAmount.setText(amount);
			int win = mRanking.winrate;
			// Integer division truncates, so a winrate of 6543 shows as "65%".
			int winPercent = win / 100;
			viewholder.textWin.setText(String.valueOf(winPercent + "%"));

			// The follow button is hidden on the user's own row.
			if (afProfileInfo.afId.equals(afid)) {
				viewholder.txtfollow.setVisibility(View.GONE);
			} else {
				viewholder.txtfollow.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind, so a recycled row always acts on its current
			// position.
			viewholder.txtfollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					butFollow(position);
				}
			});

			viewholder.imgPlayerPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
			ImageView imgPlayerPhoto;
			TextView txtfollow;

		}

	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,Object result, Object user_data) {
		// On a non-zero code only a load-more is ended here, with the page index stepped back. A
		// pending pull refresh is then cleared by the two-minute fallback.
		if (code == 0) {
			switch (flag) {
			case 69:
				if (result != null) {
					// Stores the profile requested by getInfo; nothing in this class reads it back
					// here.
					afinfo = (AfProfileInfo) result;
				}
				break;
			case 192:
				if (result != null) {
					AfPrizeInfo afprizeinfo = (AfPrizeInfo) result;
					if (afprizeinfo != null) {
						_gift = afprizeinfo.pic;
						// An empty picture path hides the banner, so no blank header image is
						// left.
						if (!CommonUtils.isEmpty(_gift)) {
							img_giftads_1.setVisibility(View.VISIBLE);
							
							CommonImageInfo common=new CommonImageInfo(_gift, CommonImageInfo.TYPE_PREDICT_DEFAULT_STRETCH);
							
							
							ImageLoader.getInstance().displayImage(img_giftads_1,common);
						} else {
							img_giftads_1.setVisibility(View.GONE);
						}
					}
				}
				break;
			case 187:
				dismissProgressDialog();
				// Clears both flags and the timeout before parsing, so the next refresh or
				// load-more is allowed even if the reply has no rows.
				settingStop();
				if (result != null) {
					AfLottery afLottery = (AfLottery) result;
					if (afLottery != null) {
						mCurrentRanking = afLottery.currentRanking;
						mWinPoints = afLottery.winPoints;
						ArrayList<AfLottery.Ranking> mRanking = afLottery.rankingList;
						if (mRanking != null && mRanking.size() > 0) {
							// Must run before the header update; it relies on opFlag set by the
							// request that produced this reply.
							setAdapter(mRanking);
							// A rank of 0 means the user is not on the board, so the generic text
							// is shown instead of the rank and points block.
							if (mCurrentRanking != 0) {
								txtPleasewait.setVisibility(View.GONE);
								txtCurrentranking.setVisibility(View.GONE);
								on_ranking_current.setVisibility(View.VISIBLE);

								// Rank and points are shown with US grouping, e.g. 12345 as
								// "12,345".
								String amount = separator(mCurrentRanking);
								txt_currentanking_3.setText(amount);
								String amount1 = separator(mWinPoints);
								txt_currentanking_5.setText(amount1);
								txtThisWeekScore.setText(R.string.this_week_score);
							} else {
								txtCurrentranking.setVisibility(View.VISIBLE);
								on_ranking_current.setVisibility(View.GONE);
								txtPleasewait.setVisibility(View.GONE);
							}

						} else {
							if (mRanking == null || mRanking.size() == 0) {
								txtPleasewait.setVisibility(View.GONE);
							}
							// An empty page shows a toast and leaves the existing rows and the
							// rank header as they were.
							ToastManager.getInstance().show(getActivity(),getUserVisibleHint(), R.string.no_data);
						}
					}
				}
				break;
			}
		} else if (flag == 187 && isLoadMore) {
			START_INDEX--;
			settingStop();
		}
	}

	private String separator(long points) {
		// Formats with US digit grouping whatever the device locale, e.g. 1234567 becomes
		// "1,234,567".
		NumberFormat usFormat = NumberFormat.getIntegerInstance(Locale.US);
		return usFormat.format(points);
	}
	

	private void setAdapter(ArrayList<AfLottery.Ranking> mRanking) {
		// Any other opFlag value leaves the list unchanged but still notifies the adapter.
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
		mWeekAdapter.notifyDataSetChanged();
	}

	private void butFollow(int position) {
		// Bounds are checked against _ranking because the position was captured when the row was
		// bound and the list may have changed since.
		if (position >= 0 && position < _ranking.size()) {
			afid = _ranking.get(position).afid;
			String img_path = _ranking.get(position).local_img_path;
			String names = _ranking.get(position).name;
			AfProfileInfo info = new AfProfileInfo();
			info.afId = afid;
			info.local_img_path = img_path;
			info.name = names;
			// Opens the other user's profile with a partial profile (id, image path, name) and
			// marks the entry source as HOME_TO_PROFILE.
			Intent intent = new Intent(context, ProfileActivity.class);
			intent.putExtra(JsonConstant.KEY_PROFILE, info);
			intent.putExtra(JsonConstant.KEY_FLAG, true);
			intent.putExtra(JsonConstant.KEY_AFID, info.afId);
			intent.putExtra(JsonConstant.KEY_FROM_XX_PROFILE,HOME_TO_PROFILE);
			context.startActivity(intent);
		}

	}

	private void portraitBtn(int position) {
		if (position >= 0 && position < _ranking.size()) {
			afid = _ranking.get(position).afid;
			// Tapping one's own avatar records the "entry_mmpf" entry locally and in analytics,
			// then opens the own-profile screen instead of ProfileActivity.
			if (afid.equals(afProfileInfo.afId)) {
				new ReadyConfigXML()
						.saveReadyInt("entry_mmpf");
				MobclickAgent.onEvent(context,"entry_mmpf");
				Bundle bundle = new Bundle();
				bundle.putString(JsonConstant.KEY_AFID, afProfileInfo.afId);
				Intent intent = new Intent(context, MyProfileActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {

				// For other users it sends the same extras as butFollow, so the follow button and
				// the avatar lead to the same screen.
				String img_path = _ranking.get(position).local_img_path;
				String names = _ranking.get(position).name;
				AfProfileInfo info = new AfProfileInfo();
				info.afId = afid;
				info.local_img_path = img_path;
				info.name = names;
				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, info);
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, info.afId);
				intent.putExtra(JsonConstant.KEY_FROM_XX_PROFILE,HOME_TO_PROFILE);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
