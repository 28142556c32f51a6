/*
 * Runs the phone or email sign-up screen, which is also reused for binding a phone number and
 * resetting a password, chosen by the action extra in the launching intent. findViews reads the
 * intent and wires the views, and init shapes the layout for the action. Clicks validate the input
 * and send requests through the shared core client, and every reply comes back to AfOnResult,
 * which branches on the request type. Replies chain into further steps: register, then log in with
 * the new id, then open profile completion or the reset screen. Shared fields such as mAction,
 * mRegisterType, mFlag, mAccount and key_back carry state between these callbacks, so their order
 * matters.
 */
package com.telnovel.palmchatforpad.ui.activity.register;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnovel.asn.lib.SocialNetworkManager;
import com.telnovel.asn.lib.SocialPerson;
import com.telnovel.asn.lib.listener.OnLoginCompleteListener;
import com.telnovel.asn.lib.listener.OnRequestSocialPersonCompleteListener;
import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.OSInfo;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.broadcasts.SmsSendReceiver;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.listener.OnItemClick;
import com.telnovel.palmchatforpad.listener.ReqCodeListener;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.guide.NewGuideActivity;
import com.telnovel.palmchatforpad.ui.activity.login.ActivityFacebookCompleteProfile;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.login.SignUpOrLoginActivity;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.setting.ChangePasswordActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.BaseDialog;
import com.telnovel.palmchatforpad.ui.customview.KeyboardListenRelativeLayout;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.ui.customview.SignUpDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;
import com.facebook.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

/**
 * Acts as the click handler, the core client's HTTP result listener, the SMS send-result listener
 * and the confirm-dialog listener, so most requests it starts report back to this same instance.
 */
