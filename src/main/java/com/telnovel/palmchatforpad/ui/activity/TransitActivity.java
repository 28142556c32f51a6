/*
 * Routes a start request that carries a phone number in its data URI. On first entry it opens
 * LaunchActivity. Without a cached password or afid it opens LoginActivity. If the number matches
 * a friend's msisdn it opens Chatting with that friend, and otherwise it asks whether to open
 * MainTab. Each route started from onCreate ends with this activity finishing, either directly or
 * once the user answers or cancels the dialog. check_contain must run before toChat because it
 * stores the matched friend in mFriendInfo, and showHintDialog records the pending target in
 * m_dialog_type, which onClick reads.
 */
package com.telnovel.palmchatforpad.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.LogPrint;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;

import java.util.List;

public class TransitActivity extends Activity  implements DialogInterface.OnClickListener {
	private AfPalmchat mAfCorePalmchat;
	String    mPhoneNumber;                     // phone number string
	private   AfFriendInfo mFriendInfo = null;
	/**
	 * Holds the target of the pending dialog, one of the three constants below; onClick resets it
	 * to GoNone after a positive answer.
	 */
	private   int m_dialog_type;
	private final int GoToMain = 0;
	private final int GoNone   = 1;
	private final int GoLogin  = 2;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAfCorePalmchat = ((PalmchatApp)getApplication()).mAfCorePalmchat;
		// First entry goes to LaunchActivity and skips every check below; toLaunchActivity does
		// not finish, so finish is called here.
		boolean isFirst = SharePreferenceUtils.getInstance(this).getIsFirstTimeEnter();
		if(isFirst){
			toLaunchActivity();
			finish();
		}else{
			m_dialog_type=GoNone;
			LogPrint.print_file("running TransitActivity onStart a",false);
			mPhoneNumber = get_click_phone_number();       //get the number
			String password= CacheManager.getInstance().getMyProfile().password;
			String afid= CacheManager.getInstance().getMyProfile().afId;
			// The log records only whether the password is empty, never its value.
			LogPrint.print_file("password:("+(TextUtils.isEmpty(password) ? "" : "***")+") afid:("+afid+") ",false);
			// If either field is empty, the user is sent to login before the number is looked at.
			if(TextUtils.isEmpty(password)||TextUtils.isEmpty(afid)){
				toLogin();
			} else {
				// A null number, or one that matches no friend, leads to the MainTab dialog.
				if(check_contain(mPhoneNumber)){
					LogPrint.print_file("running toChat",false);
					toChat();
				} else {
					LogPrint.print_file("running dialog toMaint",false);
					showHintDialog(GoToMain);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogPrint.printf("running TransitActivity onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogPrint.printf("running TransitActivity onDestroy");
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		// A positive answer acts on the pending target, and for GoNone it only resets the target.
		// A negative answer closes the activity, and other buttons are ignored.
		if (which == DialogInterface.BUTTON_POSITIVE) {    //click the YES button
			if(m_dialog_type==GoToMain)  {    //to Main Activity
				toMainTab();
			} else if(m_dialog_type==GoLogin) {    //to Login Activity
				toLogin();
			}
			m_dialog_type=GoNone;
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {   //click the NO button
			finish();
		}
	}

	/**
	 * Scans the friend cache for an exact msisdn match and keeps the first match in mFriendInfo
	 * for toChat; the only cleanup is in get_click_phone_number, so "+555123" and "555123" do not
	 * match.
	 */
	private boolean check_contain(final String str_number) {  // check if the number exists in the contact list
		boolean ret=false;
		List<AfFriendInfo> mList = CacheManager.getInstance().getFriendsCacheSortListEx((byte)0).getList();
		for (AfFriendInfo tmp : mList) {
			String msisdn =tmp.user_msisdn;
			if(msisdn!=null && msisdn.equals(str_number)) {
				ret=true;
				mFriendInfo=tmp;
				break;
			}
		}
		return ret;
	}

	private void toChat() {
		final Intent intent = new Intent(this, Chatting.class);
		// Reads mFriendInfo, so it depends on a successful check_contain call beforehand.
		intent.putExtra(JsonConstant.KEY_FROM_UUID, mFriendInfo.afId);
		intent.putExtra(JsonConstant.KEY_FROM_NAME, mFriendInfo.name);
		intent.putExtra("from_alias", mFriendInfo.alias);
		intent.putExtra("friend", mFriendInfo);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		intent.putExtra("direct_chat", true);
		this.startActivity(intent);
		finish();
	}

	private void toLogin() {
		LogPrint.print_file("running toLogin:"+mPhoneNumber, true);
		final Intent intent = new Intent(this,LoginActivity.class);
		this.startActivity(intent);
		finish();
	}

	private void toLaunchActivity(){
		final Intent intent = new Intent(this,LaunchActivity.class);
		this.startActivity(intent);
	}

	private void showHintDialog(final int s_goto) {
		// Stored before the dialog is built so onClick can tell which target a positive answer
		// refers to.
		m_dialog_type=s_goto;
		if(s_goto==GoLogin) {
			AppDialog appDialog = new AppDialog(this);
			String msg =getResources().getString(R.string.transit_hint_login);
			// The right button proceeds to login, while the left button and cancel both close this
			// activity.
			appDialog.createConfirmDialog(this, msg, new AppDialog.OnConfirmButtonDialogListener() {
				@Override
				public void onRightButtonClick() {
					TransitActivity.this.toLogin();
				}

				@Override
				public void onLeftButtonClick() {
					TransitActivity.this.finish();
				}
			});
			appDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					TransitActivity.this.finish();
				}
			});
			appDialog.show();
		} else
		if(s_goto==GoToMain) {
			AppDialog appDialog = new AppDialog(this);
			String msg =getResources().getString(R.string.transit_hint_main);
			// The right button opens MainTab, while the left button or cancel closes this
			// activity.
			appDialog.createConfirmDialog(this, msg, new AppDialog.OnConfirmButtonDialogListener() {
				@Override
				public void onRightButtonClick() {
					TransitActivity.this.toMainTab();
				}
				@Override
				public void onLeftButtonClick() {
					TransitActivity.this.finish();
				}
			});
			appDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					TransitActivity.this.finish();
				}
			});
			appDialog.show();
		}
	}

	private void toMain() {
		mAfCorePalmchat.AfSetLoginInfo(null);
		final Intent intent = new Intent(TransitActivity.this,MainTab.class);
		intent.putExtra("is_login",true);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Passes null to AfSetLoginInfo, starts MainTab with is_login and KEY_FLAG both true, then
	 * finishes.
	 */
	private void toMainTab() {
		mAfCorePalmchat.AfSetLoginInfo(null);
		final Intent intent = new Intent(TransitActivity.this,MainTab.class);
		intent.putExtra("is_login",true);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Takes the data URI as text and strips every "%20" and the "smsto:" prefix, so
	 * "smsto:555%20123" becomes "555123". Returns null when there is no intent or no data.
	 */
	private String get_click_phone_number() {
		String ret_str=null;
		String my_uri_number=null;
		Intent intent=getIntent();
		if (null == intent){
			LogPrint.print_file("|   fail to get Intent",false);
		} else {
			Uri uri=intent.getData();
			if(uri!=null) {
				my_uri_number=uri.toString();
				if(my_uri_number!=null)
					ret_str=my_uri_number.replace("%20", "").replace("smsto:","");
			}
		}
		return ret_str;
	}
}
