/*
 * Shows the user's account page: the avatar, name and Palm ID come from the cached profile, and
 * the coin balance comes from an asynchronous payment request. Rows and a button open the
 * recharge-records and recharging screens. Every HTTP request passes this fragment as its
 * listener, so results come back through AfOnResult, which is keyed by flag. That method shows the
 * balance, keeps an SMS serial, or closes the progress dialog and switches to the store. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, pushes balance changes
 * into the same balance view.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.MainLeftFragment;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfPaystoreCommon;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

public class AccountCenterFragment extends BaseFragment implements
		AfHttpResultListener {

	private final static String TAG = "AccountCenterFragment";

	private Dialog dialog;
	String mSn = null;
	TextView mTvBalance, mMyName, mMyId;
	ImageView mMyPhoto;
	/**
	 * Receives balance-refresh broadcasts for as long as the fragment exists, not only while it is
	 * visible.
	 */
	UpdatePcoinReceiver mUpdatePcoinReceiver;
	/**
	 * Time of the last recharge-button tap in milliseconds, used to ignore rapid repeats.
	 */
	long mClickRechargeTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		setContentView(R.layout.activity_account_center);

		initViews();

		return mMainView;
	}

	private void initViews() {

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.account_center);

		View backView = findViewById(R.id.back_button);
		backView.setOnClickListener(this);

		mTvBalance = (TextView) findViewById(R.id.profile_relationship_value);
		mMyPhoto = (ImageView) findViewById(R.id.img_photo);
		mMyName = (TextView) findViewById(R.id.text_name);
		mMyId = (TextView) findViewById(R.id.text_sign);
		
		findViewById(R.id.rc_item1).setOnClickListener(this);
		findViewById(R.id.rc_item2).setOnClickListener(this);
		findViewById(R.id.rc_btn).setOnClickListener(this);

		setContent();
		// Sends the balance request without waiting for it; the value arrives later in AfOnResult
		// under flag 159.
		getMyBalance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered on the host activity here and unregistered in onDestroy, so each fragment
		// instance registers exactly once.
		mUpdatePcoinReceiver = new UpdatePcoinReceiver();
		getActivity()
				.registerReceiver(mUpdatePcoinReceiver, new IntentFilter(
						"com.telnovel.palmchat.refresh_pcoin_balance"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mUpdatePcoinReceiver);
	}

	private void setContent() {
		AfProfileInfo profileInfo = CacheManager.getInstance().getMyProfile();
		String name = profileInfo.alias;

		// Only a null alias falls back to name; an empty alias is kept and then handled by the
		// check below.
		if (profileInfo.alias == null)
			name = profileInfo.name;

		if (StringUtil.isNullOrEmpty(name)
				&& !StringUtil.isNullOrEmpty(profileInfo.afId)) {
			// replace strips every 'a' in the ID, not only a leading one; for example "a12a3"
			// becomes "123".
			name = profileInfo.afId.replace("a", "");
		}

		AvatarImageInfo avatarImageInfo = new AvatarImageInfo(profileInfo.getAfidFromHead(),
				profileInfo.getSerialFromHead(),
				name, "160x160",
				profileInfo.getServerUrl(),
				profileInfo.sex);

		ImageLoader.getInstance().displayImage(mMyPhoto, avatarImageInfo);

		mMyId.setText("Palm ID:" + profileInfo.afId.replace("a", ""));
		// The derived name is used only for the avatar; this label shows the raw name field, even
		// when it is empty.
		mMyName.setText(profileInfo.name);
	}

	private void getMyBalance() {
		mAfCorePalmchat.AfHttpPaymentGetVCoin(null, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Page start and end are paired under TAG in onResume and onPause, so the analytics can
		// time how long the page is shown.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			getActivity().finish();
			break;
		case R.id.rc_item2:
			// The same key is saved locally and sent as an analytics event before the records
			// screen opens.
			new ReadyConfigXML().saveReadyInt("entry_rr");
			MobclickAgent.onEvent(context, "entry_rr");
			startActivity(new Intent(context, StoreRechargingRecordsActivity.class));
			break;
		case R.id.rc_btn:
			// ignore repeated taps within one second
			long nowTime = System.currentTimeMillis();
			if (nowTime - mClickRechargeTime < 1 * 1000) {
				// The timestamp is updated even when a tap is ignored, so steady tapping keeps the
				// window open. For taps at 0, 800 and 1600 ms, both later taps are dropped because
				// each is 800 ms after the one before.
				mClickRechargeTime = nowTime;
				PalmchatLogUtils.println("rc_btn");
				break;
			}
			mClickRechargeTime = nowTime;

			TelephonyManager tm = (TelephonyManager) PalmchatApp
					.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// The subscriber ID is read, stored in the app's OS info and passed to the core
				// before the recharging screen starts.
				PalmchatApp.getOsInfo().setImsi(tm.getSubscriberId());
				PalmchatLogUtils.println("imsi:" + tm.getSubscriberId());
				mAfCorePalmchat.AfCoreSetIMSI(PalmchatApp.getOsInfo().getImsi());
				
				
			}
			
			new ReadyConfigXML().saveReadyInt("entry_rcg");
			MobclickAgent.onEvent(context, "entry_rcg");
			Intent intent = new Intent(context, RechargingActivity.class);
			intent.putExtra("from_tag", RechargingActivity.TAG_FROM_ACCOUNT_CENTER);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void showProgressDialog() {
		// Each call builds a new dialog and overwrites the field, so dismissProgressDialog can
		// only close the most recent one.
		dialog = new Dialog(fragmentActivity, R.style.Theme_LargeDialog);
		dialog.setOnKeyListener(fragmentActivity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.show();
	}

	@Override
	public void dismissProgressDialog() {
		// Returns early when the host activity reference is null; cancel is wrapped so a failure
		// while closing only gets logged.
		if (fragmentActivity == null) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a radio-button dialog from a string array with the first entry preselected. For the
	 * recharge array, choice 0 first checks for a usable SIM and then requests an SMS serial,
	 * whose result comes back under flag 164. Choice 1 opens the card recharging screen with
	 * request code 0.
	 */
	private void createDialog(final int arrayId, int title) {
		String[] ch = getResources().getStringArray(arrayId);
		int index = 0;

		AppDialog dialog = new AppDialog(context);
		dialog.createRadioButtonDialog(context, getString(title), index,
				ch,
				new AppDialog.OnRadioButtonDialogListener() {

					@Override
					public void onRightButtonClick(int select) {
						String paytype = getResources().getStringArray(
								arrayId)[select];
						if (arrayId == R.array.array_recharge) {
							switch (select) {
							case 0:
								if (!CommonUtils.isCanUseSim(getActivity())) {
									createNoSimDialog();
								} else {
									showProgressDialog();
									mAfCorePalmchat.AfHttpPaymentSmsGetsn(null,
											AccountCenterFragment.this);

								}
								break;
							case 1:
								startActivityForResult(
										new Intent(context,
												PaymentGtRechargingActivity.class),
										0
										);

								break;
							}
						}

					}

					@Override
					public void onLeftButtonClick() {

					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Linear search that returns the first matching index, or -1 when ret is null or not found;
	 * for example, {"x","y"} with "y" gives 1.
	 */
	static int indexOf(String[] ch, String ret) {
		if (ret != null) {
			for (int i = 0; i < ch.length; i++) {
				if (ret.equals(ch[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	private void createNoSimDialog() {
		AppDialog dialog = new AppDialog(context);
		dialog.createOKDialog(context, getResources().getString(R.string.no_sim), new AppDialog.OnConfirmButtonDialogListener() {

			@Override
			public void onRightButtonClick() {

			}

			@Override
			public void onLeftButtonClick() {

			}
		});
		dialog.show();
	}
	/**
	 * Does nothing once detached. Otherwise it marks the store as current in the left menu, swaps
	 * in a new StoreFragment, closes the sliding menu if one exists and notifies the switch
	 * listener.
	 */
	private void toStore(){
		if(getActivity()!=null){
			MainLeftFragment.setCurrentFragment(MainLeftFragment.ACTION_TO_STORE);
			replaceFragment(R.id.slidingmenu_content,new StoreFragment());
			if(menu!=null){
				menu.showContent();
			}
			if(app.onSwitchFragment!=null){
				app.onSwitchFragment.OnSwitchFragment();
			}
		}
	}
	/**
	 * Called for each request started with this fragment as listener. A non-zero code takes the
	 * error path, and a zero code takes the success path.
	 */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {

		PalmchatLogUtils.println("AccountCenterFragment: flag = " + flag + " code="
				+ code + " result= " + result);

		if (code != 0) {
			PalmchatLogUtils.println("AccountCenterFragment error: flag = " + flag
					+ " code=" + (code - 1792));

			// On error, stops before touching any views when the fragment is detached or its
			// activity is finishing.
			if (!isAdded() || context == null || context.isFinishing()) {
				return;
			}

			switch (flag) {
			case 159: // get balance
				Consts.getInstance().showToast(context, code, flag, http_code);
				break;

			case 164: // sms get sn
				dismissProgressDialog();

				ToastManager.getInstance().show(context,
						R.string.recharging_failed);
				break;

			case 165: // sms recharge
				dismissProgressDialog();

				ToastManager.getInstance().show(context,
						R.string.recharging_failed);
				break;

			default:
				break;
			}

			return;
		}

		switch (flag) {

		case 159: // get balance
			// Both the balance and SMS recharge results are cast to Integer, and the value is
			// shown in the same balance view.
			int pCoin = (Integer) result;
			mTvBalance.setText(String.valueOf(pCoin));

			break;
		case 164: // sms get sn
			AfPaystoreCommon temp = (AfPaystoreCommon) result;
			AfPaystoreCommon.AfPaymentSmsGetsn afPaymentSmsGetsn = (AfPaystoreCommon.AfPaymentSmsGetsn) temp.obj;

			// The serial from the SMS get-sn response is kept in mSn, and the progress dialog
			// closes only if the fragment is still attached.
			mSn = afPaymentSmsGetsn.sn;

			if (isAdded())
				dismissProgressDialog();

			break;

		case 165: // sms recharge
			dismissProgressDialog();
			PalmchatLogUtils.println("REQ_PAYMENT_SMS_RECHARGE success");
			int pCoin2 = (Integer) result;
			mTvBalance.setText(String.valueOf(pCoin2));

			if (isAdded()) {
				dismissProgressDialog();
				toStore();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Inner class, so it writes directly to the enclosing fragment's balance view.
	 */
	class UpdatePcoinReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// update UI
			String action = intent.getAction();
			if ("com.telnovel.palmchat.refresh_pcoin_balance".equals(action)) {
				// A broadcast without a "balance" extra shows 0.
				int balance = intent.getIntExtra("balance", 0);

				mTvBalance.setText(String.valueOf(balance));
			}
		}
	}
}
