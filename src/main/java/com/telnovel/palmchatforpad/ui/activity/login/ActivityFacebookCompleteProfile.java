/*
 * Finishes sign-up for an account from a third-party login: the user picks a region and sets a
 * password, and the activity registers that account and then logs it in. init reads the device's
 * region and the intent extras. The region picker answers through onActivityResult, which updates
 * the shared mState, mCity and mCountry fields and the label. The next button validates the input
 * and calls register(). AfOnResult handles the registration reply, which starts a login, and then
 * the login reply, which opens the main tab.
 */
package com.telnovel.palmchatforpad.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.register.RegionOneActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegionTwoActivity;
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

public class ActivityFacebookCompleteProfile extends BaseActivity implements View.OnClickListener,AfHttpResultListener{

	private static final String TAG = "ActivityFacebookCompleteProfile";

	private EditText mPasswordEdit;
	private String  facebookId;
	private String password;
	private TextView mCountryTxt;
	/**
	 * Overwritten in init from the ThirdLoginType extra; register and AfOnResult only act on 5, 6
	 * and 7.
	 */
	private byte mThirdLoginType = 5;
	
	private AfPalmchat mAfCorePalmchat;
	
	/**
	 * Region fields hold the place-holder strings others, other and oversea when nothing is known,
	 * and displayRegion leaves these place-holders out of the label.
	 */
	private String mState;
	private String mCity;
	private String mCountry;
	
	@Override
	public void findViews() {
		setContentView(R.layout.activity_facebook_complete_profile);
		mCountryTxt = (TextView) findViewById(R.id.txt_country);
		mPasswordEdit = (EditText) findViewById(R.id.edit_password);
		findViewById(R.id.select_country).setOnClickListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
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
	public void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.complete_profile);
		
		// get osInfo information
		mState = PalmchatApp.getOsInfo().getState(context);
		mCity = PalmchatApp.getOsInfo().getCity(context);
		mCountry = PalmchatApp.getOsInfo().getCountry(context);
		// Empty values from the device are replaced so that the fields are never empty after init.
		if(CommonUtils.isEmpty(mState)){
			mState = getString(R.string.others);
		}
		if(CommonUtils.isEmpty(mCity)){
			mCity = getString(R.string.other);
		}
		if(CommonUtils.isEmpty(mCountry)){
			mCountry = getString(R.string.oversea);
		}
		
