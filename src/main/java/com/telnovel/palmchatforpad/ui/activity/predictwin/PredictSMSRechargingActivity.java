/*
 * Buys prediction-game points with premium SMS. It reads the SMS pay options from the cached
 * lottery config, asks the server for an SMS channel, confirms the cost with the user, then sends
 * one SMS per 100-coin unit and reports each delivered SMS to the server. After the last send it
 * polls the points balance until the expected credit shows up. Control moves between AfOnResult
 * (flag 200 channel reply, 199 recharge acknowledgement, 185 points query) and SmsRecvReceiver
 * (sent status); mSendIndex counted against mSendCount decides whether to send again or start
 * polling.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.AppUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfLottery;
import com.core.AfPalmchat;
import com.core.AfPrizeInfo;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: Predict win charge with SMS
 */
public class PredictSMSRechargingActivity extends BaseActivity implements AfHttpResultListener {

	private static final String TAG = PredictSMSRechargingActivity.class.getSimpleName();

	/**
	 * Serial from the latest channel reply; it is passed with each recharge report after a
	 * successful send.
	 */
	private String mSn = null;
    private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private static final String EXTRA_SENT_TOKEN = "sent_token";
	/**
	 * Random 130-bit value in base 32 attached to every sent-status intent; the receiver ignores
	 * broadcasts without it, so only this instance's sends drive the flow.
	 */
	private final String mSentToken = new BigInteger(130, new SecureRandom()).toString(32);
	private String mPort = null;
    private String mSMSContent = null;
	/**
	 * Number of SMS needed: the chosen coin amount divided by the 100 price unit, fixed on the
	 * first channel reply.
	 */
	private int mSendCount = 0;
	/**
	 * Confirmed sends so far: raised on each recharge acknowledgement and lowered on a send or
	 * server failure.
	 */
	private int mSendIndex = 0;
	/**
	 * Only channel entries whose price equals this string are used, and it is the per-SMS coin
	 * value in the count and points arithmetic.
	 */
	private static final String mPriceUnit = "100";

	/**
	 * Only the first channel reply builds the message and asks for confirmation; later replies
	 * just refresh mSn and send the next SMS.
	 */
	private boolean mFirstGetSN = true;
	private Handler mTimer = new Handler(); 
	/**
	 * Balance polls left before a timeout message; refreshPoints resets it to 2 once they run out.
	 */
	private int G_REFRESH_POINTS_TIMES = 2;
	private Handler mSMSTimeout = new Handler();
	/**
	 * Cleared after each send and set by the receiver; the 60-second check in sendSms reports a
	 * timeout only while it is still false.
	 */
	private boolean mIsSendOK = false;
	private AfPalmchat mAfCorePalmchat;
	private String mAfid;
	/**
	 * Both maps are keyed by coin amount: one holds the option title, the other the total points
	 * (base plus bonus) that amount buys.
	 */
	private Map<Object, String> mPointsTypeMap = new HashMap<Object, String>();
	private Map<Object, Long> mMoneyPointsMap = new HashMap<Object, Long>();
	private Integer mRechargeCoins;
	private long mSendPointsTotal;

	private SmsRecvReceiver mSmsReceiver;
	private String frontURL = null;
	private String frontURL1 = null;

	/** 发送短信等待框 **/
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Scans every pay type named SMS, ignoring case, and fills both maps from its point options;
	 * if several match, the front URLs of the last one win and duplicate coin amounts overwrite
	 * earlier entries.
	 */
	public void generatePointsTypeMap() {
		AfLottery.LotteryInit lotteryInit = CacheManager.getInstance().getLotteryInit();
		if (lotteryInit != null) {
			ArrayList<AfLottery.PayInfo> piList = lotteryInit.payInfo_list;
			if (piList != null) {
				for (int i = 0; i < piList.size(); i++) {
					if (piList.get(i).paytypename.equalsIgnoreCase("SMS")) {
						frontURL = piList.get(i).front_url;
						frontURL1 = piList.get(i).front_url1;
						ArrayList<AfLottery.PointsInfo> pointsInfos = piList.get(i).pointsInfo_list;

						for (int j = 0; j < pointsInfos.size(); j++) {
							AfLottery.PointsInfo piInfo = pointsInfos.get(j);
							// Bonus is a percentage of the base: 500 points with extra 20 gives
							// 500*20/100 = 100, so the map stores 600; extra 0 picks the title
							// without a bonus.
							long lPoints = piInfo.points * piInfo.extra / 100L;
							String strTitle;
							if (0L < lPoints) {
								strTitle = getResources().getString(R.string.sms_recharge_option_stl);
								strTitle = strTitle.replace("{$xxx}", String.valueOf(piInfo.coins))
                                        .replace("{$yyy}", String.valueOf(piInfo.points))
                                        .replace("{$zzz}", String.valueOf(lPoints));
							} else {
								strTitle = getResources().getString(R.string.sms_recharge_option_stl_no_plus);
								strTitle = strTitle.replace("{$xxx}", String.valueOf(piInfo.coins))
                                        .replace("{$yyy}", String.valueOf(piInfo.points));
							}
							mPointsTypeMap.put(piInfo.coins, strTitle);
							mMoneyPointsMap.put(piInfo.coins, piInfo.points + lPoints);
						}
					}
				}
			}
		}
	}

