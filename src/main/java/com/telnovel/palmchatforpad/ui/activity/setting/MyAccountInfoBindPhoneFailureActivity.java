/*
 * Lets the user finish binding a phone number to the signed-in account, using the country code,
 * phone, a flag and an action passed in the launching intent. When the flag is false, a code field
 * and resend controls appear, and Next accepts the typed code only if it matches stored SMS text.
 * Only then does Next send the bind request. Resend opens a dialog whose right button requests a
 * random code. A reply with flag 19 is sent out as an SMS, and the send callback moves on to the
 * SMS verification screen. A successful bind (flag 25) updates the cached profile, saves it on a
 * background thread, and closes the screen.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.broadcasts.SmsSendReceiver;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.listener.OnItemClick;
import com.telnovel.palmchatforpad.listener.ReqCodeListener;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.register.SmsVarificationActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;
import com.umeng.analytics.MobclickAgent;

public class MyAccountInfoBindPhoneFailureActivity extends BaseActivity implements
		View.OnClickListener, OnItemClick, AfHttpResultListener,ReqCodeListener,
		AppDialog.OnConfirmButtonDialogListener,SmsSendReceiver.SMSRandomCodeListener{

	private Button vButtonNext;
	private EditText vEditPhone;
	private TextView vTitleText;
	private AfPalmchat mAfCorePalmchat;
	private String countryCode;
	private String phoneNum;
	private RelativeLayout vRelativelayoutPrompt;
	/**
	 * False means the user must type a verification code that next() checks before binding; read
	 * from the KEY_FLAG extra, defaulting to false.
	 */
	private boolean isSuccess = false;
	private LinearLayout vLinearlayoutVerifyCode;
	private LinearLayout vLinearLayoutResendCode;
	private TextView vTextViewCountryCode;
	private EditText vEditTextCode;
	private AfRegInfoParam mParam = new AfRegInfoParam();
	/**
	 * Only compared with "3" to pick the title text.
	 */
	private String action;
	private Button vButtonResend;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyAccountInfoBindPhoneFailureActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAccountInfoBindPhoneFailureActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void findViews() {
		// Extras are read before the layout is filled because its initial text and visible
		// sections depend on them. Missing extras leave countryCode or phoneNum null, and next()
		// then rejects the number.
		countryCode = getIntent().getStringExtra(JsonConstant.KEY_COUNTRY_CODE);
		phoneNum = getIntent().getStringExtra(JsonConstant.KEY_PHONE);
		isSuccess = getIntent().getBooleanExtra(JsonConstant.KEY_FLAG, false);
		action = getIntent().getStringExtra(JsonConstant.KEY_ACTION);
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		setContentView(R.layout.activity_myaccount_bind_failure);
		// With the left frame hidden and Back swallowed in onKeyDown, the screen can only be left
		// by Next, the dialog or a finished request.
		view = findViewById(R.id.frameLayout_left);
		view.setVisibility(View.GONE);
		vTitleText = (TextView) findViewById(R.id.title_text);
		vTitleText.setText(getString(R.string.sign_up));
		// Any other action, including null, keeps the sign-up title; calling equals on the literal
		// avoids a null dereference.
		if ("3".equals(action)) {
			vTitleText.setText(getString(R.string.my_account));
		}

		vTextViewCountryCode = (TextView) findViewById(R.id.cty_code);
		vEditPhone = (EditText) findViewById(R.id.edit_phone);
		vEditTextCode = (EditText) findViewById(R.id.edit_code);
		vButtonNext = (Button) findViewById(R.id.next_button);
		vButtonResend = (Button) findViewById(R.id.resend_button);

		vButtonNext.setOnClickListener(this);
		vButtonResend.setOnClickListener(this);

		vRelativelayoutPrompt = (RelativeLayout) findViewById(R.id.relativelayout_prompt);
		vLinearlayoutVerifyCode = (LinearLayout) findViewById(R.id.linearlayout_verify_code);
		vLinearLayoutResendCode = (LinearLayout) findViewById(R.id.linearlayout_resend_code);

		vTextViewCountryCode.setText(countryCode);
		vEditPhone.setText(phoneNum);

		// The prompt, code and resend sections are only shown here, when the flag is false.
		if (!isSuccess) {
			vRelativelayoutPrompt.setVisibility(View.VISIBLE);
			vLinearlayoutVerifyCode.setVisibility(View.VISIBLE);
			vLinearLayoutResendCode.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void init() {

	}

	/**
	 * The three getters trim whitespace, so " 12345 " is returned as "12345".
	 */
	String getTextViewCountryCode() {
		return vTextViewCountryCode.getText().toString().trim();
	}

	String getEditTextPhone() {
		return vEditPhone.getText().toString().trim();
	}

	String getEditTextRandomCode() {
		return vEditTextCode.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			next();
			break;
		case R.id.resend_button:
			resend();
			break;
		default:
			break;
		}
	}
	/**
	 * 重新发送验证码
	 */
	private void resend(){
		// This activity is passed as the dialog's listener, along with the country code and phone
		// currently shown in the views.
		AppDialog dialog = new AppDialog(context);
		dialog.createResendRandomCodeDialog(context,
				getString(R.string.text_random_promt), this,
				getTextViewCountryCode(), getEditTextPhone());
		dialog.show();
	}

	private void next() {
		// Validation uses the intent values, not the edited text field, and the length must be 6
		// to 16. For example, "12345" (5 characters) is rejected, "123456" passes, and a
		// 17-character number is rejected.
		if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNum)
				&& (phoneNum.length() > 5 && phoneNum.length() <= 16)) {
			if (!isSuccess) {
				if (TextUtils.isEmpty(getEditTextRandomCode())) {
					ToastManager.getInstance().show(this,
							R.string.verification_code_not_empty);
					return;
				}

				String sendContent = SharePreferenceUtils.getInstance(context)
						.getSendContent();
				// The typed code is placed into the recovery_verify template, the same one
				// sendSmsWithRandomCode uses. It passes only if the stored SMS text contains that
				// whole string, so a typed "4821" matches only text sent for code 4821. Empty
				// stored content always fails.
				String inputContent = CommonUtils.replace(
						"{$targetSMSRandomCode}", getEditTextRandomCode(),
						getString(R.string.recovery_verify));
				PalmchatLogUtils.println("next  sendContent empty  "
						+ TextUtils.isEmpty(sendContent));
				if (TextUtils.isEmpty(sendContent)
				|| !sendContent.contains(inputContent)) {
					ToastManager.getInstance().show(this,
							R.string.verification_code_not_correct);
					return;
				}
			}

			// The progress dialog shown here is dismissed in AfOnResult when the bind reply
			// arrives.
			CommonUtils.closeSoftKeyBoard(vEditPhone);
			showProgressDialog(R.string.please_wait);
			
			toBindPhone();

		} else {
			ToastManager.getInstance().show(context, R.string.invalid_number);
		}

	}

	/** 请求将手机号码绑定到当前账号 **/
	private int toBindPhone() {
		// Operation 25 carries the phone, the converted country code and the cached profile's
		// afId. Its reply comes back to AfOnResult with flag 25.
		mHandler = mAfCorePalmchat.AfHttpAccountOpr(25,
				phoneNum,
				CommonUtils.getRealCountryCode(countryCode),
				CacheManager.getInstance().getMyProfile().afId,
				null, null, 0, this);
		return mHandler;
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		System.out.println("ywp: AfOnResult: code  = " + code);
		// Any nonzero code, whatever the flag, dismisses progress and shows the error toast for
		// that code, flag and HTTP status.
		if (code == 0) {
			switch (flag) {
			// The result is used as the random code and sent by SMS; the progress dialog stays up
			// until isSend dismisses it.
			case 19:
				PalmchatLogUtils.println("result  received");
				sendSmsWithRandomCode(result);

				break;
			case 25:
				new ReadyConfigXML().saveReadyInt("set_bp_succ");
				MobclickAgent.onEvent(context, "set_bp_succ");
				dismissProgressDialog();
				// The profile takes the phone and country code from the intent, not from the
				// edited views, then is cached and persisted.
				AfProfileInfo myAfProfileInfo = CacheManager.getInstance().getMyProfile();
				 myAfProfileInfo.is_bind_phone = true;
				 myAfProfileInfo.phone = phoneNum;
				 myAfProfileInfo.phone_cc =countryCode;
				 CacheManager.getInstance().setMyProfile(myAfProfileInfo);
				 updateProfileToDB();
				new ReadyConfigXML().saveReadyInt("w_code_succ");
				MobclickAgent.onEvent(context, "w_code_succ");
				finish();
				break;
			default:
				break;
			}
		} else {
			dismissProgressDialog();
			Consts.getInstance()
					.showToast(this, code, flag, http_code);
		}

	}
	/**
	 * Re-reads the cached profile and skips the save when its afId is empty. The database write
	 * runs off the UI thread.
	 */
	private void updateProfileToDB() {
		AfProfileInfo myAfProfileInfo = CacheManager.getInstance().getMyProfile();
		if (!CommonUtils.isEmpty(myAfProfileInfo.afId)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 2: update operation
					int msg_id = mAfCorePalmchat.AfDbProfileSaveOrUpdate(
							2,
							CacheManager.getInstance().getMyProfile());
					PalmchatLogUtils.println("PalmchatApp  msg_id  "
							+ msg_id);
				}
			}).start();
		}
	}

	private void login(String afid, String pass, String userdata) {
		mAfCorePalmchat.AfHttpLogin(afid, pass,
				CommonUtils.getRealCountryCode(countryCode), (byte) 2,
				userdata, this);
	}

	private void toLogin() {
		dismissProgressDialog();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("mode", LoginActivity.MODE_PHONE);
		intent.putExtra(JsonConstant.KEY_PHONE, phoneNum);
		intent.putExtra("is_show_phone_number", true);
		startActivity(intent);
		finish();
	}

	private void sendSmsWithRandomCode(Object result) {

		// This local shadows the country-code field. The number dialed is built from the view text
		// plus the phone, after CommonUtils.getRealPhoneNO.
		String countryCode = getTextViewCountryCode();
		String phoneNo = countryCode
				+ CommonUtils.getRealPhoneNO(getEditTextPhone());
		String smsStr = CommonUtils
				.replace("{$targetSMSRandomCode}",
						"" + result,
						getString(R.string.recovery_verify));
		// Registers this activity with the SMS send receiver before sending, so the outcome
		// reaches isSend.
		PalmchatApp.getApplication().setSmsSendReceiver(this);
		PalmchatLogUtils.println("verifySms  phoneNo  " + phoneNo);
		CommonUtils.sendSMS(context, phoneNo, smsStr, "3");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the screen can only be left through its buttons or a finished
		// request. Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void reqCode(int code, int flag) {
		
	}

	@Override
	public void onItemClick(int item) {
		
	}

	@Override
	public void onLeftButtonClick() {
		// Opens the account info screen with state 1 and the device's country. The OS country code
		// gets a "+" prefix, so "234" becomes "+234".
		Intent it = new Intent();
		it.setClass(this, MyAccountInfoActivity.class);
		it.putExtra("state", (byte) 1);
		
		String countryCode = PalmchatApp.getOsInfo().getCountryCode();
		countryCode = "+"+countryCode;
		String country = PalmchatApp.getOsInfo().getCountry(context);
		it.putExtra("code", countryCode);
		it.putExtra("name", country);
		startActivity(it);
		
		finish();
	}

	@Override
	public void onRightButtonClick() {
		// Progress is shown before requesting a random code (type 1) for the shown phone; the
		// reply returns through AfOnResult.
		showProgressDialog(R.string.please_wait);
		getRamdomSmsCode();
	}

	/** 获取短信验证码 **/
	private void getRamdomSmsCode() {
		mAfCorePalmchat.AfHttpGetRegRandom(getEditTextPhone(),
				CommonUtils.getRealCountryCode(getTextViewCountryCode()),
				1, null, this);
	}

	@Override
	public void isSend(boolean is_send, String content, String action) {
		PalmchatLogUtils.println("MyAccountActivity  isSend  "
				+ is_send);
		// Dismisses the progress dialog that stayed up through the code request and SMS send; a
		// failed send is reported as an invalid number.
		dismissProgressDialog();
		if (is_send) {
			toSMSValificationActivity(content, action);
		} else {
			ToastManager.getInstance().show(context,
					R.string.invalid_number);
		}

	}

	private void toSMSValificationActivity(String sendContent, String action) {
		// Stored before leaving so that next() can compare a typed code against this exact SMS
		// text.
		SharePreferenceUtils.getInstance(context).setSendContent(sendContent);
		Intent intent = new Intent(context,
				SmsVarificationActivity.class);
		intent.putExtra(JsonConstant.KEY_COUNTRY_CODE,
				getTextViewCountryCode());
		intent.putExtra(JsonConstant.KEY_PHONE, getEditTextPhone());
		intent.putExtra("send_content", sendContent);
		intent.putExtra(JsonConstant.KEY_ACTION, action);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves every dialog key event to its default handling.
		return false;
	}
}