		displayRegion(mCountryTxt, mState, mCity, mCountry);
		// The launching intent must carry extras, because the bundle is read without a null check.
		Bundle bundle = getIntent().getExtras();
		facebookId = bundle.getString("FacebookId");
		mThirdLoginType = bundle.getByte("ThirdLoginType");
		mAfCorePalmchat = ((PalmchatApp)getApplication()).mAfCorePalmchat;
	}
	
	/**
	 * Returns the visible label, not the fields, so it is empty whenever displayRegion cleared the
	 * label, for example when the country is the oversea place-holder.
	 */
	private String getRegion(){
		String region = mCountryTxt.getText().toString().trim();
		return region;
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean flag;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first press goes home; repeats from a held key fall through to the
				// default handling.
				if (event.getRepeatCount() == 0) {
					onBack();
					flag = true;
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
			}
			return flag;
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Both picker launches in onClick use request code 10; null data, as when the picker is
		// left without a choice, keeps the current region.
		case 10:
			if(data != null){
				mState = data.getStringExtra("state");
				mCity = data.getStringExtra(JsonConstant.KEY_CITY);
				mCountry = data.getStringExtra(JsonConstant.KEY_COUNTRY);
				// Empty picks fall back to the same place-holders that init uses, so the fields
				// stay non-empty.
				if(TextUtils.isEmpty(mCity))
					mCity = getString(R.string.other);
				if(TextUtils.isEmpty(mState))
					mState = getString(R.string.others);
				if(TextUtils.isEmpty(mCountry))
					mCountry = getString(R.string.oversea);
				displayRegion(mCountryTxt, mState, mCity, mCountry);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_country:
			new ReadyConfigXML().saveNoLoginReadyInt("select_countr");
			MobclickAgent.onEvent(context, "select_countr");	
			// A profile with a bound phone and a real country skips the country step and opens the
			// second-level picker for that country; otherwise picking starts at the first level.
			if (CacheManager.getInstance().getMyProfile().is_bind_phone && !getString(R.string.oversea).equals(CacheManager.getInstance().getMyProfile().country)) {
				Intent intent = new Intent(this,RegionTwoActivity.class);
				intent.putExtra("country", CacheManager.getInstance().getMyProfile().country);
				intent.putExtra(JsonConstant.KEY_FLAG, false);
				startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent(this, RegionOneActivity.class);
				intent.putExtra(JsonConstant.KEY_FLAG, false);
				intent.putExtra(JsonConstant.KEY_FROM, "CompleteActivity");
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.back_button:
			onBack();
			break;
		case R.id.next_button:
			new ReadyConfigXML().saveNoLoginReadyInt("w_pw_n");
			MobclickAgent.onEvent(context, "w_pw_n");
			password = mPasswordEdit.getText().toString();
			String region = getRegion();
			// An empty password gets its own prompt; any other length outside 6 to 16 gets the
			// length prompt, so "abc" with length 3 is rejected.
			if(password.length()<=0){
				ToastManager.getInstance().show(this, R.string.enter_password);
				return;
			}
			if(password.length()<6||password.length()>16){
				ToastManager.getInstance().show(this, R.string.prompt_input_password_little6);
				return;
			}
			// Blocks sign-up while the label is empty, which includes every case where the country
			// is oversea.
			if(TextUtils.isEmpty(region) || region.length()<=0) {
				ToastManager.getInstance().show(context, R.string.prompt_input_region);
				return;
			}
			// The dialog stays open until AfOnResult closes it, on failure or when moving to the
			// main tab.
			showProgressDialog(R.string.loading);
			register();
			break;
		}
	}
	
	/**
	 * Sends the user to the home screen without finishing this activity, so returning shows the
	 * form again.
	 */
	private void onBack() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void register(){
		// Registration always sends sex 0, a fixed birth date and no name, and uses the
		// third-party id as the account identifier.
		String cc = PalmchatApp.osInfo.getCountryCode();
		AfRegInfoParam info = new AfRegInfoParam();
		info.cc = cc;
		info.imei = PalmchatApp.getOsInfo().getImei();
		info.imsi = PalmchatApp.getOsInfo().getImsi();
		info.sex = 0;
		info.birth = "1990-1-5";
		info.name = null;
		info.phone_or_email = facebookId;
		info.password  = password;
		// Empty region fields fall back to the device's values, without the place-holders used
		// elsewhere.
		if(TextUtils.isEmpty(mState))
			info.region = PalmchatApp.getOsInfo().getState(context);
		else
			info.region = mState;
		if(TextUtils.isEmpty(mCity))
			info.city = PalmchatApp.getOsInfo().getCity(context);
		else
			info.city = mCity;
		if(TextUtils.isEmpty(mCountry))
			info.country = PalmchatApp.getOsInfo().getCountry(context);
		else
			info.country = mCountry;
		// register type depends on the third party login type
		switch (mThirdLoginType) {
		// Login type maps to request flag: 5 to 9, 6 to 10, 7 to 11. AfOnResult receives that flag
		// back to recognise a registration reply.
		case 5:
			mAfCorePalmchat.AfHttpRegister(info, 9, null, this);
			break;
		case 6:
			mAfCorePalmchat.AfHttpRegister(info, 10, null, this);
			break;
		case 7:
			mAfCorePalmchat.AfHttpRegister(info, 11, null, this);
			break;
		}
	}

	private void toMain() {
		dismissProgressDialog();
		Intent intent = new Intent(this, MainTab.class);
		intent.putExtra("is_login", true);
		intent.putExtra("not_a_friend", true);
		// Passes login type 5 to the main tab, where toMainTab passes 2; otherwise the two methods
		// are the same.
		intent.putExtra("kye_login_type", (byte) 5);
		startActivity(intent);
		finish();
	}
	
	private void toMainTab() {
		dismissProgressDialog();
		Intent intent = new Intent(this, MainTab.class);
		intent.putExtra("is_login", true);
		intent.putExtra("not_a_friend", true);
		intent.putExtra("kye_login_type", (byte) 2);
		
		startActivity(intent);
		finish();
	}
	
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		// One callback serves both the registration and the login requests; they are told apart by
		// flag, and code 0 means success.
		AfProfileInfo info = null;
		PalmchatLogUtils.e("TAG", "----AfOnResult:Flag:"+flag+"Code---"+code + "--"+(AfProfileInfo)result);
		if (code == 0) {
			// A successful registration records one analytics event per login type, then logs in
			// at once with the same id, password and type.
			if((flag == 9 || flag == 10 || flag == 11)
					&& result != null ) {
				switch (mThirdLoginType) {
				case 5:
					new ReadyConfigXML().saveReadyInt("entry_home_fbn");
					MobclickAgent.onEvent(context, "entry_home_fbn");
					break;
				case 6:
					new ReadyConfigXML().saveReadyInt("entry_home_ggn");
					MobclickAgent.onEvent(context, "entry_home_ggn");
					break;
				case 7:
					new ReadyConfigXML().saveReadyInt("entry_home_twn");
					MobclickAgent.onEvent(context, "entry_home_twn");
					break;
				}
				mAfCorePalmchat.AfHttpLogin(facebookId,
						password, PalmchatApp.osInfo.getCountry(this), mThirdLoginType,mThirdLoginType,
						ActivityFacebookCompleteProfile.this);
				
				// The registration result gets the password and the third-party id attached before
				// it becomes the cached own profile.
				info = 	(AfProfileInfo) result;
				info.password = password;
				info.third_account = facebookId;
				
				CacheManager.getInstance().setMyProfile(info);
				
				// save my latitude and longitude
				double lat = 0;
				double lon = 0;
				if (!"".equals(info.lat) && !TextUtils.isEmpty(info.lat) && info.lat.trim().length() > 0) {
					lat = Double.parseDouble(info.lat);
				}
				if (!"".equals(info.lng) && !TextUtils.isEmpty(info.lng) && info.lng.trim().length() > 0) {
					lon = Double.parseDouble(info.lng);	
				}
				
				PalmchatLogUtils.e("ActivityFacebookCompleteProfile", "Third party registration....lat = " + lat + ",lon = " + lon);
				
				SharePreferenceUtils.getInstance(context).setLatitudeAndLongitude(lat, lon);
			} else if (flag == Consts.REQ_LONGIN_1) {
				// The login reply sets a fixed password and the third-party id on its profile
				// before the screen changes to the main tab.
				info = (AfProfileInfo) result;
				info.password = "111111";
				info.third_account = facebookId;
				toMainTab();
			}
		} else {
			// Every non-zero code shows the same failure toast and closes the dialog; code 4096
			// also records an analytics event.
			if (code == 4096) {
				new ReadyConfigXML().saveNoLoginReadyInt("pw_network_un");
				MobclickAgent.onEvent(context,"pw_network_un");				
			}
			ToastManager.getInstance().show(context, R.string.failed);			  
			dismissProgressDialog();
		}
	}
	
	/**
	 * Joins city, state and country with commas and leaves out empty values and place-holders:
	 * with city A, state B and country C it shows "A,B,C"; with the city set to other it shows
	 * "B,C".
	 */
	private void displayRegion(TextView locationText,String state,String city,String country){
		StringBuilder builder = new StringBuilder();
		if(!TextUtils.isEmpty(city)&&!getString(R.string.other).equals(city)){
			builder.append(city);
		}
		if(!TextUtils.isEmpty(state)){
			if(builder.length()==0 && !getString(R.string.others).equals(state))
				builder.append(state);
			else if(!getString(R.string.others).equals(state))
				builder.append(",").append(state);
		}
		if(!TextUtils.isEmpty(country)){
			if(builder.length()==0 && !getString(R.string.oversea).equals(country))
				builder.append(country);
			else if(!getString(R.string.oversea).equals(country))
				builder.append(",").append(country);
		}
		locationText.setText(builder.toString());
		// An oversea or empty country clears the whole label, so city A with country oversea shows
		// "", and getRegion then fails validation.
		if(getString(R.string.oversea).equals(country)||TextUtils.isEmpty(country))
			locationText.setText("");
	}
}