public class RegistrationActivity extends BaseActivity implements
		View.OnClickListener, OnItemClick,AfHttpResultListener, ReqCodeListener,SmsSendReceiver.SMSRandomCodeListener,AppDialog.OnConfirmButtonDialogListener {

	private final static String TAG = RegistrationActivity.class.getCanonicalName();

	/**
	 * Action codes carried in the KEY_ACTION extra. init lays out the screen for REG, BIND and
	 * RESET, case 6 of AfOnResult checks PROFILE, and onSuccess dispatches TO_REG to toRegister.
	 */
	public static final String REG = "1";
	public static final String RESET = "2";
	public static final String BIND = "3";
	public static final String PROFILE = "4";
	public static final String TO_REG = "5";
	/**
	 * Register-type values kept in mRegisterType; PHONE_NUMBER is also the default when the intent
	 * has no REGISTER_TYPE extra.
	 */
	public static final int PHONE_NUMBER = 0;
	public static final int EMAIL = 1;
	public static final int R_PHONE_NUMBER = 0;
	public static final int R_EMAIL = 1;

	private View viewAgree;
	private View viewBindTips;
	private View viewPnumLine;
	private TextView vTextViewSignMode;// 切换注册方式
	public static final String REGISTER_TYPE = "mRegisterType";
	private TextView vTextViewNote;
	private TextView vTextViewPhoneNo;
	private TextView vTextViewCode; // 国家号码区号
	private TextView vTextViewCountryText;
	private View viewSelectCountry;
	private EditText vEditTextPhoneNumber;
	private EditText vEditTextEmail;
	private EditText vEditTextPassword; // 密码
	private EditText vEditTextPassword2; // 确认密码
	private CheckBox vCheckBoxAgreement;
	private Button vButtonNext;
	private Button vButtonSwitch;
	private View viewGoAfid;
	private View viewGoPhone;
	private TextView vTextViewAgree;
	private ImageView vImageViewBack;
	private TextView vTextViewTitle;
	
	/**
	 * Filled from the reset reply array in AfOnResult cases 12 and 13, then used for login and
	 * passed on to ResetActivity.
	 */
	private String mResetAfid;
	private String mResetPassword;
	/**
	 * Elapsed milliseconds in the SMS polling loops, advanced by 2000 for each poll and reset to 0
	 * when a loop starts or fails.
	 */
	private int mResetTimer;
	private int mTimer;

	private AfPalmchat mAfCorePalmchat;
	private String mAction;
	private String mFrom;
	int mRegisterType = 0;
	private String mAccount;
	private String mPassword; // 密码
	private String mCountry;
	private String mCountryCode; // 国家号码
	private String mRegisterAfid;
	private Dialog dialog;
	/**
	 * Whether SMS verification applies; onSuccess overwrites it each call, and a MSG_CODE_1
	 * message sets it to false.
	 */
	private boolean mFlag = true;
	private boolean mCancel = false;
	/**
	 * One parameter object is reused for every register call; register() overwrites its fields
	 * before each request.
	 */
	private AfRegInfoParam mParam = new AfRegInfoParam();
	private View viewHelp;
	private BaseDialog mWheelWindow;
	private ImageView vImageViewHelp;
	private View vFacebook;
	private SocialNetworkManager mSocialNetworkManager;
	private String mThirdPartUserId;
	public boolean is_formChangePsw_to_ForgetPsw = false;

	private boolean isThirdPartLogin;
	private SocialPerson mSocialPerson;
	private ScrollView my_sv;
	private KeyboardListenRelativeLayout keyboardListenRelativeLayout;
	AppDialog appDialog;
	private RelativeLayout sms_layout;
	private TextView txt_get_sms_code;
	private EditText edit_sms_code;
	/**
	 * Set by the code field's focus listener so the keyboard listener only scrolls while that
	 * field is focused.
	 */
	boolean edit_sms_code_hasFocus = false;
	private SignUpDialog dialogSignUp;
	private String sms_code = "";
	/**
	 * Seconds left on the get-code countdown; it counts down to -1 on the button and is then set
	 * back to 60 for the next request.
	 */
	int time_left = 60 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The social manager must be created here, because every lifecycle method below forwards
		// to it and would fail on a null field.
		mSocialNetworkManager = SocialNetworkManager.initSocialNetwork(this);
		mSocialNetworkManager.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking begun here is closed by onPageEnd in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onPageStart("RegistrationActivity");
		MobclickAgent.onResume(this);
		mSocialNetworkManager.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistrationActivity");
		MobclickAgent.onPause(this);
		mSocialNetworkManager.onPause();
	}

	protected void onStart() {
		super.onStart();
		mSocialNetworkManager.onStart();
	}

	protected void onStop() {
		super.onStop();
		mSocialNetworkManager.onStop();
	}

	// ************************************** UI *******************************************//

	@Override
	public void findViews() {
		// Intent extras are read before the layout is built, because switchSignUpMode and
		// showSwitchButton below depend on mRegisterType.
		Intent intent = this.getIntent();
		mAction = intent.getStringExtra(JsonConstant.KEY_ACTION);
		mAccount = intent.getStringExtra(JsonConstant.KEY_AFID);
		mPassword = intent.getStringExtra(JsonConstant.KEY_PASS);
		mRegisterType = intent.getIntExtra(REGISTER_TYPE, PHONE_NUMBER);//默认手机号
		is_Login = intent.getBooleanExtra("is_login", false);
		mFrom = intent.getStringExtra(JsonConstant.KEY_FROM);
		// The core client is held by the application object, so the requests sent here share it
		// with the rest of the app.
		mAfCorePalmchat = ((PalmchatApp) this.getApplication()).mAfCorePalmchat;

		// The layout must be set before any findViewById call, or those calls return null.
		setContentView(R.layout.activity_registration);

		// init views
		viewAgree = findViewById(R.id.agree_view);
		viewBindTips = findViewById(R.id.bind_phone_tips);
		viewPnumLine = findViewById(R.id.pnum);

		sms_layout = (RelativeLayout)findViewById(R.id.sms_layout);
		txt_get_sms_code = (TextView)findViewById(R.id.txt_get_sms_code);
		txt_get_sms_code.setOnClickListener(this);
		edit_sms_code = (EditText)findViewById(R.id.edit_sms_code);

		vTextViewSignMode = (TextView) findViewById(R.id.signup_mode);
		vTextViewSignMode.setOnClickListener(this);

		vTextViewNote = (TextView) findViewById(R.id.tv_mode);
		vTextViewCode = (TextView) findViewById(R.id.cty_code);
		vTextViewCountryText = (TextView) findViewById(R.id.country_text);
		viewSelectCountry = findViewById(R.id.select_country);

		vEditTextPhoneNumber = (EditText) findViewById(R.id.edit_phone);
		vEditTextEmail = (EditText) findViewById(R.id.edit_email);
		vEditTextPassword = (EditText) findViewById(R.id.edit_password);
		vEditTextPassword2 = (EditText) findViewById(R.id.edit_password2);
		vCheckBoxAgreement = (CheckBox) findViewById(R.id.checkbox);
		vButtonNext = (Button) findViewById(R.id.next_button);
		viewGoAfid = findViewById(R.id.go_afid);
		viewGoPhone = findViewById(R.id.go_phone);

		vTextViewAgree = (TextView) findViewById(R.id.agreement);

		viewSelectCountry.setOnClickListener(this);
		vEditTextPhoneNumber.setOnClickListener(this);

		vButtonNext.setOnClickListener(this);
		viewGoAfid.setOnClickListener(this);
		viewGoPhone.setOnClickListener(this);

		vTextViewAgree.setAutoLinkMask(Linkify.WEB_URLS);
		vTextViewAgree.setOnClickListener(this);

		vButtonSwitch = (Button) findViewById(R.id.op);
		vButtonSwitch.setOnClickListener(this);

		// Runs after every view it touches has been looked up; it shows the phone or email field
		// to match mRegisterType.
		switchSignUpMode();
		vEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.login_ico_psw_style, 0, 0, 0);
		vEditTextPassword2.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.login_ico_psw_style, 0, 0, 0);

		showSwitchButton(mRegisterType);

		vImageViewBack = (ImageView) findViewById(R.id.back_button);
		vImageViewBack.setOnClickListener(this);

		vTextViewTitle = (TextView) findViewById(R.id.title_text);

		vTextViewPhoneNo = (TextView) findViewById(R.id.tv_phone_no);

		// The code label keeps a leading "+"; getRealCountryCode and getFormatCountryCode strip it
		// before requests are sent.
		vTextViewCode.setText("+" + PalmchatApp.getOsInfo().getCountryCode());
		String country = PalmchatApp.getOsInfo().getCountry(this);

		// When the OS info reports the string resource R.string.oversea as the country, the label
		// shows "China" in its place.
		if (this.getString(R.string.oversea).equals(country)) {
			vTextViewCountryText.setText("China");
		} else {
			vTextViewCountryText.setText(country);
		}
		vImageViewHelp = (ImageView) findViewById(R.id.help);
		vImageViewHelp.setOnClickListener(this);

		// The help dialog is built once here and only shown when the help icon is tapped.
		mWheelWindow = new BaseDialog(this);
		viewHelp = LayoutInflater.from(this)
				.inflate(R.layout.login_help_layout, null);

		mWheelWindow.setContentView(viewHelp);

		vFacebook = findViewById(R.id.layout_login_facebook);
		vFacebook.setOnClickListener(this);

		my_sv = (ScrollView) findViewById(R.id.my_sv);
		edit_sms_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				edit_sms_code_hasFocus = hasFocus;
			}
		});
		
		
		keyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		keyboardListenRelativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				// keep the sms code field in view while the keyboard state changes
				if(edit_sms_code_hasFocus){
					switch (state) {
					case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
						my_sv.fullScroll(ScrollView.FOCUS_DOWN);
						break;
					case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
						my_sv.fullScroll(ScrollView.FOCUS_UP);
						break;
					default:
						break;
					}
					edit_sms_code.setFocusable(true);
					edit_sms_code.setFocusableInTouchMode(true);
					edit_sms_code.requestFocus();
				}
			}
		});
	}

	@Override
	public void init() {
		// Any other action, including null, PROFILE or TO_REG, leaves the default layout and only
		// gets the title update below.
		if (REG.equals(mAction)) {
			showRegister();
		} else if (BIND.equals(mAction)) {
			bindPhone();
		} else if (RESET.equals(mAction)) {
			resetPassword();
		}

		// Runs last so that for RESET it overrides the title and hides the note after
		// resetPassword has set them.
		showRegisterTitle();
	}

	void showRegister() {
		showRegisterTitle();
		viewBindTips.setVisibility(View.GONE);
		vTextViewSignMode.setVisibility(View.VISIBLE);
	}

	private void bindPhone() {
		vTextViewTitle.setText(R.string.bind_phone1);
		viewAgree.setVisibility(View.GONE);

		viewBindTips.setVisibility(View.VISIBLE);
		vButtonNext.setVisibility(View.VISIBLE);
		vEditTextPassword.setVisibility(View.GONE);
		vEditTextPassword2.setVisibility(View.GONE);
		vTextViewSignMode.setVisibility(View.VISIBLE);
	}

	/**
	 * For reset, only the phone field, code field and next button stay in use: the agreement,
	 * passwords, mode switch and social login are hidden.
	 */
	private void resetPassword() {

		vTextViewTitle.setText(R.string.phone_number);
		findViewById(R.id.agree_layout).setVisibility(View.GONE);
		viewBindTips.setVisibility(View.GONE);
		if (vEditTextPassword != null) {
			vEditTextPassword.setVisibility(View.GONE);
		}
		if (vEditTextPassword2 != null) {
			vEditTextPassword2.setVisibility(View.GONE);
		}
		vTextViewSignMode.setVisibility(View.GONE);
		vButtonSwitch.setVisibility(View.GONE);
		vFacebook.setVisibility(View.GONE);
		vButtonNext.setBackgroundResource(R.drawable.login_button_selector);
		vButtonNext.setTextColor(Color.WHITE);
		vButtonNext.setText(R.string.next);

	}

	private void showSwitchButton(int signUpMode) {
		setSwitchText(signUpMode, vButtonSwitch);
	}

	/**
	 * Email mode hides the SMS code row and phone mode shows it; both clear the password field so
	 * a value typed in one mode is not carried into the other.
	 */
	private void setSwitchText(int signUpMode, Button switchBtn) {

		if (signUpMode == EMAIL) {
			vEditTextEmail.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.login_ico_em, 0, 0, 0);
			vEditTextPassword.setVisibility(View.VISIBLE);
			vEditTextPassword.setText("");
			sms_layout.setVisibility(View.GONE);
		} else {
			vEditTextPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.login_ico_ph, 0, 0, 0);
			vEditTextPassword.setVisibility(View.VISIBLE);
			vEditTextPassword.setText("");
			sms_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logs an entry event for the chosen mode, then shows only the matching input and the country
	 * selector for phone, moving focus to the visible field.
	 */
	private void switchSignUpMode() {
		if (mRegisterType == EMAIL) { // 当前注册方式为 邮箱
			new ReadyConfigXML().saveNoLoginReadyInt("entry_reg_e");
			MobclickAgent.onEvent(context, "entry_reg_e");
			vEditTextPhoneNumber.setVisibility(View.GONE);
			vEditTextEmail.setVisibility(View.VISIBLE);
			viewSelectCountry.setVisibility(View.GONE);
			vEditTextEmail.setFocusable(true);
			vEditTextEmail.requestFocus();
			viewPnumLine.setVisibility(View.GONE);
		} else {// 当前注册方式为 手机号
			new ReadyConfigXML().saveNoLoginReadyInt("entry_reg_p");
			MobclickAgent.onEvent(context, "entry_reg_p");
			vEditTextPhoneNumber.setVisibility(View.VISIBLE);
			vEditTextEmail.setVisibility(View.GONE);
			viewSelectCountry.setVisibility(View.VISIBLE);
			vEditTextPhoneNumber.setFocusable(true);
			vEditTextPhoneNumber.requestFocus();
			viewPnumLine.setVisibility(View.VISIBLE);
		}
	}

    /**
     * A new dialog is built on each open, with this activity as its item listener.
     */
    private void showSwitchDialog(int signUpMode) {
    	dialogSignUp = null;
    	dialogSignUp = new SignUpDialog(this,signUpMode);
    	dialogSignUp.setItemClick(this);
		dialogSignUp.show();
	}

	/**
	 * For email the note is set INVISIBLE, not GONE, so it keeps its space in the layout; RESET
	 * then hides both the note and the phone-number label whatever the type.
	 */
	private void showRegisterTitle() {

		if (mRegisterType == PHONE_NUMBER) { // 手机号注册
			vTextViewTitle.setText(R.string.phone_number);
			vTextViewSignMode.setText(R.string.sign_up_ph);
			vTextViewSignMode.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.login_ico_em_p, 0, 0, 0);
			vTextViewNote.setText(R.string.confirm_country_code);
		} else if (EMAIL == mRegisterType) {// 邮箱注册
			vTextViewTitle.setText(R.string.email);
			vTextViewSignMode.setText(R.string.sign_up_em);
			vTextViewSignMode.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.login_ico_ph_p, 0, 0, 0);
			vTextViewNote.setText(R.string.sign2);
			vTextViewNote.setVisibility(View.INVISIBLE);
			vTextViewPhoneNo.setVisibility(View.GONE);
		}

		if (RESET.equals(mAction)) {
			vTextViewTitle.setText(R.string.phone_number);
			vTextViewNote.setVisibility(View.GONE);
			vTextViewPhoneNo.setVisibility(View.GONE);
		} else {
			vTextViewNote.setVisibility(View.VISIBLE);
			if (EMAIL == mRegisterType) {
				vTextViewNote.setVisibility(View.INVISIBLE);
				vTextViewPhoneNo.setVisibility(View.GONE);

			}
		}

	}
	
	// ************************************** Action *************************************//

	private boolean key_back = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_country:
			// Request code 86 is matched in onActivityResult to copy back the chosen country and
			// code.
			startActivityForResult(new Intent(this, CountryActivity.class), 86);
			break;
		case R.id.back_button:
			onBack();
			break;
		case R.id.next_button:
			next();
			break;
		case R.id.op:
			showSwitchDialog(mRegisterType);
			break;
		case R.id.layout_login_facebook:
			// Any earlier session is logged out first; exceptions are swallowed so the login
			// request below is still sent.
			try{
				mSocialNetworkManager.logout();
			}catch(Exception e){}
			// Network id 3 is the id MyRequestSocialPersonCompleteListener maps to login type 5.
			mSocialNetworkManager.requestLogin(3,
					new MyLoginCompleteListener());
			break;
		case R.id.help:
			mWheelWindow.show();
			break;
		case R.id.txt_get_sms_code:
			//if sim card is unavailable
	        if(!CommonUtils.isCanUseSim(RegistrationActivity.this)){
	        	ToastManager.getInstance().show(this, R.string.insert_sim);
				break;
	        }
			// The password is read here as well, because in REG mode a missing or badly sized
			// password blocks the code request.
			mPassword = getEditTextPassword();
			mAccount = getEditTextPhoneNumber();

			if (mAccount.length() == 0) { // 输入电话为空
				new ReadyConfigXML().saveNoLoginReadyInt("code_no_pn");
				MobclickAgent.onEvent(context, "code_no_pn");
				ToastManager.getInstance()
						.show(this, R.string.prompt_input_phone);
				break;
			}

			// Accepts 5 to 15 characters: "12345" passes, and a 16-digit entry falls through to
			// the invalid-number toast.
			if (mAccount.length() >= 5 && mAccount.length() < 16) {
				// save country code
				mCountry = vTextViewCountryText.getText().toString();
				mCountryCode = vTextViewCode.getText().toString().trim();

				// With no action set, nothing is sent and no message is shown.
				if (!TextUtils.isEmpty(mAction)) {
					if (REG.equals(mAction)) { // 注册 // [手机号]
						// Passwords must be 6 to 16 characters, measured after trimming; the same
						// rule is enforced again in next().
						if (mPassword.length() <= 0) { // 输入的密码长度为0
							new ReadyConfigXML().saveNoLoginReadyInt("code_no_pw");
							MobclickAgent.onEvent(context, "code_no_pw");
							ToastManager.getInstance().show(
									this,
									R.string.enter_password);
							break;
						} else if (mPassword.length() < 6
								|| mPassword.length() > 16) { // 输入的密码长度不对
							ToastManager
									.getInstance()
									.show(this,
											R.string.prompt_input_password_little6);
							break;
						}
					} else if (RESET.equals(mAction)) {
					}

					// 显示“请稍等”进度对话框
					showProgDialog(R.string.please_wait);
					// 开始请求验证码
					getSmsCode();
				}
			} else {
				ToastManager.getInstance().show(this, R.string.invalid_number);
			}
			break;
		case R.id.agreement:
			// Opens the agreement page in an external viewer through ACTION_VIEW.
			Uri uri = Uri.parse("http://www.messenger.example/legal/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);

			break;
		case R.id.signup_mode:
			// Toggles between the two types, then refreshes the field visibility, the inputs and
			// the title, in that order.
			if (mRegisterType == EMAIL) {
				mRegisterType = PHONE_NUMBER;
			} else {
				mRegisterType = EMAIL;
			}
			setSwitchText(mRegisterType, vButtonSwitch);
			switchSignUpMode();
			showRegisterTitle();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers two social logins and a cancel item; a network choice logs out, then requests login
	 * with id 2 or 1, and cancel falls to the default branch.
	 */
	private void alertMenu() {

		DialogItem[] items = {
				new DialogItem(R.string.login_with_google_plus,
						R.layout.custom_dialog_normal),
				new DialogItem(R.string.login_with_twitter,
						R.layout.custom_dialog_normal),
				new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel), };

		ListDialog dialog = new ListDialog(context, Arrays.asList(items));
		dialog.setItemClick(new ListDialog.OnItemClick() {

			@Override
			public void onItemClick(DialogItem item) {
				switch (item.getTextId()) {
				case R.string.login_with_google_plus:
					try{
						mSocialNetworkManager.logout();
					}catch(Exception e){}
					mSocialNetworkManager.requestLogin(2,
							new MyLoginCompleteListener());
					break;
				case R.string.login_with_twitter:
					try{
						mSocialNetworkManager.logout();
					}catch(Exception e){}
					mSocialNetworkManager.requestLogin(1,
							new MyLoginCompleteListener());
					break;

				default:
					break;
				}
			}
		});

		dialog.show();

	}

	/**
	 * Strips the plus sign from the code label, e.g. "+234" becomes "234".
	 */
	private String getFormatCountryCode() {
		String countryCode = vTextViewCode.getText().toString()
				.replace("+", "");
		return countryCode;
	}

	private String getEditTextPassword() {
		return vEditTextPassword.getText().toString().trim();
	}

	private String getEditTextPassword2() {
		return vEditTextPassword2.getText().toString().trim();
	}

	private String getEditTextEmail() {
		return vEditTextEmail.getText().toString().trim();
	}

	private String getEditTextPhoneNumber() {
		return vEditTextPhoneNumber.getText().toString().trim();
	}

	/**
	 * Falls back to the OS country code with a "+" prefix when the code view has not been looked
	 * up yet.
	 */
	private String getTextViewCode() {
		return vTextViewCode != null ? vTextViewCode.getText().toString()
				.trim()
				: "+" + PalmchatApp.getOsInfo().getCountryCode();
	}

	private String getvTextViewCountryText() {
		return vTextViewCountryText.getText().toString().trim();
	}

	/**
	 * Checks in order: the agreement box, then the account field for the current type, then the
	 * password for REG, then the SMS code for phone. Email and phone REG paths hand off
	 * asynchronously through mainHandlerRegistration; the phone RESET path calls onSuccess
	 * directly.
	 */
	private void next() {
		if (vCheckBoxAgreement.isChecked()) {
			mPassword = getEditTextPassword();
			getEditTextPassword2();

			if (mRegisterType == EMAIL) {

				mAccount = getEditTextEmail();
				if (mAccount.length() == 0) { // 输入Email为空
					ToastManager.getInstance().show(this,
							R.string.prompt_input_email);
				} else if (!CommonUtils.isEmail(mAccount)) {
					ToastManager
							.getInstance()
							.show(this,
									R.string.prompt_email_address_not_legal);

					new ReadyConfigXML().saveReadyInt("email_error");
					MobclickAgent.onEvent(context, "email_error");
				} else if (mAccount.length() >= 7 && mAccount.length() < 100) {
					mCountry = vTextViewCountryText.getText().toString()
							.trim();

					new ReadyConfigXML().saveReadyInt("w_email_n");
					MobclickAgent.onEvent(context, "w_email_n");
					if (!TextUtils.isEmpty(mAction)) {
						if (REG.equals(mAction)) {
							if (mPassword.length() <= 0) { // 输入密码为空
								ToastManager.getInstance().show(this,
										R.string.enter_password);
								return;
							} else if (mPassword.length() < 6
									|| mPassword.length() > 16) {
								ToastManager
										.getInstance()
										.show(this,
												R.string.prompt_input_password_little6);
								return;
							}
						}
						showProgDialog(R.string.verifyloading);
						// The handler receives MSG_CODE_1, which calls onSuccess with flag false,
						// so email sign-up skips SMS verification.
						CommonUtils.getMyCountryInfo(context,mainHandlerRegistration,MSG_CODE_1);
					}
				} else {
					ToastManager.getInstance().show(this,
							R.string.prompt_email_address_not_legal);
				}
			} else {
				
				//if sim card is unavailable
		        if(!CommonUtils.isCanUseSim(RegistrationActivity.this)){
		        	ToastManager.getInstance().show(this, R.string.insert_sim);
					return;
		        }

				mAccount = getEditTextPhoneNumber();
				if (mAccount.length() == 0) { // 输入电话为空
					new ReadyConfigXML().saveNoLoginReadyInt("reg_no_pn");
					MobclickAgent.onEvent(context, "reg_no_pn");
					ToastManager.getInstance().show(this,
							R.string.prompt_input_phone);
				} else if (mAccount.length() >= 5 && mAccount.length() < 16) {

					new ReadyConfigXML().saveNoLoginReadyInt("entry_p_f");
					new ReadyConfigXML().saveNoLoginReadyInt("w_pnum_n");
					MobclickAgent.onEvent(context, "entry_p_f");
					MobclickAgent.onEvent(context, "w_pnum_n");

					mCountry = vTextViewCountryText.getText().toString();
					// The SMS code is read before the action branches so both the REG and RESET
					// checks below can test it.
					sms_code = edit_sms_code.getText().toString().trim();
					mCountryCode = vTextViewCode.getText().toString().trim();
					if (!TextUtils.isEmpty(mAction)) {
						if (REG.equals(mAction)) {
							if (mPassword.length() <= 0) { // 输入密码为空
								new ReadyConfigXML()
										.saveNoLoginReadyInt("reg_no_pw");
								MobclickAgent.onEvent(context,
										"reg_no_pw");
								ToastManager.getInstance().show(this,
										R.string.enter_password);
								return;
							} else if (mPassword.length() < 6
									|| mPassword.length() > 16) { // 输入密码长度不对
								ToastManager
										.getInstance()
										.show(this,
												R.string.prompt_input_password_little6);
								return;
							} else if (TextUtils.isEmpty(sms_code)) {
								new ReadyConfigXML()
										.saveNoLoginReadyInt("reg_no_code");
								MobclickAgent.onEvent(context,
										"reg_no_code");
								ToastManager
										.getInstance()
										.show(this, R.string.verification_code_not_empty);
								return;
							}
						} else if (RESET.equals(mAction)) {
								if (TextUtils.isEmpty(sms_code)) {
									ToastManager
											.getInstance()
											.show(this, R.string.verification_code_not_empty);
								} else {
									showProgDialog(R.string.verifyloading);
								
									onSuccess(mAction, mFlag);
								}
								return;
						}
						showProgDialog(R.string.verifyloading);
						// MSG_CODE_2 reaches onSuccess with the current mFlag, so phone sign-up
						// keeps whatever verification setting is in force.
						CommonUtils.getMyCountryInfo(context,mainHandlerRegistration,MSG_CODE_2);
					}
				} else {
					ToastManager.getInstance().show(this,
							R.string.invalid_number);
				}
			}
		} else {
			ToastManager.getInstance().show(this, getString(R.string.must_agree));
		}
	}

	// **************************************** Interface Implement and call back *************************************************//
	public void onSuccess(String action, boolean flag) {
		this.mFlag = flag;
		if (!mCancel) {
			if (REG.equals(action)) {
				mHandler = register();
			} else if (BIND.equals(action)) {
				verifyResetPasswordOrBind(BIND,flag);
			} else if (RESET.equals(action)) {
				resetPasswordBeforeCheckAccount(RESET,flag);
			} else if (TO_REG.equals(action)) {
				toRegister();
			}
		}
	}

	/**
	 * Sends the account check (request 5) with the action as user data, so AfOnResult case 5 can
	 * tell a reset check from a sign-up check.
	 */
	private void resetPasswordBeforeCheckAccount(String action,boolean flag) {
		
		if(is_Login){
			mAfCorePalmchat.AfHttpAccountOpr(5,
					getEditTextPhoneNumber(),
					CommonUtils.getRealCountryCode(getTextViewCode()), null, null,
					null, action, this);
		}
		else{
			mAfCorePalmchat.AfHttpAccountOpr(5,
					getEditTextPhoneNumber(),
					CommonUtils.getRealCountryCode(getTextViewCode()), null, null,
					null, action, this);
		}
	}

	/**
	 * Sends an SMS holding the phone number plus the recovery text when flag is true, then polls
	 * every 2 seconds for that text. The first check runs at once, and each later check waits 2
	 * seconds.
	 */
	private void verifyResetPasswordOrBind(String action,boolean flag) {
		String countryCode = getTextViewCode();
		final String phoneNo = countryCode
				+ CommonUtils.getRealPhoneNO(getEditTextPhoneNumber());
		final String smsStr = phoneNo + getString(R.string.recovery_verify);
		mResetTimer = 0;

		if (flag) {
			PalmchatLogUtils.println("verifyResetPasswordOrBind  phoneNo  "
					+ phoneNo);
			CommonUtils.sendSMS(context, phoneNo, smsStr, action);
		}

		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (flag) {
					// 获取当前设备收到的短信
					String text = app.getRecoveryVerify();
					Log.e("text", text + "reset_timer->" + mResetTimer);
					if (!TextUtils.isEmpty(text) && text.contains(smsStr)) {
						smsVerifySuccess(action, handler);
					} else {
						// Trace: after 15 polls mResetTimer is 30000 and the inbox is scanned,
						// then again at each 30-second mark up to 270000. Once it reaches 300000 a
						// last scan decides between success and failure.
						if (mResetTimer < 300000) {
							mResetTimer += 2000;
							if (mResetTimer == 30000
									|| mResetTimer == 60000
									|| mResetTimer == 90000
									|| mResetTimer == 120000
									|| mResetTimer == 150000
									|| mResetTimer == 180000
									|| mResetTimer == 210000
									|| mResetTimer == 240000
									|| mResetTimer == 270000) {
								boolean flag = getLastSmsInfo(smsStr);
								if (flag) {
									new ReadyConfigXML()
											.saveNoLoginReadyInt("reset_p_succ");
									MobclickAgent.onEvent(context,
											"reset_p_succ");
									smsVerifySuccess(action, handler);
								} else {
									handler.postDelayed(this, 2000);
								}
							} else {
								handler.postDelayed(this, 2000);
							}
						} else {

							if (getLastSmsInfo(smsStr)) {
								new ReadyConfigXML()
										.saveNoLoginReadyInt("reset_p_succ");
								MobclickAgent.onEvent(context,
										"reset_p_succ");
								smsVerifySuccess(action, handler);
							} else {
								valifyFailure(handler);
							}

						}
					}
				} else {
					smsVerifySuccess(action, handler);
				}
			}

			// Gives up: shows a toast, stops the loop, resets the timer and sends MSG_CODE_0 to
			// close the progress dialog.
			private void valifyFailure(Handler hander) {
				// 短信验证失败
				ToastManager.getInstance().show(context,
						R.string.invalid_number);
				hander.removeCallbacks(this);
				mResetTimer = 0;
				mainHandlerRegistration.sendEmptyMessage(MSG_CODE_0);
			}

			// Clears the stored SMS text so a later verification cannot match a stale message,
			// then continues with reset or bind.
			private void smsVerifySuccess(String action, Handler hander) {
				app.setRecoveryVerify(null);
				hander.removeCallbacks(this);
				// 短信验证成功
				if (action.equals(RESET)) { // 重置
					resetPass(sms_code);
				} else if (action.equals(BIND)) { // 绑定
					toBindPhone();
				}
			}
		});
	}

	private static final String RECEIVER_RANDOM_MESSAGE = "RECEIVER_RANDOM_MESSAGE";

	/**
	 * Sends request 12 with the typed SMS code; the reply reaches AfOnResult case 12 as a String
	 * array.
	 */
	private int resetPass(String sms_code) {
		return mAfCorePalmchat.AfHttpAccountOpr(12,
				getEditTextPhoneNumber(),
				CommonUtils.getRealCountryCode(getTextViewCode()), null, null,
				sms_code, 0, this);
	}

	/**
	 * Sends request 6 with the phone, the country code and mAccount; AfOnResult case 6 then logs
	 * in or opens profile completion.
	 */
	private void toBindPhone() {
		mHandler = mAfCorePalmchat.AfHttpAccountOpr(
				6, getEditTextPhoneNumber(),
				CommonUtils.getRealCountryCode(getTextViewCode()), mAccount,
				null, null, 0, this);
	}

	/**
	 * Email uses request type 8 and phone uses REQ_REG_BY_PHONE; both land in the same AfOnResult
	 * case.
	 */
	private void toRegister() {
		if (mRegisterType == EMAIL) {
			mHandler = mAfCorePalmchat.AfHttpRegister(mParam,
					8, 0, this);
		} else {
			mHandler = mAfCorePalmchat.AfHttpRegister(mParam,
					Consts.REQ_REG_BY_PHONE, 0, this);
		}
	}

	/**
	 * Checks the inbox once up front and registers at once on a match; otherwise it polls the same
	 * way as verifyResetPasswordOrBind, but only while flag is set and the action is REG.
	 */
	private void verifySms(boolean flag, final String type) {

		String countryCode = getTextViewCode();
        final String phoneNo = countryCode
                + CommonUtils.getRealPhoneNO(getEditTextPhoneNumber());
		final String smsStr = phoneNo + getString(R.string.recovery_verify);
		if (getLastSmsInfo(smsStr)) {
			smsVerifySuccess(TO_REG, null, null);
		} else {

			mTimer = 0;

			if (flag && mAction.equals(REG)) {
				PalmchatLogUtils.println("verifySms  phoneNo  " + phoneNo);
                CommonUtils.sendSMS(context, phoneNo, smsStr, REG);
			}

			final Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {

					if (flag && mAction.equals(REG)) {
						// 获取当前设备收到的短信
						String text = app.getRecoveryVerify();
						Log.e("text", "Receiced  " + text + "->" + mTimer);
						if (!TextUtils.isEmpty(text) && text.contains(smsStr)) {
							smsVerifySuccess(TO_REG, handler, this);
						} else {

							if (mTimer < 300000) {
								mTimer += 2000;
								if (mTimer == 30000
										|| mResetTimer == 60000
										|| mResetTimer == 90000
										|| mResetTimer == 120000
										|| mResetTimer == 150000
										|| mResetTimer == 180000
										|| mResetTimer == 210000
										|| mResetTimer == 240000
										|| mResetTimer == 270000) {
									boolean flag = getLastSmsInfo(smsStr);
									if (flag) {
										smsVerifySuccess(TO_REG, handler, this);
									} else {
										handler.postDelayed(this, 2000);
									}
								} else {
									handler.postDelayed(this, 2000);
								}

							} else {

								Log.e("text", text + "->" + mTimer);

								if (getLastSmsInfo(smsStr)) {
									smsVerifySuccess(TO_REG, handler, this);
								} else {
									mainHandlerRegistration
											.sendEmptyMessage(MSG_CODE_0);
									ToastManager.getInstance().show(context,
											R.string.invalid_number);
									handler.removeCallbacks(this);
									mTimer = 0;
								}

							}
						}
					} else {
						// Without verification the loop runs once: it forwards straight to
						// onSuccess with the given type and removes itself.
						onSuccess(type, flag);
						handler.removeCallbacks(this);
					}
				}
			});
		}
	}

	/**
	 * The handler is null when the inbox matched before any loop started, so there is nothing to
	 * remove.
	 */
	private void smsVerifySuccess(String action, Handler hander, Runnable r) {
		if (hander != null) {
			hander.removeCallbacks(r);
		}
		onSuccess(action, mFlag);
		app.setRecoveryVerify(null);
	}

	/**
	 * Scans the SMS inbox newest first and reports true only when a body equals smsStr exactly and
	 * its timestamp is within five minutes of now. Any exception, such as a missing SMS read
	 * permission, is logged and gives false.
	 */
	private boolean getLastSmsInfo(String smsStr) {
		boolean isHave = false;
		Cursor cusor = null;
		try {

			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };
			Uri uri = Uri.parse("content://sms/inbox");
			cusor = cr.query(uri, projection, null, null, "date desc");
			int i = 1;

			// only the latest ten messages are checked
			while (cusor.moveToNext()) {
				// i starts at 1 and the loop breaks once it passes 10, so at most ten rows are
				// read.
				if (i > 10) {
					break;
				}
				int smsbodyColumn = cusor.getColumnIndex("body");
				int dateColumn = cusor.getColumnIndex("date");
				String smsbody = cusor.getString(smsbodyColumn);
				// The date column holds epoch milliseconds, so it can be compared directly with
				// currentTimeMillis.
				long date = Long.parseLong(cusor.getString(dateColumn));

				Log.e("smsbody", smsbody);
				Log.e("date", date + "");
				boolean isInFiveMin = diffBetweenTwoTime(date,
						System.currentTimeMillis());
				if (smsbody != null && smsStr.equals(smsbody) && isInFiveMin) {
					isHave = true;
					Log.e("diffBetweenTwoTime",
							diffBetweenTwoTime(date, System.currentTimeMillis())
									+ "");
					break;
				}

				i++;
			}

			Log.e("i", "i  " + i);
			{
				// The cursor is closed and nulled here so the finally block does not close it a
				// second time.
				if (cusor != null) {
					cusor.close();
					cusor = null;
				}
			}
		} catch (Exception e) {
			Log.e("getLastSmsInfo", e.getMessage());
		} finally {
			if (cusor != null) {
				cusor.close();
			}
		}
		return isHave;
	}

	// true if the two millisecond timestamps are less than five minutes apart
	public boolean diffBetweenTwoTime(long time1, long time2) {
		long diff = 0;
		if (time1 > time2) {
			diff = time1 - time2;
		} else {
			diff = time2 - time1;
		}

		// Integer division truncates to whole seconds: 299999 ms gives 299 s, which passes, and
		// 300000 ms gives 300 s, which does not.
		long sec = diff/1000;

		return sec < 5 * 60 ? true : false;
	}

	@Override
	public void onItemClick(int item) {
	}
	
	/**
	 * Returns the code label without its plus sign.
	 */
	private String getCountryCode() {
		String countryCode = getFormatCountryCode();
		if (countryCode.equals(PalmchatApp.getOsInfo().getCountryCode())) {
			countryCode = PalmchatApp.getOsInfo().getCountryCode();
		}

		return countryCode;
	}
	
	// **************************************Request Action***************************************//

	void registerByEmail() {
		// Registers by email as request type 8; the reply is handled with the phone registration
		// reply in AfOnResult.
		mHandler = mAfCorePalmchat.AfHttpRegister(mParam,
				8, 0, this);
		PalmchatLogUtils.println("registerByPhone  registerByEmail  "+ mHandler);
	}

	void registerByPhone() {

		if (!mFlag) {
			/** 若跳过验证 将mParam.password 设置为111111 **/
			mParam.password = "111111";
		}
		mHandler = mAfCorePalmchat.AfHttpRegister(mParam,
				Consts.REQ_REG_BY_PHONE, 0, this);
		PalmchatLogUtils.println("registerByPhone  mHandler  "+ mHandler);
	}

	/**
	 * Fills the shared parameter object with the country code, device identifiers, location and
	 * typed password. Email registers at once. Phone under REG with verification on sends the
	 * account check, and AfOnResult case 5 calls registerByPhone once the number is free. Returns
	 * mHandler.
	 */
	public int register() {
		
		mParam.cc = CommonUtils.getRealCountryCode(getTextViewCode());
		mParam.imei = PalmchatApp.getOsInfo().getImei();
		mParam.imsi = PalmchatApp.getOsInfo().getImsi();

		mParam.sex = 0;
		mParam.birth = "1990-1-5";
		mParam.name = null;
		mParam.password = getEditTextPassword();
		mParam.user_ip = null;
		mParam.voip = null;
		
		mParam.city = PalmchatApp.getOsInfo().getCity(context);
		mParam.region = PalmchatApp.getOsInfo().getState(context);
		mParam.country = PalmchatApp.getOsInfo().getCountry(context);
		PalmchatLogUtils.println("mParam.region  "+mParam.region+ "  mParam.country  "+ mParam.country +"  mParam.city  "+mParam.city);

		if (mRegisterType == EMAIL) {
			mParam.phone_or_email = getEditTextEmail();
			registerByEmail();
		} else {
			// 带验证码的注册
			mParam.smscode = edit_sms_code.getText().toString().trim();
			mParam.phone_or_email = getEditTextPhoneNumber();
			
			if(mFlag && mAction.equals(REG)){
				mAfCorePalmchat.AfHttpAccountOpr(5,
						getEditTextPhoneNumber(),
						CommonUtils.getRealCountryCode(getTextViewCode()), null, null,
						null, REG, this);
				
			}else{
				new ReadyConfigXML().saveReadyInt("smsver_succ");
				MobclickAgent.onEvent(context, "smsver_succ");
				registerByPhone();
			}
		}
		return mHandler;
	}

	// *************************************** Call back *********************************************//
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		
		// A code of 0 means success and is dispatched on the request type in flag; any other code
		// goes to the error branch below.
		PalmchatLogUtils.println("registration flag = "+flag+" code = "+code);
		if (code == 0) {
			
			switch (flag) {
			case 5:

				// user_data carries the action string that was sent with the request 5 account
				// check.
				String userdata = (String) user_data;
				boolean is_exist = false;
				// Any non-null result is taken to mean the phone or email is already registered.
				if (result != null) {
					is_exist = true;
				}
				// is_exist = true：当前手机号或者邮箱已被注册
				System.out.println("reg: AfOnResult: check account result  = "+ is_exist);
				// Reset needs an existing account: if found, the reset request goes out with the
				// typed code; otherwise an OK dialog says the phone is not bound.
				if (RESET.equals(userdata)) {
					if (is_exist) { // 《--手机号或者邮箱已存在--》
						String smsCode = edit_sms_code.getText().toString().trim();
						resetPass(smsCode);
					} else {
						dismissProgressDialog();
						appDialog = new AppDialog(context);
						appDialog.createOKDialog(context, getString(R.string.phone_no_binded), this);
						appDialog.show();
					}
				} else {
					if (is_exist) { // 《--手机号或者邮箱已存在--》
						if (mRegisterType == EMAIL) { // 处于email注册状态
							ToastManager.getInstance().show(this,
									R.string.email_has_registered);
						} else { // 处于手机号注册状态
							new ReadyConfigXML().saveReadyInt("w_pnum_r");
							MobclickAgent.onEvent(this, "w_pnum_r");
							ToastManager.getInstance().show(this,
									R.string.number_has_registered);
						}
						// For an existing account the user is sent to login with the account
						// filled in, and this screen closes.
						toLogin();
					} else {

						if(mFlag){
							registerByPhone();
						}else{
							registerByPhone();
						}
					}
				}

				break;
			case 6:
	
				// In PROFILE mode a successful bind opens profile completion with the cached
				// profile; otherwise it logs in with the stored account and password.
				if (!CommonUtils.isEmpty(mAction) && mAction.equals(PROFILE)) {

					dismissProgressDialog();
					Intent intent = new Intent(this,
							CompleteProfileActivity.class);
					intent.putExtra(JsonConstant.KEY_ACTION,
							"UPDATE_PROFILE");
					intent.putExtra(JsonConstant.KEY_SHOW_GUIDE, true);
					AfProfileInfo info2 = CacheManager.getInstance()
							.getMyProfile();
					intent.putExtra(JsonConstant.KEY_PROFILE, info2);
					startActivity(intent);
				} else {
					login(mAccount, mPassword, null);
				}
				break;
			case Consts.REQ_REG_BY_PHONE:
			case 8:

				AfProfileInfo info = CacheManager.getInstance().getMyProfile();
				// The result is the new account id; it is written into the cached profile before
				// the login below.
				mRegisterAfid = (String)result;
				
				info.afId = mRegisterAfid;

				if(mRegisterAfid != null && flag == Consts.REQ_REG_BY_PHONE){
					new ReadyConfigXML().saveNoLoginReadyInt("reg_p_succ");
					new ReadyConfigXML().saveReadyInt("lg_p_succ");
					MobclickAgent.onEvent(context, "reg_p_succ");
					MobclickAgent.onEvent(context, "lg_p_succ");
				}else if(mRegisterAfid != null && flag == 8){
					new ReadyConfigXML().saveNoLoginReadyInt("reg_e_succ");
					new ReadyConfigXML().saveReadyInt("lg_p_succ");
					MobclickAgent.onEvent(context, "reg_e_succ");
					MobclickAgent.onEvent(context, "lg_p_succ");
				}
				
				System.out.println("reg: AfOnResult: REQ_REG_BY_PHONE afid  = " + mRegisterAfid);

				String pass = getEditTextPassword();
				// Phone registration without verification logs in with the same fixed password
				// that registerByPhone set.
				if (!mFlag && flag == Consts.REQ_REG_BY_PHONE) {
					pass = "111111";
				}
				
				// A null id is treated as an account that already exists, and the user is sent to
				// login.
				if (mRegisterAfid != null) {
					login(mRegisterAfid, pass, null);
				} else {
					if (mRegisterType == EMAIL) {
						ToastManager.getInstance().show(this,
								R.string.email_has_registered);
					}
					else {
						new ReadyConfigXML().saveNoLoginReadyInt("pnum_reged");
						MobclickAgent.onEvent(context, "pnum_reged");
						ToastManager.getInstance().show(this,
								R.string.number_has_registered);
					}
					toLogin();
				}
				break;
			case 12:
			case 13:
				// The reply array holds the new password at index 0 and the account id at index 1.
				// Login is sent with RESET as user data, so the login reply opens the reset
				// screen.
				String[] ret = (String[]) result;
				if (ret != null && ret.length >= 2) {
					mResetAfid = ret[1];
					mResetPassword = ret[0];
					login(mResetAfid, mResetPassword, RESET);
				} else {
					dismissProgressDialog();
					ToastManager.getInstance().show(context, R.string.failed);
				}
				break;
			// An SMS code was issued, so a countdown starts. Trace: one second later the button
			// shows "60s" and is disabled, then "59s" and so on down to "0s". On the next tick
			// time_left reaches -1, the button is enabled again with its label, and time_left goes
			// back to 60.
			case 17:
			case 18:
				
				dismissDialog();
				
				// 验证码倒计时
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Stops the countdown once the user has left, so the runnable no longer
						// touches views.
						if(key_back){
							handler.removeCallbacks(this);
						}
						else{
							txt_get_sms_code.setText(time_left + "s");
							time_left-- ;
							if(time_left >= 0){
								txt_get_sms_code.setBackgroundResource(R.drawable.sms_code_wait);
								txt_get_sms_code.setClickable(false);
								txt_get_sms_code.setTextColor(Color.rgb(134, 136, 146));
								handler.postDelayed(this, 1000);
							}else {
								txt_get_sms_code.setBackgroundResource(R.drawable.login_button_selector);
								txt_get_sms_code.setText(R.string.get_sms_code);
								txt_get_sms_code.setTextColor(Color.WHITE);
								txt_get_sms_code.setClickable(true);
								time_left = 60;
							}
						}
					}
				}, 1000);
				PalmchatLogUtils.println("REQ_GET_SMS_CODE result  "+ result);
				break;
			
			case 19:
				PalmchatLogUtils.println("result  "+result);
				// The random code returned for request 19 is placed into the SMS text and sent.
				sendSmsWithRandomCode(result);
				break;	

			case Consts.REQ_LONGIN_1:
				dismissProgressDialog();
				AfProfileInfo myProfile = (AfProfileInfo) result;
				// The password saved with the profile comes from the field; the third-party and
				// reset branches below overwrite it.
				myProfile.password = getEditTextPassword();
				CacheManager.getInstance().setMyProfile(myProfile);
				double lat = 0;
				double lon = 0;
				PalmchatLogUtils.println("myProfile.lat:"+myProfile.lat+"  myProfile.lng:"+myProfile.lng);
				// Coordinates are parsed only when non-blank, so an empty value leaves 0 in place
				// of a parse error.
				if (!"".equals(myProfile.lat)
						&& !TextUtils.isEmpty(myProfile.lat)
						&& myProfile.lat.trim().length() > 0) {
					lat = Double.parseDouble(myProfile.lat);

				}
				if (!"".equals(myProfile.lng)
						&& !TextUtils.isEmpty(myProfile.lng)
						&& myProfile.lng.trim().length() > 0) {
					lon = Double.parseDouble(myProfile.lng);
				}
				PalmchatLogUtils.e(TAG, "Registration....login....lat = "+ lat +",lon = " +lon);
				SharePreferenceUtils.getInstance(context).setLatitudeAndLongitude(lat, lon);

				// Third-party login goes straight to the main tab; otherwise the RESET user data
				// picks the reset screen over profile completion.
				if (isThirdPartLogin) {
					myProfile.third_account = mThirdPartUserId;
					myProfile.password = "111111";
					toMainTab((byte) 2);
				} else {
					PalmchatLogUtils.println("Consts.REQ_LONGIN_1 user_data "+user_data);
					if (RESET.equals(user_data)) {
						PalmchatLogUtils.println("Consts.REQ_LONGIN_1 reset");
						myProfile.password = mResetPassword;
						toReset(mResetAfid, mResetPassword);
					} else {
						Intent intent = new Intent(context, CompleteProfileActivity.class);
						intent.putExtra(JsonConstant.KEY_ACTION, "UPDATE_PROFILE");
						intent.putExtra(JsonConstant.KEY_SHOW_GUIDE, true);
						intent.putExtra("country_text", getvTextViewCountryText());
						intent.putExtra(JsonConstant.KEY_PHONE, getEditTextPhoneNumber());
						intent.putExtra(JsonConstant.KEY_PASSWD, getEditTextPassword());
						intent.putExtra(JsonConstant.KEY_AFID, mRegisterAfid);
						intent.putExtra(JsonConstant.KEY_PROFILE, myProfile);
						// Email sign-ups pass login type 4 and phone sign-ups pass 2, together
						// with the KEY_WITH_EMAIL flag.
						if(mRegisterType == EMAIL){
							intent.putExtra(JsonConstant.KEY_WITH_EMAIL,
									false);
							intent.putExtra("kye_login_type", (byte)4);
						}else{
							intent.putExtra(JsonConstant.KEY_WITH_EMAIL,
									true);
							intent.putExtra("kye_login_type", (byte)2);
						}
						startActivity(intent);
						finish();
					}
				}

				// After each successful login, the statistics collected before login are uploaded.
				PalmchatApp.getApplication().mAfCorePalmchat
				.AfHttpStatistic(false, true,new ReadyConfigXML().getNoLoginHttpJsonStr(), null,null);
				break;

			default:
				dismissProgressDialog();
				break;
			}
		} else {
			dismissDialog();
			// Error -160 on a third-party login opens profile completion for that social account.
			// The login type travels back as the Byte user data that AfHttpLogin was given.
			if (flag == Consts.REQ_LONGIN_1 && code == -160) {

				if (isThirdPartLogin && mThirdPartUserId != null) {
					Intent intent = new Intent(this,
							ActivityFacebookCompleteProfile.class);
					intent.putExtra("SocialPerson", mSocialPerson);
					intent.putExtra("FacebookId", mThirdPartUserId);
					if (user_data instanceof Byte) {
						byte thirdLoginType = (Byte) user_data;
						intent.putExtra("ThirdLoginType", thirdLoginType);
					}
					startActivity(intent);
				} else {
					Consts.getInstance().showToast(this, code, flag, http_code);
				}
			} else {
				
				// Network error codes 4096, 7 and 8 are only counted for analytics; the toast
				// below is still shown.
				if(code == 4096){
					PalmchatLogUtils.e("TAG", "----dadian:NETWORK_UN");
					new ReadyConfigXML().saveReadyInt("network_un");
					MobclickAgent.onEvent(this, "network_un");
				}
				else if(code == 7
						|| code == 8){
					new ReadyConfigXML().saveReadyInt("e_network_un");
					MobclickAgent.onEvent(this, "e_network_un");
				}
				
				
				// A few request and code pairs get their own messages: a wrong SMS code, a number
				// already registered (which also goes to login), and a number with no account. All
				// others use the shared error toast.
				if (flag == Consts.REQ_REG_BY_PHONE && code == -58) {
					ToastManager.getInstance().show(this,R.string.verification_code_not_correct);
				} else if (flag == 17 && code == -191) {
					ToastManager.getInstance().show(context,R.string.number_has_registered);
					toLogin();
				} else if (flag == 17 && code == -193) {
					ToastManager.getInstance().show(context,R.string.phone_not_registration);
				} else {
					Consts.getInstance().showToast(this, code, flag, http_code);
				}
				switch (flag) {
				case 19:
					new ReadyConfigXML().saveReadyInt("code_fail");
					MobclickAgent.onEvent(this, "code_fail");
					break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * Creates the progress dialog once and reuses it, changing only its text on each call. Its key
	 * listener is onKey, which returns false, so keys are not consumed.
	 */
	private void showProgDialog(int resId) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.Theme_LargeDialog);
			dialog.setOnKeyListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_loading);
		}
		TextView tv_tips = (TextView) dialog.findViewById(R.id.textview_tips);
		tv_tips.setText(resId);
		dialog.show();
	}

	/**
	 * Cancels only a dialog that is showing; any exception from cancel is printed and ignored.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void toMain(byte login_type) {
		dismissProgressDialog();
		Intent intent = new Intent(this, MainTab.class);
		intent.putExtra("is_login", true);
		intent.putExtra("not_a_friend", true);
		intent.putExtra("kye_login_type", login_type);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens the main tab as logged in with the given login type, then closes this screen.
	 */
	private void toMainTab(byte login_type) {
		dismissProgressDialog();
		Intent intent = new Intent(this, MainTab.class);
		intent.putExtra("is_login", true);
		intent.putExtra("not_a_friend", true);
		intent.putExtra("kye_login_type", login_type);
		startActivity(intent);
		finish();
	}

	/**
	 * Puts the random code into the recovery template at the "{$targetSMSRandomCode}" placeholder.
	 * For REG or RESET it registers this activity for the send result, which arrives in isSend,
	 * then sends the SMS to the full number.
	 */
	private void sendSmsWithRandomCode(Object result) {
		String countryCode = getTextViewCode();
		final String phoneNo = countryCode
				+ CommonUtils.getRealPhoneNO(getEditTextPhoneNumber());
		final String smsStr = CommonUtils.replace("{$targetSMSRandomCode}",""+result,getString(R.string.recovery_verify));

		if (mAction.equals(REG)) {
			PalmchatApp.getApplication().setSmsSendReceiver(RegistrationActivity.this);
			PalmchatLogUtils.println("reg  verifySms  phoneNo  "+ phoneNo);
			CommonUtils.sendSMS(context, phoneNo, smsStr, REG);
		}
		else if (mAction.equals(RESET)) {
			PalmchatApp.getApplication().setSmsSendReceiver(RegistrationActivity.this);
			PalmchatLogUtils.println("reg  verifySms  phoneNo  "+ phoneNo);
			CommonUtils.sendSMS(context, phoneNo, smsStr, RESET);
		}
	}
	
	/**
	 * Requests a random code for the typed number; the reply arrives in AfOnResult case 19.
	 */
	private void getRamdomSmsCode() {
		mAfCorePalmchat.AfHttpGetRegRandom(getEditTextPhoneNumber(),
				CommonUtils.getRealCountryCode(getTextViewCode()), 1 ,null, this);
	}
	
	// 验证码获取请求
	private void getSmsCode() {
		if(is_Login){
			mAfCorePalmchat.AfHttpGetSMSCode(18,
					CommonUtils.getRealCountryCode(getTextViewCode()),
					getEditTextPhoneNumber(), (byte) 2, null, this);
		}
		else if(RESET.equals(mAction)){
			mAfCorePalmchat.AfHttpGetSMSCode(17,
					CommonUtils.getRealCountryCode(getTextViewCode()),
					getEditTextPhoneNumber(), (byte) 3, null, this);
		}
		else{
			mAfCorePalmchat.AfHttpGetSMSCode(17,
					CommonUtils.getRealCountryCode(getTextViewCode()),
					getEditTextPhoneNumber(), (byte) 1, null, this);
		}
	}

	/**
	 * Clears isThirdPartLogin so the login reply takes the normal path; the action goes as user
	 * data so the reply can tell a reset login apart.
	 */
	private void login(String afid, String pass, String action) {
		isThirdPartLogin = false;

		mAfCorePalmchat.AfHttpLogin(afid, pass,
				CommonUtils.getRealCountryCode(getTextViewCode()), (byte)2,
				action, this);
	}

	/**
	 * Hands the reset account and password to ResetActivity, along with the current action, and
	 * closes this screen.
	 */
	private void toReset(String account, String password) {
		Intent intent = new Intent(this, ResetActivity.class);
		intent.putExtra(JsonConstant.KEY_UUID, account);
		intent.putExtra(JsonConstant.KEY_PASSWD, password);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		intent.putExtra(JsonConstant.KEY_ACTION, mAction);
		startActivity(intent);
		finish();
	}

	@Override
	public void reqCode(int result, int what) {
		switch (result) {
		case -50:
			dismissProgressDialog();
			if (mRegisterType == EMAIL) { // 处于Email注册状态
				new ReadyConfigXML().saveNoLoginReadyInt("w_email_r");
				MobclickAgent.onEvent(context, "w_email_r");
				ToastManager.getInstance().show(this,
						R.string.email_has_registered);
			} else { // 处于手机Phone注册状态
				ToastManager.getInstance().show(this,
						R.string.number_has_registered);
			}

			// 跳转登录界面
			toLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens login in the matching mode with the account prefilled, and closes this screen.
	 */
	private void toLogin() {
		dismissProgressDialog();
		Intent intent = new Intent(this, LoginActivity.class);
		if (mRegisterType == EMAIL) {
			intent.putExtra("mode", LoginActivity.MODE_EMAIL);
			intent.putExtra(JsonConstant.KEY_EMAIL, mAccount);
			intent.putExtra("is_reg_by_email", true);
			intent.putExtra("is_show_phone_number", false);
		} else {
			intent.putExtra("mode", LoginActivity.MODE_PHONE);
			intent.putExtra(JsonConstant.KEY_PHONE, mAccount);
			intent.putExtra("is_show_phone_number", true);
		}

		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the social manager first so its login flow completes; request 86 then
		// copies the selected country name and code.
		mSocialNetworkManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 86 && data != null) {
			vTextViewCountryText.setText(data
					.getStringExtra("country_text"));
			vTextViewCode.setText(data
					.getStringExtra(JsonConstant.KEY_COUNTRY_CODE));
		}

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Back is routed to onBack; returning false reports the key as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return false;
	}

	/**
	 * With no source screen, phone mode closes, opening login unless the source was the password
	 * change screen; email mode switches back to phone. With a source, email switches to phone,
	 * and phone closes, opening login first if the source was the guide screen.
	 */
	private void onBack() {
		if (CommonUtils.isEmpty(mFrom)) {
			if (mRegisterType == PHONE_NUMBER) {
				if(ChangePasswordActivity.class.getCanonicalName().equals(mFrom)){
					finish();
				}else{
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				}
			} else {
				mRegisterType = PHONE_NUMBER;
				setSwitchText(mRegisterType, vButtonSwitch);
				switchSignUpMode();
				showRegisterTitle();
				CommonUtils.closeSoftKeyBoard(vEditTextPassword);
			}

		} else {
			if (EMAIL == mRegisterType) {
				mRegisterType = PHONE_NUMBER;
				setSwitchText(mRegisterType, vButtonSwitch);
				switchSignUpMode();
				showRegisterTitle();
				CommonUtils.closeSoftKeyBoard(vEditTextPassword);
			} else {
				if(NewGuideActivity.class.getName().equals(mFrom)){
					//start activity loginpage
					this.startActivity(new Intent(this,LoginActivity.class));
				}
				this.finish();
			}
		}
		// Runs in every branch, even one that only switches back to phone mode: the countdown
		// stops, all core client listeners are removed and the keyboard is hidden.
		key_back = true;
		mAfCorePalmchat.AfHttpRemoveAllListener();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
		imm.hideSoftInputFromWindow(vEditTextEmail.getWindowToken(), 0);
	}

	/**
	 * Read from the "is_login" extra; it makes getSmsCode send request 18 in place of 17.
	 */
	private boolean is_Login = false;

	private void toSignUpOrLoginActivity() {
		 startActivity(new Intent(this,SignUpOrLoginActivity.class));
		 finish();
	}
	
	/**
	 * Receives the SMS send result: success opens the verification screen with the sent text, and
	 * failure is logged and shown as an invalid number.
	 */
	@Override
	public void isSend(boolean is_send, String content, String action) {
		PalmchatLogUtils.println("Registration  isSend  "+is_send);
		
		dismissProgressDialog();
		if (is_send) {
			
			toSMSValificationActivity(content,action);
		}else{
			new ReadyConfigXML().saveReadyInt("sms_fail");
			MobclickAgent.onEvent(this, "sms_fail");
			ToastManager.getInstance().show(context, R.string.invalid_number);
		}
	}
	
	/**
	 * Saves the sent text to preferences and passes it in the intent, along with the country code,
	 * phone and action, then closes this screen.
	 */
	private void toSMSValificationActivity(String sendContent,String action) {
		new ReadyConfigXML().saveReadyInt("entry_sms");
		MobclickAgent.onEvent(this, "entry_sms");
		SharePreferenceUtils.getInstance(context).setSendContent(sendContent);
		
		Intent intent = new Intent(context, SmsVarificationActivity.class);
		intent.putExtra(JsonConstant.KEY_COUNTRY_CODE, getTextViewCode());
		intent.putExtra(JsonConstant.KEY_PHONE, getEditTextPhoneNumber());
		intent.putExtra("send_content", sendContent);
		intent.putExtra(JsonConstant.KEY_ACTION, action);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		// Set before teardown so a pending countdown tick does nothing once the views are gone.
		key_back = true;
		super.onDestroy();
		mSocialNetworkManager.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSocialNetworkManager.onSaveInstanceState(outState);
	}
	
	/**
	 * After a social profile is fetched, logs in with the social id, using type 6 for network 2
	 * and type 5 for network 3. The type is also passed as user data, which the -160 error branch
	 * reads back; other network ids send no request.
	 */
	private class MyRequestSocialPersonCompleteListener implements
			OnRequestSocialPersonCompleteListener {

		@Override
		public void onRequestSocialPersonSuccess(int socialNetworkID,
				SocialPerson socialPerson) {

			OSInfo os = PalmchatApp.osInfo;
			if (os != null) {
				isThirdPartLogin = true;
				mThirdPartUserId = socialPerson.id;
				mSocialPerson = socialPerson;
				String code = os.getCountryCode();
				switch (socialNetworkID) {
				case 2:
					mAfCorePalmchat.AfHttpLogin(mThirdPartUserId, "111111",
							code, (byte) 6,
							(byte) 6, RegistrationActivity.this);
					break;
				case 3:
					mAfCorePalmchat.AfHttpLogin(mThirdPartUserId, "111111",
							code, (byte) 5, (byte) 5,
							RegistrationActivity.this);
					break;
				}
			} else {
				PalmchatLogUtils.println("onRequestSocialPersonSuccess null == os");
				ToastManager.getInstance().show(RegistrationActivity.this, R.string.failure);
			}
		}

		@Override
		public void onError(int socialNetworkID, String requestID,
				String errorMessage, Object data) {
			RegistrationActivity.this.dismissAllDialog();
			ToastManager.getInstance().show(RegistrationActivity.this,
					R.string.failure);
		}
	}

	/**
	 * After social login succeeds, a progress dialog is shown while the user's social profile is
	 * requested.
	 */
	private class MyLoginCompleteListener implements OnLoginCompleteListener {

		@Override
		public void onLoginSuccess(int socialNetworkID) {
			RegistrationActivity.this.showProgDialog(R.string.loading);
			mSocialNetworkManager.requestCurrentPerson(socialNetworkID,
					new MyRequestSocialPersonCompleteListener());
		}

		@Override
		public void onError(int socialNetworkID, String requestID,
				String errorMessage, Object data) {
			RegistrationActivity.this.dismissAllDialog();
			ToastManager.getInstance().show(RegistrationActivity.this,
					R.string.failure);
		}
	}

	@Override
	public void onLeftButtonClick() {
	}
	/**
	 * The confirm button only closes the "phone not bound" dialog and drops the reference to it.
	 */
	@Override
	public void onRightButtonClick() {
		if(null!=appDialog){
			appDialog.cancel();
			appDialog = null;
		}
	}
	/**
	 * Messages for mainHandlerRegistration: 0 closes the progress dialog, 1 continues without
	 * verification, 2 continues with the current mFlag, and 3 closes the dialog and reports no
	 * network.
	 */
	public static final int MSG_CODE_0 = 0;
	public static final int MSG_CODE_1 = 1;
	public static final int MSG_CODE_2 = 2;
	public static final int MSG_CODE_3 = 3;
	/**
	 * Created on the thread that builds the activity, normally the main thread, so the onSuccess
	 * calls it makes run on that thread and can touch views.
	 */
	private Handler mainHandlerRegistration = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CODE_0:
				dismissProgressDialog();
				break;
			case MSG_CODE_1:
				onSuccess(mAction, false);
				break;
			case MSG_CODE_2:
				onSuccess(mAction, mFlag);
				break;
			case MSG_CODE_3:
				dismissProgressDialog();
				ToastManager.getInstance().show(context, R.string.network_unavailable);
				break;

			}
		}
	};
}
