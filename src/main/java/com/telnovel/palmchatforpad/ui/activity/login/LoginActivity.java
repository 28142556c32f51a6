/*
 * Logs in with one account field shared by three modes. setMode clears the field and switches its
 * hint, input type, selected button and country picker visibility. init fills the country line
 * from OS info, picks the starting mode from the extras and may prefill the account. login
 * validates the input, normalises the account and country code and calls AfHttpLogin with this
 * activity as listener. AfOnResult caches the returned profile with the typed password, stores its
 * coordinates and opens MainTab. The forgot-password and sign-up buttons hand over to
 * RegistrationActivity and close this screen.
 */
package com.telnovel.palmchatforpad.ui.activity.login;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.register.CountryActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegistrationActivity;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;

/**
 * Log in with a Palm ID, a phone number (with its country code) or an e-mail address and the
 * password, then open the main screen. Extras (all optional): "mode" int (2 = phone, 3 =
 * e-mail), K_PHONE, K_EMAIL, "is_reg_by_email", "is_show_phone_number".
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	/**
	 * Mode values; the "mode" extra may carry them directly.
	 */
	public static final int MODE_AFID = 1;
	public static final int MODE_PHONE = 2;
	public static final int MODE_EMAIL = 3;

	/**
	 * Request code for the country picker, checked in onActivityResult.
	 */
	private static final int REQUEST_COUNTRY = 86;

	private AfPalmchat mAfCorePalmchat;
	private int mMode = MODE_AFID;
	private View vSelectCountry;
	private TextView vTextViewCountry;
	private TextView vTextViewCode;
	private EditText vEditAccount;
	private EditText vEditPassword;
	private Button vButtonAfid;
	private Button vButtonPhone;
	private Button vButtonEmail;
	/**
	 * Kept from login until AfOnResult, which stores it in the returned profile.
	 */
	private String mPassword;

	@Override
	public void findViews() {
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		setContentView(R.layout.activity_login);

		vButtonAfid = (Button) findViewById(R.id.login_by_afid);
		vButtonPhone = (Button) findViewById(R.id.login_by_phone);
		vButtonEmail = (Button) findViewById(R.id.login_by_email);
		vSelectCountry = findViewById(R.id.select_country);
		vTextViewCountry = (TextView) findViewById(R.id.country_text);
		vTextViewCode = (TextView) findViewById(R.id.cty_code);
		vEditAccount = (EditText) findViewById(R.id.edit_account);
		vEditPassword = (EditText) findViewById(R.id.edit_password);

		vButtonAfid.setOnClickListener(this);
		vButtonPhone.setOnClickListener(this);
		vButtonEmail.setOnClickListener(this);
		vSelectCountry.setOnClickListener(this);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
		findViewById(R.id.sign_up).setOnClickListener(this);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		// The code is shown with a leading "+"; phone logins pass it through getRealCountryCode.
		vTextViewCode.setText("+" + PalmchatApp.getOsInfo().getCountryCode());
		String country = PalmchatApp.getOsInfo().getCountry(this);
		// When the OS country equals the "oversea" string, "China" is shown instead.
		if (getString(R.string.oversea).equals(country)) {
			vTextViewCountry.setText("China");
		} else {
			vTextViewCountry.setText(country);
		}

		// A missing or 0 "mode" is derived from the booleans, with e-mail taking priority over
		// phone and Palm ID as the default. Any other value goes to setMode as is, where none of 1
		// to 3 selects no button and gets the Palm ID hint.
		int mode = intent.getIntExtra("mode", 0);
		if (mode == 0) {
			if (intent.getBooleanExtra("is_reg_by_email", false)) {
				mode = MODE_EMAIL;
			} else if (intent.getBooleanExtra("is_show_phone_number", false)) {
				mode = MODE_PHONE;
			} else {
				mode = MODE_AFID;
			}
		}
		// setMode clears the account field, so the prefill must come after it.
		setMode(mode);
		// The prefill is used only when its kind matches the chosen mode.
		if (mode == MODE_PHONE && intent.getStringExtra(JsonConstant.KEY_PHONE) != null) {
			vEditAccount.setText(intent.getStringExtra(JsonConstant.KEY_PHONE));
		} else if (mode == MODE_EMAIL && intent.getStringExtra(JsonConstant.KEY_EMAIL) != null) {
			vEditAccount.setText(intent.getStringExtra(JsonConstant.KEY_EMAIL));
		}
	}

	private void setMode(int mode) {
		mMode = mode;
		// Clearing on every switch keeps, for example, a phone number out of the e-mail field.
		vEditAccount.setText("");
		vButtonAfid.setSelected(mode == MODE_AFID);
		vButtonPhone.setSelected(mode == MODE_PHONE);
		vButtonEmail.setSelected(mode == MODE_EMAIL);
		vSelectCountry.setVisibility(mode == MODE_PHONE ? View.VISIBLE : View.GONE);
		if (mode == MODE_PHONE) {
			vEditAccount.setHint(R.string.login_phone_tips1);
			vEditAccount.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (mode == MODE_EMAIL) {
			vEditAccount.setHint(R.string.email_address);
			vEditAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else {
			vEditAccount.setHint(R.string.entry_palm_id);
			vEditAccount.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_by_afid:
			setMode(MODE_AFID);
			break;
		case R.id.login_by_phone:
			setMode(MODE_PHONE);
			break;
		case R.id.login_by_email:
			setMode(MODE_EMAIL);
			break;
		case R.id.select_country:
			// The choice comes back through onActivityResult.
			startActivityForResult(new Intent(this, CountryActivity.class), REQUEST_COUNTRY);
			break;
		case R.id.login_button:
			login();
			break;
		case R.id.forget_password: {
			Intent intent = new Intent(this, RegistrationActivity.class);
			intent.putExtra(JsonConstant.KEY_ACTION, RegistrationActivity.RESET);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.sign_up: {
			Intent intent = new Intent(this, RegistrationActivity.class);
			intent.putExtra(JsonConstant.KEY_ACTION, RegistrationActivity.REG);
			// Only e-mail mode sends a register type; other modes leave RegistrationActivity on
			// its default.
			if (mMode == MODE_EMAIL) {
				intent.putExtra(RegistrationActivity.REGISTER_TYPE, RegistrationActivity.EMAIL);
			}
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	private void login() {
		String account = vEditAccount.getText().toString().trim();
		mPassword = vEditPassword.getText().toString().trim();
		// An empty account gets a prompt that fits the current mode.
		if (account.length() == 0) {
			if (mMode == MODE_PHONE) {
				ToastManager.getInstance().show(this, R.string.prompt_input_phone);
			} else if (mMode == MODE_EMAIL) {
				ToastManager.getInstance().show(this, R.string.prompt_input_email);
			} else {
				ToastManager.getInstance().show(this, R.string.entry_prompt_input_palm_id);
			}
			return;
		}
		// The trimmed phone number must be 5 to 15 characters long: "1234" and a 16-character
		// entry are rejected, while 15 characters pass.
		if (mMode == MODE_PHONE && (account.length() < 5 || account.length() >= 16)) {
			ToastManager.getInstance().show(this, R.string.invalid_number);
			return;
		}
		if (mMode == MODE_EMAIL && !CommonUtils.isEmail(account)) {
			ToastManager.getInstance().show(this, R.string.prompt_email_address_not_legal);
			return;
		}
		if (mPassword.length() == 0) {
			ToastManager.getInstance().show(this, R.string.enter_password);
			return;
		}
		// For example "12345" is sent as "a12345", and an account already starting with "a" is
		// left alone.
		if (mMode == MODE_AFID && !account.startsWith("a")) {
			// The Palm ID is typed as shown, without the "a" that CommonUtils.getCorrectAfid drops.
			account = "a" + account;
		}
		String cc;
		// Phone logins use the picked country code; the other modes use the device's code.
		if (mMode == MODE_PHONE) {
			cc = CommonUtils.getRealCountryCode(vTextViewCode.getText().toString().trim());
		} else {
			cc = PalmchatApp.getOsInfo().getCountryCode();
		}
		// AfOnResult dismisses this dialog for every outcome.
		showProgressDialog(R.string.please_wait);
		// The result arrives in AfOnResult because this activity is the listener.
		mAfCorePalmchat.AfHttpLogin(account, mPassword, cc, (byte) 2, null, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		dismissProgressDialog();
		// Success needs both code 0 and the REQ_LONGIN_1 flag; code 0 with another flag only
		// dismisses the dialog.
		if (code == 0 && flag == Consts.REQ_LONGIN_1) {
			AfProfileInfo myProfile = (AfProfileInfo) result;
			// The profile from the server gets the typed password before it is cached.
			myProfile.password = mPassword;
			CacheManager.getInstance().setMyProfile(myProfile);
			double lat = 0;
			double lon = 0;
			// A missing or blank latitude or longitude is stored as 0.
			if (!TextUtils.isEmpty(myProfile.lat) && myProfile.lat.trim().length() > 0) {
				lat = Double.parseDouble(myProfile.lat);
			}
			if (!TextUtils.isEmpty(myProfile.lng) && myProfile.lng.trim().length() > 0) {
				lon = Double.parseDouble(myProfile.lng);
			}
			SharePreferenceUtils.getInstance(context).setLatitudeAndLongitude(lat, lon);
			toMainTab(mMode == MODE_EMAIL ? (byte) 4 : (byte) 2);
		} else if (code != 0) {
			// Every non-zero code is shown as a toast chosen by code, flag and HTTP status.
			Consts.getInstance().showToast(this, code, flag, http_code);
		}
	}

	private void toMainTab(byte loginType) {
		Intent intent = new Intent(this, MainTab.class);
		// Both extras are read by MainTab, so the key "kye_login_type" must stay spelled as it is.
		intent.putExtra("is_login", true);
		intent.putExtra("kye_login_type", loginType);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker result applies only when both country and code are non-empty; a cancel keeps
		// the current values.
		if (requestCode == REQUEST_COUNTRY && data != null) {
			String country = data.getStringExtra("country_text");
			String code = data.getStringExtra(JsonConstant.KEY_COUNTRY_CODE);
			if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(code)) {
				vTextViewCountry.setText(country);
				vTextViewCode.setText(code);
			}
		}
	}
}
