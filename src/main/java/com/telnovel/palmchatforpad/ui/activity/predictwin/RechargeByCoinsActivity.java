/*
 * Lets the user turn coins into points for the predict-win feature. init asks the server for the
 * coin balance, findViews builds one radio option per COIN package from the cached lottery setup,
 * and the confirm button sends a recharge request for the chosen coin amount. Every server reply
 * arrives in AfOnResult and is handled by its flag. A successful recharge saves the returned
 * balance and starts a delayed points poll, which either stores the new points and shows a success
 * dialog or retries until a fixed count runs out; refreshPoints and AfOnResult share the poll
 * counter and the Handler.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.AppDialog.OnConfirmButtonDialogListener;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfLottery;
import com.core.AfLottery.LotteryInit;
import com.core.AfLottery.PayInfo;
import com.core.AfLottery.PointsInfo;
import com.core.AfPalmchat;
import com.core.AfPrizeInfo;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RechargeByCoinsActivity extends BaseActivity implements
		AfHttpResultListener, OnClickListener {

	private TextView titleText;
	private TextView mTVCoinsNumbers;
	private RadioGroup mRadioGroup;
	private static final String TAG = RechargeByCoinsActivity.class.getSimpleName();
	private AfPalmchat mAfCorePalmchat;
	private String mAfid;
	/**
	 * Coins of the selected option, read from the radio button's tag when the confirm button is
	 * pressed.
	 */
	private Integer mRechargeCoins;
	/**
	 * Balance from the recharge reply, shown in the success dialog once the points refresh
	 * succeeds.
	 */
	private long mBalance;
	/**
	 * Runs the delayed points polls; its pending callbacks are cleared in onDestroy.
	 */
	private Handler mTimer = new Handler();
	private int G_REFRESH_POINTS_TIMES = 2; // refresh 2 times
	/**
	 * Maps each package's coin amount to its option label, and the keys also serve as radio button
	 * tags. Two packages with the same coin amount leave one option, and the later label wins.
	 */
	private Map<Object, String> mPointsTypeMap = new HashMap<Object, String>();
	/**
	 * Sent with each recharge request; it stays null when no COIN pay type is cached.
	 */
	private String frontURL = null;

	/**
	 * Fills mPointsTypeMap and frontURL from the cached lottery setup, taking only pay types named
	 * COIN in any letter case. Nothing is added when the setup or its pay list is null.
	 */
	public void generatePointsTypeMap() {
		LotteryInit lotteryInit = CacheManager.getInstance().getLotteryInit();
		if(lotteryInit != null){
			ArrayList<PayInfo> piList = lotteryInit.payInfo_list;
			if (piList != null) {
				for (int i = 0; i < piList.size(); i++) {
					if (piList.get(i).paytypename.equalsIgnoreCase("COIN")) {
						frontURL = piList.get(i).front_url;
						ArrayList<PointsInfo> pointsInfosList = piList.get(i).pointsInfo_list;
						for (int j = 0; j < pointsInfosList.size(); j++) {
							PointsInfo piInfo = pointsInfosList.get(j);
							String strTitle = getResources().getString(
									R.string.coin_recharge_option_stl);
							// Fills the label template: {$xxx} gets the coins, {$yyy} the points,
							// and {$zzz} the bonus, which is points times extra over 100, so 500
							// points with extra 20 show a bonus of 100.
							strTitle = strTitle
									.replace("{$xxx}", String.valueOf(piInfo.coins))
									.replace("{$yyy}", String.valueOf(piInfo.points))
									.replace("{$zzz}",
											String.valueOf(piInfo.points * piInfo.extra
													/ 100));

							mPointsTypeMap.put(piInfo.coins, strTitle);
						}
					}
				}
			}
		}
	}

	@Override
	public void findViews() {
		setContentView(R.layout.activity_rechargebycoins);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.recharge_by_coins);
		mTVCoinsNumbers = (TextView) findViewById(R.id.rechargebycoins_number);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.btn_ok_coins).setOnClickListener(this);
		// Must run before the buttons are built, because the loop below reads the map it fills.
		generatePointsTypeMap();
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_list);
		if (mPointsTypeMap != null) {
			// Buttons follow the HashMap's iteration order, which need not match the order of the
			// cached package list.
			Object[] keySet = mPointsTypeMap.keySet().toArray();
			for (int i = 0, length = keySet.length; i < length; i++) {
				RadioButton radioBtn = (RadioButton) LayoutInflater.from(context).inflate(
						R.layout.dialog_redio_button, null);
				// Ids are the loop index 0, 1, 2 and so on, which is what lets check(0) below
				// select the first added button.
				radioBtn.setId(i);
				radioBtn.setText(mPointsTypeMap.get(keySet[i]));
				radioBtn.setTag(keySet[i]);
				mRadioGroup.addView(radioBtn, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		mRadioGroup.check(0);
	}

	@Override
	public void init() {
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		mAfid = profile.afId;
		// The reply arrives in AfOnResult under flag 202 and fills the coin count text.
		mAfCorePalmchat.AfHttpPredictGetCoins(mAfid, this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用,因为 onPause中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops pending poll callbacks so that none calls the server after the screen is gone.
		mTimer.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void onBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBack();
			break;
		case R.id.btn_ok_coins:
			showProgressDialog(R.string.please_wait); // 显示等待框
			int rbID = mRadioGroup.getCheckedRadioButtonId(); // 获取当前选中的button的ID
			RadioButton rb = (RadioButton) findViewById(rbID);
			// No button is checked, for instance when no COIN packages were cached, so the wait
			// dialog is closed and nothing is sent.
			if (rb == null) {
				dismissProgressDialog();
				break;
			}
			// The tag holds the map key that findViews set on the button.
			mRechargeCoins = (Integer) rb.getTag();
			mAfCorePalmchat
					.AfHttpPaymentRecharge(198, mAfid,
							"", "", mRechargeCoins, "", frontURL,
							"PREDICT_WIN", this);
			break;

		default:
			break;
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		PalmchatLogUtils.println("flag = " + flag
				+ " code=" + code + " result= " + result);
		// Code 0 means success; any other code goes to the error branch below.
		if (code == 0) {
			switch (flag) {
			case 185: // points refresh
				if (result != null) {
					AfLottery mAfLottery = (AfLottery)result;
					AfLottery.BetInfo betInfo = mAfLottery.betInfo;
					// Missing bet info means the points are not updated yet, so another poll is
					// tried.
					if(betInfo != null){
						PalmchatApp.getApplication().setMyPoints(betInfo.points);
						dismissProgressDialog();

						String successTips = getResources().getString(R.string.recharge_coins_success_tips);
						successTips = successTips.replace("{$xxx}", String
								.valueOf(mBalance));
						createTipsDialog(successTips);
					}else{
						refreshPoints();
					}
					
				}
				break;
			case 198: // recharge request
				// The poll is scheduled here, so its first request goes out 5 seconds after this
				// reply.
				refreshPoints();
				AfPrizeInfo prizeInfo = (AfPrizeInfo) result;
				if (prizeInfo != null) {
					AfPrizeInfo.PaymentInfo paymentInfo = prizeInfo.paymentInfo;
					mBalance = paymentInfo.balance;
				}
				break;
			case 202: // coin balance
				if (result != null) {
					mTVCoinsNumbers.setText(String.valueOf(result));
				}
				break;
			default:
				break;
			}
		} else {
			switch (flag) {
			case 185:
				// A failed points request counts as one poll attempt and schedules the next one.
				refreshPoints();
				break;
			case 198:
				dismissProgressDialog();
				// Only -220 carries a payment result, and its balance is shown in the toast; other
				// codes use the shared error toast.
				if (code == -220) {
					AfPrizeInfo prizeInfo = (AfPrizeInfo) result;
					if (prizeInfo != null) {
						AfPrizeInfo.PaymentInfo paymentInfo = prizeInfo.paymentInfo;
						     if(!isFinishing()){
						    	 String failedTips = getResources().getString(R.string.recharge_coins_failed_tips);
							    failedTips = failedTips.replace("{$xxx}", String
										.valueOf(paymentInfo.balance));
						    	 ToastManager.getInstance().show(context, failedTips);
							}
					}
				} else {
					Consts.getInstance().showToast(context, code, flag, http_code);
				}
				break;
			case 202:
				Consts.getInstance().showToast(context, code, flag, http_code);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Confirming or cancelling the dialog both finish the activity, and nothing is shown once the
	 * activity is already finishing.
	 */
	private void createTipsDialog(String tips) {
		if (!isFinishing()) {
			final AppDialog dialog = new AppDialog(context);
			dialog.createSuccessDialog(context, "", tips,
					new OnConfirmButtonDialogListener() {

						@Override
						public void onRightButtonClick() {
							back();
						}

						@Override
						public void onLeftButtonClick() {

						}
					});
			dialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					back();
					
				}
			});
			dialog.show();
		}
	}

	private void back() {
		finish();
	}

	/**
	 * Schedules a points request 5 seconds later while attempts remain. The counter starts at 2:
	 * the first two calls each post a request and leave it at 1, then 0. The third call finds 0,
	 * resets the counter to 2, closes all dialogs and shows the timeout dialog.
	 */
	private void refreshPoints() {
		if (G_REFRESH_POINTS_TIMES-- > 0) {
			mTimer.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshPointsInternal();
				}
			}, 5000);
		} else {
			G_REFRESH_POINTS_TIMES = 2;
			dismissAllDialog();
			createTipsDialog(getResources().getString(R.string.sms_recharge_timeout));
		}
	}

	private void refreshPointsInternal() {
		mAfCorePalmchat.AfHttpPredictGetPoints(mAfid, this);
	}
}
