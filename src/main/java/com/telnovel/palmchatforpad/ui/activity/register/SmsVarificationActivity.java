/*
 * Waits for the verification SMS after a phone number was submitted, then routes to sign-up, reset
 * or phone binding with a success flag. Two runnables share mainHandler. A poll every two seconds
 * compares the app's stored recovery text with sendContent and sometimes queries the SMS inbox. A
 * one-second countdown advances the progress bar and reports failure once CommonUtils.getTimeLeft
 * returns an empty or null string. Whichever reaches toTargetActivity first clears both runnables
 * and the stored text, so only one route is taken, and the back key is swallowed meanwhile.
 */
package com.telnovel.palmchatforpad.ui.activity.register;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoBindPhoneFailureActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.umeng.analytics.MobclickAgent;

/**
 * sms verification activity
 */
public class SmsVarificationActivity extends BaseActivity implements
		AppDialog.OnConfirmButtonDialogListener {
	private AppDialog appDialog;
	private View view;
	private TextView vTitleText;
	private TextView vTextViewCountryCode;
	private EditText vEditPhone;
	private String countryCode;
	private String phoneNum;
	/**
	 * Text the incoming SMS must carry. It is read from the intent in findViews, replaced in
	 * onResume by the stored preference value, and re-read on every poll run.
	 */
	private String sendContent;

	/**
	 * Route selector read from the intent; toTargetActivity lists its values.
	 */
	private String mAction;
	/**
	 * Milliseconds the poll has run, raised by 2000 per retry; the poll stops retrying once this
	 * reaches 600000, which is ten minutes.
	 */
	private int mTimer;
	private int mResetTimer;

	ProgressBar vProgressBar;

	private TextView vTextViewTimeLeft;

	// countdown length in seconds
	private int timeTotal = 10;
	// seconds left
	private int timeTotalTemp = 10;
	/**
	 * Countdown ticks done so far; divided by timeTotal it gives the progress bar share.
	 */
	private int timeSum = 0;

	Handler mainHandler = new Handler();
	Runnable runnable = new Runnable() {

		public void run() {
			// Each tick leaves one second fewer and counts one more done. After the third tick
			// timeSum is 3, so progress is 3/10 = 0.3 and the bar is set to 30.
			timeTotalTemp--;
			timeSum++;
			String timeLeft = CommonUtils.getTimeLeft(timeTotalTemp);
			PalmchatLogUtils.println("SmsVarification  runnable  timeTotalTemp  " + timeTotalTemp);
			// A non-empty time text means time remains, so the tick reschedules itself. An empty
			// or null text ends the wait as a failure.
			if (TextUtils.isEmpty(timeLeft) == false) {
				vTextViewTimeLeft.setText(timeLeft);
				double progress = (double) timeSum / (double) timeTotal;
				int progressPercent = (int) (progress * 100);
				vProgressBar.setProgress(progressPercent);
				mainHandler.postDelayed(this, 1000);
			} else {
				PalmchatLogUtils.println("SmsVarification  jump  activity");
				toTargetActivity(false);
			}
		}
	};

	@Override
	public void findViews() {
		setContentView(R.layout.activity_sms_varification);
		view = findViewById(R.id.frameLayout_left);
		view.setVisibility(View.GONE);
		

		vTitleText = (TextView) findViewById(R.id.title_text);
		vTitleText.setText(getString(R.string.sms_verification));

		vTextViewCountryCode = (TextView) findViewById(R.id.cty_code);
		vEditPhone = (EditText) findViewById(R.id.edit_phone);
		vProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		vTextViewTimeLeft = (TextView) findViewById(R.id.tv_time_left);

		countryCode = getIntent().getStringExtra(JsonConstant.KEY_COUNTRY_CODE);
		phoneNum = getIntent().getStringExtra(JsonConstant.KEY_PHONE);

		sendContent = getIntent().getStringExtra("send_content");

		mAction = getIntent().getStringExtra(JsonConstant.KEY_ACTION);

		vTextViewCountryCode.setText(countryCode);
		vEditPhone.setText(phoneNum);

		// The SMS poll starts at once; the countdown's first tick comes one second later. Both run
		// on mainHandler, and toTargetActivity removes them both, whichever path reaches it.
		verifySms();
		mainHandler.postDelayed(runnable, 1000);

	}

	@Override
	public void init() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the value taken from the intent. Because the poll reads the field on each run,
		// later checks match against this stored value.
		sendContent = SharePreferenceUtils.getInstance(context)
				.getSendContent();
		MobclickAgent.onPageStart("SmsVarificationActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SmsVarificationActivity");
		MobclickAgent.onPause(this);
	}

	private void verifySms() {

		// Restarts the elapsed time; the first check is posted with no delay.
		mTimer = 0;

		final Handler handler = mainHandler;

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Text saved on the app object. Here a match is any text containing sendContent,
				// while the inbox check below needs an exact body match.
				String smsMsg = app.getRecoveryVerify();

				PalmchatLogUtils.e("text", "Receiced  " + smsMsg + "->"
						+ mTimer);

				if (!TextUtils.isEmpty(smsMsg)
						&& smsMsg.contains(sendContent)) {

					toTargetActivity(true);
				} else {
					// Retries every 2000 ms until 600000 ms, which is up to 300 retries.
					if (mTimer < 1000 * 60 * 10) {
						mTimer += 2000;

						// The inbox is queried when mTimer reaches 30000, which is the fifteenth
						// retry, or when mResetTimer holds one of the listed values. Every other
						// retry only reschedules.
						if (mTimer == 30000 || mResetTimer == 60000
								|| mResetTimer == 90000 || mResetTimer == 120000
								|| mResetTimer == 150000
								|| mResetTimer == 180000
								|| mResetTimer == 210000
								|| mResetTimer == 240000
								|| mResetTimer == 270000) {
							if (getLastSmsInfo(sendContent)) {
								toTargetActivity(true);
							} else {
								handler.postDelayed(this, 2000);
							}
						} else {
							handler.postDelayed(this, 2000);
						}

					} else {
						PalmchatLogUtils.e("text", smsMsg + "->" + mTimer);

						// time is up, check the inbox one last time
						if (getLastSmsInfo(sendContent)) {
							toTargetActivity(true);
						} else {
							// With no repost the poll stops for good, and routing is left to the
							// countdown.
							handler.removeCallbacks(this);
							mTimer = 0;
						}
					}
				}
			}
		});

	}

	/**
	 * Scans the newest inbox messages, at most ten, for one whose body equals smsStr exactly and
	 * whose date is within five minutes of now. It returns true on the first hit. A thrown
	 * exception goes to the catch, and the finally block closes the cursor in every case.
	 */
	private boolean getLastSmsInfo(String smsStr) {
		boolean isFind = false;
		Cursor cur = null;
		try {
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };

			Uri uri = Uri.parse("content://sms/inbox");

			cur = cr.query(uri, projection, null, null, "date desc"); // 按日期降序

			int i = 1;
			// moveToNext runs before the count check, so rows past the tenth are never read. With
			// ten or more rows and no match, the loop logs i as 11.
			while (cur.moveToNext() && i <= 10) {
				int smsbodyColumn = cur.getColumnIndex("body");
				int dateColumn = cur.getColumnIndex("date");

				String smsbody = cur.getString(smsbodyColumn); // 短消息正文

				long date = Long.parseLong(cur.getString(dateColumn));
				PalmchatLogUtils.e("smsbody", smsbody);
				PalmchatLogUtils.e("date", date + "");
				boolean isInFiveMin = diffBetweenTwoTime(date,
						System.currentTimeMillis());
				// A row counts only with a body, exact equality with smsStr and a date inside the
				// five-minute window.
				if ((smsbody != null) && smsStr.equals(smsbody)
						&& isInFiveMin) {

					isFind = true;

					PalmchatLogUtils.e(
									"diffBetweenTwoTime",
									"diffBetweenTwoTime  "
											+ diffBetweenTwoTime(date,
													System.currentTimeMillis()));

					break;
				}
				i++;
			}
			PalmchatLogUtils.e("i", "i  " + i);
			return isFind;
		} catch (Exception e) {
			Log.e("getLastSmsInfo", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return isFind;

	}

	/**
	 * True when the two millisecond times are under five minutes apart, in either order. The
	 * difference is cut to whole seconds first, so 299999 ms gives 299 and true, while 300000 ms
	 * gives 300 and false.
	 */
	public boolean diffBetweenTwoTime(long startTime, long endTime) {
		long timeDiff = 0;
		long diffBetweenTwoTime = 0;

		if (startTime > endTime) {
			timeDiff = startTime - endTime;
		} else {
			timeDiff = endTime - startTime;
		}

		diffBetweenTwoTime = timeDiff / 1000;
		// less than five mins
		return diffBetweenTwoTime < 5 * 60;
	}

	/**
	 * Clears the stored recovery text and stops the countdown, then routes on mAction: "1" goes to
	 * sign-up, "2" to reset, "3" to phone binding. Each route passes isSuccess as KEY_FLAG. The
	 * activity finishes at the end, including for any other action value, except after a
	 * successful bind, whose dialog finishes it.
	 */
	private void toTargetActivity(boolean isSuccess) {

		PalmchatLogUtils.println("toSignUpActivity  app.getRecoveryVerify  "
				+ app.getRecoveryVerify());
		app.setRecoveryVerify(null);

		mainHandler.removeCallbacksAndMessages(null);
		if ("1".equals(mAction)) {

			PalmchatLogUtils.e("TAG", "----dadian:ENTRY_SMS_W");
			// Records the sign-up entry twice under the same key: through ReadyConfigXML and as a
			// MobclickAgent event.
			new ReadyConfigXML().saveNoLoginReadyInt("entry_sms_w");
			MobclickAgent.onEvent(SmsVarificationActivity.this,
					"entry_sms_w");
			Intent intent = new Intent(context, SignUpActivity.class);
			intent.putExtra(JsonConstant.KEY_COUNTRY_CODE, countryCode);
			intent.putExtra(JsonConstant.KEY_PHONE, phoneNum);

			intent.putExtra(JsonConstant.KEY_FLAG, isSuccess);
			intent.putExtra(JsonConstant.KEY_ACTION, mAction);
			startActivity(intent);

		} else if ("2".equals(mAction)) {
			Intent intent = new Intent(context, ResetActivity.class);
			intent.putExtra(JsonConstant.KEY_COUNTRY_CODE, countryCode);
			intent.putExtra(JsonConstant.KEY_PHONE, phoneNum);
			intent.putExtra(JsonConstant.KEY_FLAG, isSuccess);
			intent.putExtra(JsonConstant.KEY_ACTION, mAction);
			startActivity(intent);

		} else if ("3".equals(mAction)) {

			// A successful bind marks the cached profile as bound to phoneNum and saves it off the
			// main thread. The screen then stays under the dialog until its OK is tapped.
			if (isSuccess) {
				appDialog = new AppDialog(context, false);
				appDialog.createSuccessDialog(context,
						getString(R.string.succeeded),
						getString(R.string.verify_success), this);
				appDialog.show();
				AfProfileInfo profile = CacheManager.getInstance()
						.getMyProfile();
				profile.is_bind_phone = true;
				profile.phone = phoneNum;
				CacheManager.getInstance().setMyProfile(profile);

				updateProfileToDB();
				return;
			} else {

				Intent intent = new Intent(context,
						MyAccountInfoBindPhoneFailureActivity.class);
				intent.putExtra(JsonConstant.KEY_COUNTRY_CODE, countryCode);
				intent.putExtra(JsonConstant.KEY_PHONE, phoneNum);
				intent.putExtra(JsonConstant.KEY_FLAG, isSuccess);
				intent.putExtra(JsonConstant.KEY_ACTION, mAction);
				startActivity(intent);
			}
		}

		finish();
	}

	/**
	 * Saves the cached profile on a new thread, and only when its afId is non-empty. The thread
	 * reads the cache again, so it stores whatever the cache holds when it runs. It skips the save
	 * if the app or its core is null.
	 */
	private void updateProfileToDB() {
		AfProfileInfo myAfProfileInfo = CacheManager.getInstance()
				.getMyProfile();
		if (!CommonUtils.isEmpty(myAfProfileInfo.afId)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					PalmchatLogUtils.println("app  " + app);
					if (app != null) {
						PalmchatLogUtils.println("app.mAfCorePalmchat  " + app.mAfCorePalmchat);
					}
					if (app != null && app.mAfCorePalmchat != null) {
						int msg_id = app.mAfCorePalmchat
								.AfDbProfileSaveOrUpdate(2, CacheManager.getInstance().getMyProfile());
						PalmchatLogUtils.println("PalmchatApp  msg_id  " + msg_id);
					}
				}

			}).start();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and ignored, so the user cannot leave this screen mid-wait. Other keys
		// get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLeftButtonClick() {
		
	}

	/**
	 * Listener callback of the success dialog built in toTargetActivity. It opens account info
	 * with state byte 2 and the bound number, then finishes this screen.
	 */
	@Override
	public void onRightButtonClick() {
		Intent it=new Intent();
		it.setClass(SmsVarificationActivity.this, MyAccountInfoActivity.class);
	
		it.putExtra("state",(byte)2);
		it.putExtra("info",phoneNum);
		startActivity(it);
		finish();
	}
}