	@Override
	public void findViews() {
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		mSmsReceiver = new SmsRecvReceiver();
		// The receiver must be registered before any SMS goes out; onDestroy unregisters it.
		registerReceiver(mSmsReceiver, new IntentFilter(SENT_SMS_ACTION));
	}

	@Override
	public void init() {

		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		mAfid = profile.afId;
		generatePointsTypeMap();

		// No SMS options in the config means this country cannot pay by SMS, so the screen closes.
		if (mPointsTypeMap.size() <= 0) {
			ToastManager.getInstance().show(context, R.string.sms_not_support_country);
			finish();
		} else {
			// HashMap key order is not defined, so this is just one of the configured amounts; the
			// cast needs the keys to be Integer.
			mRechargeCoins = (Integer) mPointsTypeMap.keySet().toArray()[0];
			showProgressDialogEx(getResources().getString(R.string.please_wait));
			// The reply comes back to AfOnResult as flag 200.
			mAfCorePalmchat.AfHttpPaymentGetSMS(mAfid, frontURL, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops pending balance polls so none call back after the activity is gone.
		mTimer.removeCallbacksAndMessages(null);
		super.onDestroy();
		unregisterReceiver(mSmsReceiver);
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	private void back() {
		finish();
	}
	
	private void showProgressDialogEx(String strText) {
		if(!isFinishing()){
			// Built once and reused; later calls only show it again with new text.
			if (dialog == null) {
				dialog = new Dialog(PredictSMSRechargingActivity.this, R.style.Theme_LargeDialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_loading);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							PredictSMSRechargingActivity.this.finish();
							return true;
						}

						return false;
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// swallow the first back press so the loading dialog stays open
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							return true;
						}
						return false;
					}
				});
			}
	
