/*
 * Runs the last step of phone sign-up. It reads the country code, phone number, a success flag and
 * an action from the starting intent, then checks the password and, when the flag is false, a
 * typed verification code. After that it registers through the core AfPalmchat object, and server
 * replies come back to AfOnResult keyed by flag. A registration reply starts a login with the new
 * afid, and the login reply caches the profile and opens CompleteProfileActivity. The resend
 * button opens an AppDialog whose buttons either go back to RegistrationActivity or request a new
 * code, and a sent SMS is reported through isSend, which moves on to SmsVarificationActivity.
 */
package com.telnovel.palmchatforpad.ui.activity.register;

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
import com.telnovel.palmchatforpad.ui.activity.login.SignUpOrLoginActivity;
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

public class SignUpActivity extends BaseActivity implements View.OnClickListener,
		OnItemClick, AfHttpResultListener, ReqCodeListener, AppDialog.OnConfirmButtonDialogListener, SmsSendReceiver.SMSRandomCodeListener{

	private String action;
	private TextView vTitleText, vTextViewCountryCode;
	private LinearLayout vLinearLayoutResendCode, vLinearlayoutVerifyCode;
	private RelativeLayout vRelativelayoutPrompt;
	private EditText vEditPhone, vEditTextPassword, vEditTextCode;
	private Button vButtonNext, vButtonResend;

	private AfPalmchat mAfCorePalmchat;
	private String countryCode, phoneNum;
	/**
	 * Read from the KEY_FLAG extra with a default of false. When true, the code-entry views keep
	 * the visibility the layout gives them and next skips the code check.
	 */
	private boolean isSuccess = false;
    /**
     * One instance serves every registration attempt; next overwrites each field it sends before
     * calling AfHttpRegister.
     */
    private AfRegInfoParam mParam = new AfRegInfoParam();
	private View view;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under the same name, so the
		// analytics agent can time this screen.
		MobclickAgent.onPageStart("SignUpActivity");
		MobclickAgent.onResume(this);
	}

	@Override
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SignUpActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void findViews() {
		// countryCode and phoneNum come from the intent, not from the fields, and next checks
		// these stored values even if the user later edits the phone field.
		countryCode = getIntent().getStringExtra(JsonConstant.KEY_COUNTRY_CODE);
		phoneNum = getIntent().getStringExtra(JsonConstant.KEY_PHONE);
		isSuccess = getIntent().getBooleanExtra(JsonConstant.KEY_FLAG, false);
		action = getIntent().getStringExtra(JsonConstant.KEY_ACTION);
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		
		// The layout is inflated inside findViews, so every findViewById below depends on this
		// call coming first.
		setContentView(R.layout.activity_sign_up_success);
		// header
		view = findViewById(R.id.frameLayout_left);
		view.setVisibility(View.GONE);
		
		vTitleText = (TextView) findViewById(R.id.title_text);
		vTitleText.setText(getString(R.string.sign_up));
		
		// content
		vTextViewCountryCode = (TextView) findViewById(R.id.cty_code);
		vEditPhone = (EditText) findViewById(R.id.edit_phone);
		vEditTextPassword = (EditText) findViewById(R.id.edit_password);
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
	
		// With isSuccess false, the prompt, code entry and resend rows are shown so the user can
		// type the code that next checks.
		if(!isSuccess){
			vRelativelayoutPrompt.setVisibility(View.VISIBLE);
			vLinearlayoutVerifyCode.setVisibility(View.VISIBLE);
			vLinearLayoutResendCode.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void init() {
		
	}

	/**
	 * Each getter returns trimmed text, so spaces at either end never count toward password length
	 * or code comparison.
	 */
	String getTextViewCountryCode() {
		return vTextViewCountryCode.getText().toString().trim();
	}

	String getEditTextPhone() {
		return vEditPhone.getText().toString().trim();
	}

	String getEditTextPassowrd() {
		return vEditTextPassword.getText().toString().trim();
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
		}
	}

	/**
	 * This activity is passed as the dialog's listener, so its choice arrives in onLeftButtonClick
	 * or onRightButtonClick.
	 */
	private void resend() {
		AppDialog appDialog = new AppDialog(context);
		appDialog.createResendRandomCodeDialog(context,getString(R.string.text_random_promt), this, getTextViewCountryCode(), getEditTextPhone());
		appDialog.show();
	}

	private void next() {
		String mPassword = getEditTextPassowrd();
		// Tests the intent values rather than the phone field, so an empty extra blocks sign-up
		// while an edited, emptied field does not.
		if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNum)) {
			ToastManager.getInstance().show(context, R.string.invalid_number);
			return;
		}
		// An empty password gets its own message. Otherwise lengths 6 to 16 inclusive pass, so 5
		// or 17 characters are rejected.
		if (mPassword.length() <= 0) {
			ToastManager.getInstance().show(this, R.string.enter_password);
			return;
		} else if ( mPassword.length() < 6 || mPassword.length() > 16) {
			ToastManager.getInstance().show(this, R.string.prompt_input_password_little6);
			return;
		}
		
		// The analytics event is recorded before the empty-code check, so it fires on every
		// attempt made without a prior success.
		if (!isSuccess) {
			PalmchatLogUtils.e("TAG", "----dadian:W_CODE_N");
			new ReadyConfigXML().saveNoLoginReadyInt("w_code_n");
			MobclickAgent.onEvent(this, "w_code_n");
			if (TextUtils.isEmpty(getEditTextRandomCode())) {
				ToastManager.getInstance().show(this, R.string.verification_code_not_empty);
				return ;
			}
			
			String sendContent = SharePreferenceUtils.getInstance(context).getSendContent();
			// The typed code is put into the same template that sendSmsWithRandomCode fills. The
			// check then passes only if the saved SMS text contains that filled template; for
			// example, typing 1234 needs the sent text to hold the template with 1234 in the
			// placeholder.
			String inputContent = CommonUtils.replace("{$targetSMSRandomCode}", getEditTextRandomCode(), getString(R.string.recovery_verify));
			PalmchatLogUtils.println("next  sendContent  " + sendContent + "  inputContent  " + inputContent);
			
			// When no SMS content has been saved, the comparison is skipped and any non-empty code
			// is accepted.
			if(!TextUtils.isEmpty(sendContent)){
				if(!sendContent.contains(inputContent)){
					ToastManager.getInstance().show(this, R.string.verification_code_not_correct);
					PalmchatLogUtils.e("TAG", "----dadian--CODE_ERROR");
					new ReadyConfigXML().saveNoLoginReadyInt("code_error");
					MobclickAgent.onEvent(this, "code_error");
					return;
				}
			}
		}
		
		// The progress dialog stays up through registration and the following login. It is
		// dismissed by the login reply, by toLogin, by an error reply or by isSend.
		showProgressDialog(R.string.please_wait);
		// cc is derived from the intent's country code, while phone_or_email takes the edited
		// phone field; region, country and city come from device info.
		mParam.cc = CommonUtils.getRealCountryCode(countryCode);
		mParam.imei = PalmchatApp.getOsInfo().getImei();
		mParam.imsi = PalmchatApp.getOsInfo().getImsi();
		mParam.sex = 0;
		mParam.region = PalmchatApp.getOsInfo().getState(context);
		mParam.birth = "1990-1-5";
		mParam.name = null;
		mParam.country = PalmchatApp.getOsInfo().getCountry(context);
		mParam.city = PalmchatApp.getOsInfo().getCity(context);
		mParam.password = getEditTextPassowrd();
		mParam.user_ip = null;
		mParam.voip = null;
		mParam.phone_or_email = getEditTextPhone();
		PalmchatLogUtils.println("mParam.region  " + mParam.region 
				+ "  mParam.country  " + mParam.country + "  mParam.city  " + mParam.city);
		// The registration reply returns to AfOnResult with flag REQ_REG_BY_PHONE.
		mAfCorePalmchat.AfHttpRegister(mParam, Consts.REQ_REG_BY_PHONE, 0, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		System.out.println("ywp: AfOnResult: code  = " + code);
		// Only code zero counts as success. Any other code dismisses the dialog and shows the
		// Consts message chosen by code, flag and HTTP status.
		if (code == 0) {
			switch (flag) {
			case 19:///RAN CODE
				PalmchatLogUtils.println("result  " + result);
				sendSmsWithRandomCode(result);
				break;
			
			case Consts.REQ_REG_BY_PHONE://REG SUCCESS
				String mRegisterAfid = (String) result;
				System.out.println("ywp: AfOnResult: REQ_REG_BY_PHONE afid  = " + mRegisterAfid);
				String pass = getEditTextPassowrd();
				// A null afid is handled as an already registered number: the user is sent to
				// LoginActivity, and the break skips the success events below.
				if (mRegisterAfid != null) {
					login(mRegisterAfid, pass, null);
				} else {
					ToastManager.getInstance().show(this, R.string.number_has_registered);
					toLogin();
					break;
				}
				
				new ReadyConfigXML().saveNoLoginReadyInt("reg_p_succ");
				new ReadyConfigXML().saveReadyInt("lg_p_succ");
				MobclickAgent.onEvent(context, "reg_p_succ");
				MobclickAgent.onEvent(context, "lg_p_succ");
				break;
				
			case Consts.REQ_LONGIN_1://REG SUCCESS AND LOGIN SUCCESS
				dismissProgressDialog();
				PalmchatLogUtils.println("Consts.REQ_LONGIN_1 user_data " +  user_data);
				
				AfProfileInfo myProfile = (AfProfileInfo) result;
				// The password from the field is written into the cached profile and is also
				// passed to CompleteProfileActivity with the afid and the profile.
				myProfile.password = getEditTextPassowrd();
				CacheManager.getInstance().setMyProfile(myProfile);
				
				Intent intent = new Intent(context, CompleteProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_ACTION, "UPDATE_PROFILE");
				intent.putExtra(JsonConstant.KEY_SHOW_GUIDE, true);
				intent.putExtra(JsonConstant.KEY_PHONE, phoneNum);
				intent.putExtra(JsonConstant.KEY_PASSWD, getEditTextPassowrd());
				intent.putExtra(JsonConstant.KEY_AFID, myProfile.afId);
				intent.putExtra(JsonConstant.KEY_PROFILE, myProfile);
				intent.putExtra(JsonConstant.KEY_WITH_EMAIL, false);
				startActivity(intent);
				
				// Finishing here keeps the user from returning to the sign-up form after a
				// successful login.
				finish();
				break;
			}
		} else {
			dismissProgressDialog();
			Consts.getInstance().showToast(this, code, flag, http_code);
		}
	}

	/**
	 * login
	 * 
	 * @param afid
	 * @param pass
	 * @param userdata
	 */
	private void login(String afid, String pass, String userdata) {
		// This activity is passed as the listener, so the login reply also comes back to
		// AfOnResult.
		mAfCorePalmchat.AfHttpLogin(afid, pass, CommonUtils.getRealCountryCode(countryCode), (byte) 2, userdata, this);
	}
	
	private void toLogin() {
		// Dismisses the dialog first, because no further reply will arrive on this screen to close
		// it.
		dismissProgressDialog();
		
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("mode", LoginActivity.MODE_PHONE);
		intent.putExtra(JsonConstant.KEY_PHONE, phoneNum);
		intent.putExtra("is_show_phone_number", true);
		startActivity(intent);
		
		finish();
	}
	
	private void sendSmsWithRandomCode(Object result) {
		// This local shadows the field and uses the displayed country code. The SMS goes to that
		// code followed by getRealPhoneNO applied to the edited phone.
		String countryCode = getTextViewCountryCode();
		String phoneNo = countryCode
				+ CommonUtils.getRealPhoneNO(getEditTextPhone());
		
		String smsStr = CommonUtils.replace("{$targetSMSRandomCode}",  ""	+ result, getString(R.string.recovery_verify));
		// Registers this activity with the application so the SMS send outcome returns through
		// isSend.
		PalmchatApp.getApplication().setSmsSendReceiver(this);
		PalmchatLogUtils.println("verifySms  phoneNo  " + phoneNo);
		CommonUtils.sendSMS(context, phoneNo, smsStr, "1");
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps this screen open; it closes only through the flows that
		// call finish.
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
		// Returns to RegistrationActivity with action "1", names SignUpOrLoginActivity as the
		// origin, and closes this screen.
		Intent intent = new Intent(context, RegistrationActivity.class);
		intent.putExtra(JsonConstant.KEY_ACTION, "1");
		intent.putExtra(JsonConstant.KEY_FROM, SignUpOrLoginActivity.class.getName());
		startActivity(intent);
		finish();
	}

	@Override
	public void onRightButtonClick() {
		getRamdomSmsCode();
	}
	
	/**
	 * Requests a new registration random code for the entered phone number.
	 */
	private void getRamdomSmsCode() {
		// Uses this activity as the listener, so the code request's reply is delivered to
		// AfOnResult.
		mAfCorePalmchat.AfHttpGetRegRandom(getEditTextPhone(), CommonUtils.getRealCountryCode(getTextViewCountryCode()), 1, null, this);
	}

	@Override
	public void isSend(boolean is_send, String content, String action) {
		PalmchatLogUtils.println("SignUpActivity  isSend  " + is_send);
		// The dialog is dismissed whether or not sending worked; on failure the number is reported
		// as invalid and the user stays here.
		dismissProgressDialog();
		if(is_send){
			toSMSValificationActivity(content, action);
		}else{
			ToastManager.getInstance().show(context, R.string.invalid_number);
		}
	}
	
	private void toSMSValificationActivity(String sendContent, String action){
		// Saved where next reads it back, so a typed code can later be compared with the text that
		// was actually sent.
		SharePreferenceUtils.getInstance(context).setSendContent(sendContent);
		Intent intent = new Intent(context, SmsVarificationActivity.class);
		intent.putExtra(JsonConstant.KEY_COUNTRY_CODE, getTextViewCountryCode());
		intent.putExtra(JsonConstant.KEY_PHONE, getEditTextPhone());
		intent.putExtra("send_content", sendContent);
		intent.putExtra(JsonConstant.KEY_ACTION, action);
		startActivity(intent);
		finish();
	}
}
