/*
 * Shows the signed-in user's prize redemption records as a paged list that supports
 * pull-to-refresh and load-more. Each gesture sets a busy flag, the page index and the
 * append/replace mode, then calls getData, which asks the core HTTP API for one page with this
 * fragment as listener. AfOnResult stops the animations, passes the page to the adapter to replace
 * or append rows, and moves the page index back when a load-more fails or comes back empty. The
 * first fetch runs when the fragment first becomes visible, and another runs when a confirm screen
 * returns an "isConfirm" extra. Unconfirmed rows show a confirm button that leads to phone
 * binding, a link or the address screens.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.widget.XListView;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.predictwin.Model.AddressRecord;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.AppUtils;
import com.telnovel.palmchatforpad.util.NetworkUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfPalmchat;
import com.core.AfPrizeInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as both the list's gesture listener and the HTTP result listener, so requests and their
 * results are handled in this one object.
 */
public class AwardedRecordsfragment extends BaseFragment implements XListView.IXListViewListener, AfHttpResultListener {
	public XListView mListView;
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	/**
	 * The two busy flags stop overlapping requests; settingStop clears them when any result
	 * arrives or the timeout fires.
	 */
	private boolean isRefreshing_mListview = false;
	private boolean isLoadingMore_mListview = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	private AfPalmchat mAfCorePalmchat;
	/**
	 * Zero-based page number; getData sends START_INDEX * LIMIT as the offset, so page 2 asks for
	 * rows from offset 40.
	 */
	private int START_INDEX;
	private static final int LIMIT = 20;
	private AwardedRecordsAdapter adapter;
	AfProfileInfo afProfileInfo;
	/**
	 * Decides whether the pending result replaces the rows (refresh) or is appended (load-more);
	 * setAdapter and AfOnResult read it.
	 */
	private boolean isLoadMore;
	public static final int CONFIRM_INFORMATION = 1000;