			if (dialog != null) {
				dialog.show();
				TextView tvTips = (TextView) dialog.findViewById(R.id.textview_tips);
				tvTips.setText(strText);
			}
		}
	}

	private void dismissProgress() {
		// Skipped while finishing; errors from cancel are printed and ignored.
		if(!isFinishing()){
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.cancel();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void createDialog() {
		AppDialog appDialog = new AppDialog(context);
		appDialog.createRadioButtonDialogEx(context, "", 0, mPointsTypeMap, new AppDialog.OnRadioButtonDialogListenerEx() {
			@Override
			public void onRightButtonClick(int id) {
			}

			@Override
			public void onRightButtonClick(int id, Object tag) {
				mRechargeCoins = (Integer) tag;
				if (!CommonUtils.isCanUseSim(PredictSMSRechargingActivity.this)) {
					createTipsDialog(getResources().getString(R.string.no_sim));
				} else {
					showProgressDialogEx(getResources().getString(R.string.please_wait));
					mAfCorePalmchat.AfHttpPaymentGetSMS(mAfid, frontURL, PredictSMSRechargingActivity.this);
				}
			}

			@Override
			public void onLeftButtonClick() {
				back();
			}
		});

		appDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				back();
			}
		});

		appDialog.show();
	}

	private void createTipsDialog(String strText) {
		if(!isFinishing()){
			AppDialog dialog = new AppDialog(context);
			dialog.createSuccessDialog(context, "", strText,
					new AppDialog.OnConfirmButtonDialogListener() {
				@Override
				public void onRightButtonClick() {
					back();
				}
				
				@Override
				public void onLeftButtonClick() {
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					back();
				}
			});
			dialog.show();
		}
	}

	private void createSmsRechargeDialog(AfPrizeInfo.SmsInfo payment) {

		if(!isFinishing()){
			AppDialog dialog = new AppDialog(context);
			String message = getResources().getString(R.string.sms_recharge_tips_predict);
			// For example, 600 points and coins 500 give a message with the point total and "500"
			// followed by the channel's currency text.
			message = message.replace("{$xxx}", String.valueOf(mMoneyPointsMap.get(mRechargeCoins)))
                    .replace("{$yyy}", mRechargeCoins + payment.currency);
			dialog.createConfirmDialog(context, "", message,
					new AppDialog.OnConfirmButtonDialogListener() {
						@Override
						public void onRightButtonClick() {

							// The SIM is checked again here because its state may have changed
							// since the channel was fetched.
							if (CommonUtils.isCanUseSim(PredictSMSRechargingActivity.this)) {
								handleSMS();
							} else {
								createTipsDialog(getResources().getString(R.string.no_sim));
							}

						}

						@Override
						public void onLeftButtonClick() {
							back();
						}
					});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					back();
				}
			});
			dialog.show();
		}
	}

	private class SmsRecvReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without this instance's token are ignored.
			if (intent == null || !mSentToken.equals(intent.getStringExtra(EXTRA_SENT_TOKEN))) {
				return;
			}
			// Set for success and failure alike, so a reported failure does not also raise the
			// 60-second timeout.
			mIsSendOK = true;
			
			if (getResultCode() == Activity.RESULT_OK) {
				// The server acknowledgement comes back to AfOnResult as flag 199.
				mAfCorePalmchat.AfHttpPaymentRecharge(199,
						mAfid, "", "", 0, mSn, frontURL1, "PREDICT_WIN", PredictSMSRechargingActivity.this);
				}
				else {
					// If earlier sends went through, their credit is still polled for; with none
					// left, the purchase is reported as failed.
					mSendIndex--;
					PalmchatLogUtils.println("SmsRecvReceiver onReceive send sms failure");
					if (mSendIndex > 0) {
						refreshPoints();
					}
					else {
						ToastManager.getInstance().show(context, R.string.recharging_failed);
						if(!isFinishing())
						    finish();
					}
				}
		}
	}

	private void refreshPoints() {
		// Post-decrement: from 2, the first two calls each schedule a poll 5 s later, and the
		// third resets the counter and shows the timeout tip.
		if (G_REFRESH_POINTS_TIMES-- > 0) {
			mTimer.postDelayed(new Runnable() { 
				public void run() {
					refreshPointsInternal();
				}
			}, 5000);
		} else {
			G_REFRESH_POINTS_TIMES = 2;
			dismissProgress();
			createTipsDialog(getResources().getString(R.string.sms_recharge_timeout));
		}
	}

	private void refreshPointsInternal() {
		// Expected credit is sends × 100 × 10: 5 confirmed sends give 5000 points. The answer
		// arrives as flag 185.
		mSendPointsTotal = mSendIndex * Integer.valueOf(mPriceUnit).intValue() * 10;
		mAfCorePalmchat.AfHttpPredictGetPoints(mAfid, this);
	}

	private void createSuccessDialog() {
		if(!isFinishing()){
			String message = getResources().getString(R.string.recharge_points_success);
			message = message.replace("{$xxx}", String.valueOf(mSendPointsTotal));
			AppDialog dialog = new AppDialog(context);
			dialog.createSuccessDialog(context, "", message,
					new AppDialog.OnConfirmButtonDialogListener() {
				@Override
				public void onRightButtonClick() {
					finishAfterSuccess();
				}
				
				@Override
				public void onLeftButtonClick() {
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finishAfterSuccess();
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
						finishAfterSuccess();
						return true;
					}
					return false;
				}
			});
			dialog.show();
		}
	}

	private void finishAfterSuccess(){
		finish();
	}

	private void sendSms(final String pNum, final String pContent) {
		
		final Intent sentIntent = new Intent(SENT_SMS_ACTION);  
		sentIntent.setPackage(getPackageName());
		sentIntent.putExtra(EXTRA_SENT_TOKEN, mSentToken);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each send.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);  

		final String strRealNum = CommonUtils.getRealPhoneNO(pNum);
		
		SmsManager smsManager = SmsManager.getDefault();
		// Long content is split into parts, and every part reports through the same sentPI, so the
		// receiver can run once per part.
		List<String> divideContents = smsManager.divideMessage(pContent);
		for (String text : divideContents) {
			smsManager.sendTextMessage(strRealNum, null, text, sentPI, null);
		}
		mIsSendOK = false;
		// Without a sent-status broadcast within 60 s, the progress dialog is dropped and a
		// timeout tip is shown.
		mSMSTimeout.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mIsSendOK) {
					dismissProgress();
					createTipsDialog(getResources().getString(R.string.sms_recharge_timeout));
				}
			}
		}, 60000);
	}

	@Override
	public void AfOnResult(int http_handle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.println("flag = "+flag +" code="+code+" result= "+result);
		if (code == 0) {
			switch (flag) {
			case 199:
				// One more SMS acknowledged; either fetch a fresh channel and serial for the next
				// send or start polling the balance.
				mSendIndex++;
				if (mSendIndex < mSendCount ) {
					// mFirstGetSN is already false, so this reply goes straight to handleSMS
					// without another confirmation.
					mAfCorePalmchat.AfHttpPaymentGetSMS(mAfid, frontURL, this);
				}
				else
				{
					refreshPoints();
				}
				break;

			case 200:
				AfPrizeInfo prizeInfo = (AfPrizeInfo) result;

				if (prizeInfo != null) {
					ArrayList<AfPrizeInfo.SmsInfo> siList = prizeInfo.smsInfo;

					for (AfPrizeInfo.SmsInfo smsInfo : siList) {

						if (CommonUtils.isEmpty(smsInfo.price)) {
							continue;
						}

						// Only the entry priced exactly "100" is used; the break at the end stops
						// after the first match.
						if (mPriceUnit.equalsIgnoreCase(smsInfo.price)) {

							int nPrice = Integer.valueOf(smsInfo.price);
							if (nPrice != 0) {
								// A matching channel with no currency cannot be shown to the user,
								// so the screen closes; this break leaves only the inner loop.
								if (smsInfo == null || TextUtils.isEmpty(smsInfo.currency)) {
									ToastManager.getInstance().show(this, R.string.no_payment_channel);
									finish();
									break;
								}
								mSn = smsInfo.sn;
								if (mFirstGetSN) {
									mFirstGetSN = false;

									// Integer division: 500 coins gives 5 SMS, and under 100 coins
									// gives 0, in which case handleSMS sends nothing.
									mSendCount = mRechargeCoins / nPrice;
									mPort = smsInfo.port;
									mSMSContent = smsInfo.sms_content;

									String versionName = AppUtils.getAppVersionName(this);
									String osVersion = PalmchatApp.getOsInfo().getOsVersion();
									AfProfileInfo profile = CacheManager.getInstance().getMyProfile();

									// Fills the #…# placeholders in the server's SMS template with
									// profile, device and app data; null values become empty, and
									// sex 0 becomes M, anything else F.
									mSMSContent = mSMSContent.replace("#afid#", profile.afId == null ? "" : profile.afId)
											.replace("#country#", profile.country == null ? "" : profile.country)
											.replace("#province#", profile.region == null ? "" : profile.region)
											.replace("#city#", profile.city == null ? "" : profile.city);
									osVersion = osVersion == null ? "" : osVersion;
									mSMSContent = mSMSContent.replace("#sys#", osVersion)
											.replace("#sex#", profile.sex == 0 ? "M": "F")
											.replace("#model#", Build.MODEL == null ? "" : Build.MODEL);
									versionName = versionName == null ? "" : versionName;
									mSMSContent = mSMSContent.replace("#version#", versionName);

									createSmsRechargeDialog(smsInfo);
								} else {
									handleSMS();
								}

								break;
							}
						}
					}
				}

				break;

			case 185:
				if (result != null) {
					AfLottery mAfLottery = (AfLottery) result;
					AfLottery.BetInfo betInfo = mAfLottery.betInfo;
					if (betInfo != null) {
						long lPrimaryPoints = PalmchatApp.getApplication().getMyPoints();
						// Credit counts as arrived once the server balance reaches the local
						// balance plus the expected points; otherwise the balance is polled again.
						if (betInfo.points >= (lPrimaryPoints + mSendPointsTotal)) {
							PalmchatApp.getApplication().setMyPoints(betInfo.points);
							// Briefly shows 100% before the dialog is cancelled and the success
							// dialog opens.
							showProgressDialogEx(getResources().getString(R.string.predict_recharging) + "100%");
							dismissProgress();
							createSuccessDialog();
						} else {
							refreshPoints();
						}
					}
				}
				break;
			}
		} else {
			
			dismissProgress();
			switch (flag) {
			case 199:
			case 200:
				// On a failure before any send this goes to -1, so the code-specific message below
				// is shown.
				mSendIndex--;
				if (mSendIndex > 0) {
					refreshPoints();
					break;
				}
				// -212 and -213 get their own tips, which close the screen when confirmed or
				// cancelled; any other code shows a generic toast and finishes.
				if (code == -212) {
					createTipsDialog(getResources().getString(R.string.cannot_recharge_24hours));
				} else if (code == -213) {
					createTipsDialog(getResources().getString(R.string.sms_not_support_country));
				} else {
					Consts.getInstance().showToast(context, code, flag, http_code);
					if(!isFinishing())
					    finish();
				}
				break;
			case 185:
				// A failed balance query counts as one poll and is retried while polls remain.
				refreshPoints();
				break;
			}
		}
	}

	/**
	 * 发送短信前点击
	 */
	private void handleSMS() {
		if (mSendCount > 0) {
			if (mSendIndex < mSendCount) {
				// The last send shows 80%, leaving 100% for the confirmed credit; with 5 sends,
				// earlier ones show 20, 40, 60 and 80%.
				if(mSendIndex == mSendCount - 1){
					showProgressDialogEx(getResources().getString(R.string.predict_recharging) + "80%");
				}
				else{
				    showProgressDialogEx(getResources().getString(R.string.predict_recharging) + ((mSendIndex + 1) * 100 / mSendCount) + "%");
				}
				sendSms(mPort, mSMSContent);
			}
		}
	}
}