	private ArrayList<AfPrizeInfo.GiftsExchange> mList = new ArrayList<AfPrizeInfo.GiftsExchange>();
	private boolean isFirstLoadData = true;
	/**
	 * Carries no messages; it only runs the delayed refresh timeout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		findViews();
		init();
		return mMainView;
	}

	public void findViews() {
		setContentView(R.layout.fragment_awarded_records);
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	public void init() {
		mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
		afProfileInfo = CacheManager.getInstance().getMyProfile();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					listViewAddOn.setSlipState(false);
				} else {
					listViewAddOn.setSlipState(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// The adapter starts empty and is filled later through setAdapter.
		adapter = new AwardedRecordsAdapter(context, new ArrayList<AfPrizeInfo.GiftsExchange>(), listViewAddOn);

		mListView.setAdapter(adapter);

	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops the pending two-minute timeout so it cannot run after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRefresh(View view) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			onPause();
			// A second pull while a refresh is pending is ignored; the flag is set before the
			// request so the timeout and AfOnResult see it.
			if (!isRefreshing_mListview) {
				isLoadMore = false;
				isRefreshing_mListview = true;
				START_INDEX = 0;
				loadData();
				two_minutes_Cancel_Refresh_Animation();
			}
		} else {
			ToastManager.getInstance().show(context, getUserVisibleHint(), R.string.network_unavailable);
			stopRefresh();
		}

	}

	@Override
	public void onLoadMore(View view) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Load-more waits while either request is pending. The page is advanced before
			// getData, so START_INDEX going from 0 to 1 requests offset 20.
			if (!isLoadingMore_mListview && !isRefreshing_mListview) {
				isLoadMore = true;
				isLoadingMore_mListview = true;
				START_INDEX++;
				getData();
			} else if (!isLoadingMore_mListview) {
				mListView.stopLoadMore();
			}
		} else {
			ToastManager.getInstance().show(context, getUserVisibleHint(), context.getString(R.string.network_unavailable));
			stopLoadMore();
		}

	}

	/**
	 * Starts the header animation from code and sets up refresh state but sends no request; each
	 * caller follows it with loadData.
	 */
	public void showRefresh() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (null != context) {
				// The list is told to open its header 60 dp, converted to pixels for this screen.
				int px = AppUtils.dpToPx(context, 60);
				mListView.performRefresh(px);
				isLoadMore = false;
				isRefreshing_mListview = true;
				START_INDEX = 0;
			}
		} else {
			ToastManager.getInstance().show(context, getUserVisibleHint(), context.getString(R.string.network_unavailable));
			stopRefresh();
		}
	}

	private void stopRefresh() {
		isRefreshing_mListview = false;
		mListView.stopRefresh(true);
		// The time shown in the refresh header is the moment the animation stopped.
		mListView.setRefreshTime(mDateFormat.format(new Date(System.currentTimeMillis())));
	}

	/**
	 * Stops whichever animation is running; AfOnResult calls it first for every result, success or
	 * not.
	 */
	public void settingStop() {
		if (isLoadingMore_mListview) {
			stopLoadMore();
		}
		if (isRefreshing_mListview) {
			stopRefresh();
		}
	}

	private void stopLoadMore() {
		isLoadingMore_mListview = false;
		mListView.stopLoadMore();
	}

	/**
	 * 2 * 60 * 1000 = 120000 ms. Any earlier timeout is cancelled first, and only a refresh still
	 * pending at that point is stopped with a network toast; load-more never schedules one.
	 */
	public void two_minutes_Cancel_Refresh_Animation() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isRefreshing_mListview) {
					settingStop();
					ToastManager.getInstance().show(context, getUserVisibleHint(), R.string.network_unavailable);
				}
			}
		}, 2 * 60 * 1000L);
	}

	/**
	 * Always fetches the first page in replace mode.
	 */
	private void loadData() {
		isLoadMore = false;
		START_INDEX = 0;
		getData();
	}

	private void getData() {
		// The fourth argument is passed as 0 unchanged; the result comes back through AfOnResult
		// on this fragment.
		mAfCorePalmchat.AfHttpPredictGiftsExchangeList(afProfileInfo.afId, (START_INDEX) * LIMIT, LIMIT, 0, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// Runs before any checks, so the busy flags are cleared even for failed or unknown
		// results.
		settingStop();
		if (code == 0) {
			switch (flag) {
				// Only flag 195 is handled; results with any other flag only stop the animations.
				case 195:
					if (result != null) {
						AfPrizeInfo afPrizeInfo = (AfPrizeInfo) result;
						if (afPrizeInfo != null) {
							ArrayList<AfPrizeInfo.GiftsExchange> afprizes = afPrizeInfo.giftsExchangeList;
							// An empty page leaves the adapter untouched. After a refresh the
							// previous rows stay on screen, and after a load-more START_INDEX is
							// moved back to the empty page.
							if (afprizes != null && afprizes.size() > 0) {
								setAdapter(afprizes);
							} else {
								if (isLoadMore) {
									START_INDEX--;
								}
								ToastManager.getInstance().show(getActivity(), getUserVisibleHint(), R.string.no_data);
							}
						}
					}
					break;
			}
		} else if (code == 4096) {
			ToastManager.getInstance().show(context, getUserVisibleHint(), R.string.network_unavailable);
		} else {
			ToastManager.getInstance().show(context, getUserVisibleHint(), R.string.failure);
		}
		// A failed load-more is undone so the next pull retries the same page, for example 2 back
		// to 1. The empty-page case above does its own decrement when code is 0, so the index
		// never drops twice.
		if (code != 0 && isLoadMore) {
			START_INDEX--;
		}

	}

	/**
	 * When the adapter exists, isLoadMore chooses between appending the page and replacing all
	 * rows.
	 */
	private void setAdapter(List<AfPrizeInfo.GiftsExchange> records) {
		if (adapter == null) {
			adapter = new AwardedRecordsAdapter(getActivity(), records, listViewAddOn);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged(records, isLoadMore);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only when the result Intent carries the "isConfirm" extra; a cancelled screen
		// leaves the list as it is.
		if (requestCode == CONFIRM_INFORMATION && data != null && data.hasExtra("isConfirm")) {
			showRefresh();
			loadData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs the first load once, on the first time the fragment becomes visible;
		// isFirstLoadData stops it running again.
		if (isVisibleToUser && isFirstLoadData) {
			showRefresh();
			loadData();
			isFirstLoadData = false;
		}
	}

	/**
	 * Keeps its own row list, filled only through setAwardedRecords.
	 */
	class AwardedRecordsAdapter extends BaseAdapter {
		private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		private ArrayList<AfPrizeInfo.GiftsExchange> mList = new ArrayList<AfPrizeInfo.GiftsExchange>();
		private Context mContext;
		private ListViewAddOn listViewAddOn;

		public AwardedRecordsAdapter(Context mContext, List<AfPrizeInfo.GiftsExchange> records, ListViewAddOn listViewAddOn) {
			this.mContext = mContext;
			// Replace mode, so a null list leaves the adapter empty.
			setAwardedRecords(records, false);
			this.listViewAddOn = listViewAddOn;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public AfPrizeInfo.GiftsExchange getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.awarded_records_item, parent, false);
				viewHolder.txtNumber = (TextView) convertView.findViewById(R.id.txt_number);
				viewHolder.txtResult = (TextView) convertView.findViewById(R.id.txt_result);
				// Saves the layout's text colors so a recycled row can drop the colour that status
				// 2 applies.
				viewHolder.resultColors = viewHolder.txtResult.getTextColors();
				viewHolder.txtGiftName = (TextView) convertView.findViewById(R.id.txt_gift_Name);
				viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txt_awarded_time);
				viewHolder.txtConfirm = (TextView) convertView.findViewById(R.id.awarded_confirm);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHodler) convertView.getTag();
			}
			AfPrizeInfo.GiftsExchange records = mList.get(position);
			viewHolder.txtGiftName.setText(records.giftName);
			viewHolder.txtNumber.setText("NO." + records.ranking);

			viewHolder.txtTime.setText(mDateFormat.format(records.createTime));
			// Recycled views may have been hidden or recoloured by an earlier row, so the defaults
			// are restored before the status switch.
			viewHolder.txtTime.setVisibility(View.VISIBLE);
			viewHolder.txtResult.setVisibility(View.VISIBLE);
			viewHolder.txtConfirm.setVisibility(View.GONE);
			viewHolder.txtResult.setTextColor(viewHolder.resultColors);
			switch (records.status) {
				// Status 1 swaps time and result for the confirm button; 2 shows
				// waiting-for-delivery in text_level_3 colour; 3 shows delivered.
				case 1:
					viewHolder.txtConfirm.setVisibility(View.VISIBLE);
					viewHolder.txtTime.setVisibility(View.GONE);
					viewHolder.txtResult.setVisibility(View.GONE);
					break;
				case 2:
					viewHolder.txtResult.setTextColor(getResources().getColor(R.color.text_level_3));
					viewHolder.txtResult.setText(R.string.predict_wating_for_deliver);
					break;
				case 3:
					viewHolder.txtResult.setText(R.string.predict_delivered);
					break;
			}
			// The row's record is kept on the button so the click handler reads it from the
			// clicked view.
			viewHolder.txtConfirm.setTag(records);
			viewHolder.txtConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The phone binding check reads the cached profile at click time, not when the
					// row was drawn.
					if (!CacheManager.getInstance().getMyProfile().is_bind_phone){
						AppDialog appDialog=new AppDialog(context);
						String content=context.getString(R.string.predict_verify_phone);
						appDialog.createConfirmDialog(context, content, new AppDialog.OnConfirmButtonDialogListener() {
							@Override
							public void onRightButtonClick() {
								Intent it=new Intent();
								it.setClass(context, MyAccountInfoActivity.class);
								// The account screen gets state byte 1 and the device country,
								// with its code prefixed by "+".
								it.putExtra("state", (byte)1);
								String countryCode=PalmchatApp.getOsInfo().getCountryCode();
								countryCode="+"+countryCode;
								String country=PalmchatApp.getOsInfo().getCountry(context);
								it.putExtra("code", countryCode);
								it.putExtra("name", country);
								context.startActivity(it);
							}

							@Override
							public void onLeftButtonClick() {

							}
						});
						appDialog.show();
					}else {
						AfPrizeInfo.GiftsExchange record = (AfPrizeInfo.GiftsExchange) v.getTag();
						// Type 1 opens the record's url with ACTION_VIEW; any other type goes
						// through the delivery address flow.
						if (record.type == 1) {
							Uri uri = Uri.parse(record.url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else {
							// An address saved in the "predict_address" preferences skips the
							// entry screen. Both screens start with CONFIRM_INFORMATION so
							// onActivityResult can refresh the list.
							AddressRecord addressRecord = SharePreferenceUtils.getInstance(mContext, "predict_address").getObject(JsonConstant.KEY_PREDICT_ADDRESS, AddressRecord.class);

							if (addressRecord == null) {
								Intent intent = new Intent(mContext, MyAddressActivity.class);
								intent.putExtra("giftId", record.id);
								startActivityForResult(intent, CONFIRM_INFORMATION);
							} else {
								Intent intent = new Intent(mContext, PredictAddressConfirmActivity.class);
								intent.putExtra("giftId", record.id);
								intent.putExtra("address", addressRecord);
								startActivityForResult(intent, CONFIRM_INFORMATION);
							}
						}
					}

				}
			});

			return convertView;
		}


		/**
		 * Replace mode clears first, then non-null records are added; an append with null records
		 * changes nothing.
		 */
		private void setAwardedRecords(List<AfPrizeInfo.GiftsExchange> records, boolean isLoadMore) {
			if (!isLoadMore) {
				mList.clear();
			}
			if (records != null) {
				mList.addAll(records);
			}
		}

		/**
		 * Updates the rows first, then tells the list to redraw.
		 */
		public void notifyDataSetChanged(List<AfPrizeInfo.GiftsExchange> records, boolean isLoadMore) {
			setAwardedRecords(records, isLoadMore);
			notifyDataSetChanged();
		}

		class ViewHodler {
			TextView txtNumber;
			TextView txtResult;
			TextView txtGiftName;
			TextView txtTime;
			TextView txtConfirm;
			ColorStateList resultColors;
		}
	}
}
