/*
 * Runs the profile-completion screen shown after sign-in, where the user sets a name, gender,
 * birthday, region, an optional email and an avatar. findViews reads the launch extras and wires
 * the views. init loads the profile into info, registers login details with the core through
 * setLoginInfo, shows the avatar and runs checkInput. Each input change re-runs checkInput, which
 * marks empty fields and shows or hides mViewCompleteNote. comfirm refuses to proceed while that
 * note is visible, then either binds the email first or calls updateProfile directly; on success
 * AfOnResult copies the returned profile into CacheManager, saves it and opens MainTab. Avatar
 * picks go from camera or gallery through onActivityResult and a clip step to uploadHead, and the
 * upload result comes back through AfOnResult, copy and handler.
 */
package com.telnovel.palmchatforpad.ui.activity.register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.DefaultValueConstant;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.db.SharePreferenceService;
import com.telnovel.palmchatforpad.listener.ReqCodeListener;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.activity.setting.RecommendActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.BaseDialog;
import com.telnovel.palmchatforpad.ui.customview.LimitTextWatcher;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.ui.customview.datepicker.STDatePicker;
import com.telnovel.palmchatforpad.ui.customview.datepicker.STDatePickerDialog;
import com.telnovel.palmchatforpad.util.ClippingPicture;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.UploadPictureUtils;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.wheel.widget.WheelView;
import com.telnovel.palmchatforpad.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.telnovel.palmchatforpad.wheel.widget.adapters.DateNumericAdapter;
import com.core.AfDatingInfo;
import com.core.AfLoginInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.AfRespAvatarInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * One instance serves as the click listener, as the core's HTTP result and progress listener, and
 * as the item callback of the photo menu, so each core call in this class passes this.
 */
public class CompleteProfileActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener,
		ReqCodeListener, AfHttpProgressListener, ListDialog.OnItemClick {
	/**
	 * comfirm compares this with mAction, and applies the password checks only when they match.
	 */
	public static final String REG = "REG";
	public static final String UPDATE_PROFILE = "UPDATE_PROFILE";
	private static final String TAG = CompleteProfileActivity.class.getCanonicalName();
	private String mAction;
	private EditText mNameEdit;
	private TextView mSkip;
	private View rl_ragion, rl_dob;
	private String mUsername;
	private String mPassword;
	private String mEmail;
	/**
	 * Starts at 0, which getMarriageStatusString maps to single through its default branch;
	 * createDialog and the result for cmd 91 read or write this value.
	 */
	private byte mMaritalStatus;
	/**
	 * Set by the gender radio group (0 male, 1 female) and copied into info.sex by updateProfile.
	 */
	private byte mGender;
	private String mRegion;
	/**
	 * The next three fields are filled from the OS location in init and from the region picker
	 * result; each empty value is replaced by the others, other or oversea string.
	 */
	private String mState;
	private String mCountry;
	private String mCity;
	private String mPasswordGet;
	private Button vButtonRegister;
	/**
	 * Becomes true once setLoginInfo hands login details to the core; onDestroy clears those
	 * details while it is still true, and toMainTab sets it false after clearing them itself.
	 */
	private boolean mResetAccount;
	private TextView mCountryTxt;
	private TextView mGenderTxt;
	private ImageView mRegionCompleteNote;
	private ImageView mBirthdayCompleteNote;
	private View mViewCompleteNote;

	private String mBirthday;
	private boolean mIsWithEmail = true;
	private boolean mIsNoPassword = false;
	private String mAfid = "";
	private boolean mShowGuide = false;
	private Button vButtonWithEmail, vButtonWithoutEmail;

	private EditText vEditTextNewPassword, vEditTextNewPassword2;
	private EditText vEditTextPassword, vEditTextEmail, vEditTextReEmail;
	private LinearLayout vLinearLayoutShowCongratulations;
	/**
	 * Slide offsets for the guide panel: btn_with_email sets mFromXDelta to minus the screen width
	 * and animates from mToXDelta to it, and back() animates the reverse way.
	 */
	private int mFromXDelta = 0;
	private int mToXDelta = 0;
	private ImageView mProfilePhoto;
	private View mSelectPhotoLayout, mSetInfoLayout;
	private TextView vTextViewAfid;
	private TextView vTextViewLoginLable;
	private TextView mRelationshipText;
	private View mSetProfilePhoto;
	private View viewGender;
	private RadioGroup mGenderGroup;
	private TextView mBirthdayTxt;

	CharSequence dayText = "5";
	CharSequence monthText = "1";
	CharSequence yearText = "1990";

	private String mMonthText;
	private int mDayText;
	private String mYearText;

	private boolean scrolling = false;
	private BaseDialog mWheelWindow;
	private LayoutInflater mInflater;
	/**
	 * Birthday text format, day-month-year; 5 January 1990 formats as 05-01-1990.
	 */
	private final SimpleDateFormat mSimpleFormat = new SimpleDateFormat("dd-MM-yyyy");
	private AfPalmchat mAfCorePalmchat;
	private String mPhone;
	/**
	 * Defaults to 2 when the launch intent lacks the extra; it is converted by
	 * CommonUtils.getLoginType for the core and forwarded unchanged to MainTab.
	 */
	private byte login_type = 2;
	/**
	 * Profile being edited here; updateProfile fills it and sends it to the server, while the
	 * birthday and avatar path are kept on CacheManager's profile.
	 */
	AfProfileInfo info;
	Button ok;
	/**
	 * Request codes for region picking and the avatar; AF_ACTION_HEAD also serves as the Handler
	 * message code. All five values differ, so onActivityResult can tell the results apart.
	 */
	private static final int AF_ACTION_REGION = 10;
	private static final int AF_ACTION_HEAD = 20;
	/**
	 * Target file for the camera or gallery picture. createLocalFile also stores it in
	 * CacheManager, and onCreate reads it back from there, so a new instance of this activity
	 * finds the same file.
	 */
	private File fCurrentFile;
	private String sCameraFilename;
	private static final int AF_INTENT_ACTION_CAMERA = 1;
	private static final int AF_INTENT_ACTION_PICTURE = 2;
	private static final int AF_INTENT_ACTION_CUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the entry both in the local ReadyConfigXML counter and as an analytics event.
		new ReadyConfigXML().saveReadyInt("entry_cpf");
		MobclickAgent.onEvent(context, "entry_cpf");
		fCurrentFile = CacheManager.getInstance().getCurFile();
		if (fCurrentFile != null) {
			sCameraFilename = fCurrentFile.getName();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CompleteProfileActivity");
		MobclickAgent.onResume(this);
		// The region click disables this view before starting RegionOneActivity; re-enabling it
		// here lets the user pick again once back on the screen.
		mCountryTxt.setClickable(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CompleteProfileActivity");
		MobclickAgent.onPause(this);
		if (info != null) {
			String msg = "afid =" + info.afId + ",name=" + info.name + ",birth=" + info.birth + ",country="
					+ info.country + ",gender=" + info.sex;
			PalmchatLogUtils.e("---CompleteProfileActivity_onPause---", msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The core still holds the login details from setLoginInfo unless toMainTab already
		// cleared them, so they are dropped when the screen goes away.
		if (mResetAccount) {
			mAfCorePalmchat.AfSetLoginInfo(null);
		}
	}

	@Override
	public void findViews() {
		// Launch extras are read before setContentView; mAfid from here is later overwritten by
		// info.afId in init.
		mAction = getIntent().getStringExtra(JsonConstant.KEY_ACTION);
		mIsWithEmail = getIntent().getBooleanExtra(JsonConstant.KEY_WITH_EMAIL, true);
		mIsNoPassword = getIntent().getBooleanExtra(JsonConstant.KEY_NO_PASSWORD, false);
		mAfid = getIntent().getStringExtra(JsonConstant.KEY_AFID);
		mPasswordGet = getIntent().getStringExtra(JsonConstant.KEY_PASSWD);
		mShowGuide = getIntent().getBooleanExtra(JsonConstant.KEY_SHOW_GUIDE, false);
		mPhone = getIntent().getStringExtra(JsonConstant.KEY_PHONE);
		// The key is spelled as written here; toMainTab uses the same spelling when passing the
		// type on.
		login_type = getIntent().getByteExtra("kye_login_type", (byte) 2);
		PalmchatLogUtils.println("mAfid  "+mAfid);
		setContentView(R.layout.activity_complete_profile);

		mBirthdayTxt = (TextView) findViewById(R.id.edit_dob);
		mBirthdayTxt.setOnClickListener(this);
		mCountryTxt = (TextView) findViewById(R.id.edit_ragion);
		mCountryTxt.setOnClickListener(this);

		mNameEdit = (EditText) findViewById(R.id.edit_user);
		// The watcher gets 40 for this field (the password field below gets 16), and every change
		// re-runs checkInput so the incomplete markers stay current.
		mNameEdit.addTextChangedListener(new LimitTextWatcher(mNameEdit, 40) {
			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});

		vEditTextPassword = (EditText) findViewById(R.id.edit_pass);
		vEditTextPassword.addTextChangedListener(new LimitTextWatcher(vEditTextPassword, 16));

		vButtonRegister = (Button) findViewById(R.id.register_button);
		vButtonRegister.setOnClickListener(this);

		vEditTextEmail = (EditText) findViewById(R.id.edit_your_email);
		vEditTextReEmail = (EditText) findViewById(R.id.edit_re_enter_your_email);
		vTextViewAfid = (TextView) findViewById(R.id.textview_afid);

		vEditTextNewPassword = (EditText) findViewById(R.id.edit_new_password);
		vEditTextNewPassword2 = (EditText) findViewById(R.id.edit_new_password2);
		vLinearLayoutShowCongratulations = (LinearLayout) findViewById(R.id.show_guide);
		vTextViewLoginLable = (TextView) findViewById(R.id.login_label);

		vButtonWithEmail = (Button) findViewById(R.id.btn_with_email);
		vButtonWithEmail.setOnClickListener(this);
		vButtonWithoutEmail = (Button) findViewById(R.id.btn_without_email);
		vButtonWithoutEmail.setOnClickListener(this);

		findViewById(R.id.img_left).setVisibility(View.GONE);
		TextView mTitleTxt = (TextView) findViewById(R.id.title_text);
		mTitleTxt.setVisibility(View.VISIBLE);
		mTitleTxt.setText(R.string.complete_profile);

		findViewById(R.id.info_item5).setOnClickListener(this);
		mRelationshipText = (TextView) findViewById(R.id.item5_value);
		// mMaritalStatus is still 0 at this point, so the row shows the single text.
		mRelationshipText.setText(getMarriageStatusString(mMaritalStatus));

		mSetProfilePhoto = findViewById(R.id.setphoto);
		mSetProfilePhoto.setOnClickListener(this);
		mSkip = (TextView) findViewById(R.id.skip);
		mSkip.setOnClickListener(this);
		mProfilePhoto = (ImageView) findViewById(R.id.profile_photo);
		mGenderGroup = (RadioGroup) findViewById(R.id.gender_radio_g);
		// Only the two known ids change mGender; checkInput reads the checked id itself, so the
		// marker clears as soon as either button is checked.
		mGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_gender_male) {
					mGender = 0;
				} else if (checkedId == R.id.radio_gender_female) {
					mGender = 1;
				}
				checkInput();
			}
		});

		mSelectPhotoLayout = findViewById(R.id.select_picture_layout);
		mSetInfoLayout = findViewById(R.id.set_info_layout);

		// Shared core object of the application; every server and database call in this class goes
		// through it.
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		mResetAccount = false;

		rl_ragion = findViewById(R.id.rl_ragion);
		rl_dob = findViewById(R.id.rl_dob);
		rl_ragion.setOnClickListener(this);
		rl_dob.setOnClickListener(this);

		mGenderTxt = (TextView) findViewById(R.id.gender_text);

		mRegionCompleteNote = (ImageView) findViewById(R.id.note_region);
		mBirthdayCompleteNote = (ImageView) findViewById(R.id.note_birthday);
		mViewCompleteNote = findViewById(R.id.view_complete_profile);
	}

	@Override
	public void init() {
		mInflater = getWindow().getLayoutInflater();
		mWheelWindow = new BaseDialog(this);
		// If the cached profile has no afId, the profile passed as KEY_PROFILE in the intent is
		// used and also stored back as the cached profile.
		info = CacheManager.getInstance().getMyProfile().deepClone();
		if (info.afId == null) {
			info = (AfProfileInfo) getIntent().getSerializableExtra(JsonConstant.KEY_PROFILE);
			CacheManager.getInstance().setMyProfile(info);
			PalmchatLogUtils.println("CompleteProfileActivity info.afId == null KEY_PROFILE = " + info);
		}
		String name = info.name;
		String sex;
		if (info.sex == 0) {
			sex = getString(R.string.male);
		} else {
			sex = getString(R.string.female);
		}

		info.getBirthNew(context);
		// The password block stays hidden and the register button acts as a confirm button for
		// this screen.
		findViewById(R.id.password_layout).setVisibility(View.GONE);
		vButtonRegister.setText(R.string.confirm);

		mAfid = info.afId;
		// Pre-fills the location from the OS info so comfirm and updateProfile have non-empty
		// state, city and country even if the picker is never opened.
		mState = PalmchatApp.getOsInfo().getState(context);
		mCity = PalmchatApp.getOsInfo().getCity(context);
		mCountry = PalmchatApp.getOsInfo().getCountry(context);

		if (CommonUtils.isEmpty(mState)) {
			mState = getString(R.string.others);
		}
		if (CommonUtils.isEmpty(mCity)) {
			mCity = getString(R.string.other);
		}
		if (CommonUtils.isEmpty(mCountry)) {
			mCountry = getString(R.string.oversea);
		}
		vTextViewAfid.setText(getString(R.string.af_id) + ": " + CommonUtils.getCorrectAfid(mAfid));
		showEmailEditText();
		boolean isShow = CacheManager.getInstance().isShowGuide();
		// The congratulations guide appears only when the intent asks for it and CacheManager's
		// flag is still set; btn_with_email clears that flag.
		if (mShowGuide && isShow) {
			vLinearLayoutShowCongratulations.setVisibility(View.VISIBLE);
		} else {
			vLinearLayoutShowCongratulations.setVisibility(View.GONE);
		}
		setAfidText(mAfid);

		// Must run before any server call here, because it hands the account's credentials to the
		// core.
		setLoginInfo();
		// Draws the current avatar at 160x160 from the afid and serial parsed from the profile's
		// head path.
		AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name,
				"160x160", info.getServerUrl(), info.sex);
		ImageLoader.getInstance().displayImage(mProfilePhoto, imageInfo);

		if (info != null) {
			String msg = "afid =" + info.afId + ",name=" + info.name + ",birth=" + info.birth + ",country="
					+ info.country + ",gender=" + info.sex;
			PalmchatLogUtils.e("---CompleteProfileActivity_init---", msg);
		}
		// Runs once on entry so empty fields are flagged before the user touches anything.
		checkInput();

	}

	/**
	 * Builds AfLoginInfo from info plus the OS country code and the converted login type, then
	 * sets mResetAccount so the details are removed again when the screen ends.
	 */
	private void setLoginInfo() {
		AfLoginInfo login = new AfLoginInfo();
		login.afid = info.afId;
		login.password = info.password;
		login.cc = PalmchatApp.getOsInfo().getCountryCode();
		login.email = info.email;
		login.fdsn = info.fdsn;
		login.gpsn = info.gpsn;
		login.phone = info.phone;
		login.pbsn = info.pbsn;
		login.type = CommonUtils.getLoginType(login_type);
		PalmchatLogUtils.println("CompleteProfileActivity  setLoginInfo");
		mAfCorePalmchat.AfSetLoginInfo(login);
		mResetAccount = true;
	}

	/**
	 * Shows a drop-down of radio buttons built from a string array. The entry equal to defaultText
	 * is checked, or the first entry if none matches. Tapping an entry passes its text to the
	 * callback and dismisses the popup.
	 */
	public void show_pop_RadioGroup(View view, Context c, String defaultText, int arrayId,
			final ICheckedChanged_rb iCheckedChanged_rb) {
		LayoutInflater inflater = LayoutInflater.from(c);
		View pop_view = inflater.inflate(R.layout.pop_gender, null);
		final PopupWindow pop = new PopupWindow(pop_view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		final String[] contentAry = getResources().getStringArray(arrayId);
		int index = indexOf(contentAry, defaultText);
		if (index == -1) {
			index = 0;
		}
		RadioGroup radioGroup = (RadioGroup) pop_view.findViewById(R.id.radio_gender);
		if (contentAry != null) {
			final int length = contentAry.length;
			// With six or more entries the scroll area gets a fixed height taken from
			// ImageUtil.DISPLAYH minus 250, passed through px2dip.
			if (length >= 6) {
				int dip = ImageUtil.px2dip(context, ImageUtil.DISPLAYH - 250);
				ScrollView scrollView = (ScrollView) pop_view.findViewById(R.id.scroller);
				scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip));
			}

			for (int i = 0; i < length; i++) {
				final int tmpIndex = i;
				RadioButton radioBtn = (RadioButton) inflater.inflate(R.layout.pop_redio_button, null);
				radioBtn.setText(contentAry[i]);
				// Each button's id equals its index, so radioGroup.check(i) below can preselect by
				// position.
				radioBtn.setId(i);

				radioBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (iCheckedChanged_rb != null) {
							iCheckedChanged_rb.onICheckedChanged_rb(contentAry[tmpIndex]);
						}
						if (pop != null && pop.isShowing()) {
							pop.dismiss();
						}

					}
				});

				radioGroup.addView(radioBtn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						CommonUtils.dip2px(c, 50)));
				if (index == i) {
					radioGroup.check(i);
				}
			}
		}
		// A background drawable, here fully transparent, lets the outside-touch setting close the
		// popup.
		ColorDrawable dw = new ColorDrawable(0);
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// Anchors to the right edge of view and moves it up by the view's height less 10; for a
		// view 100 px tall the offset is -90.
		pop.showAsDropDown(view, view.getWidth(), -view.getHeight() + 10);

	}

	private interface ICheckedChanged_rb {
		void onICheckedChanged_rb(String rbStr);
	}

	/**
	 * Rebuilds the day wheel for the year and month now selected, with the month index 0-based as
	 * in Calendar. For 2000 and index 1 the maximum is 29, so a selected day of 31 (item 30)
	 * becomes min(29, 31) = 29, item 28.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// Read before clear(), because after clear() the calendar no longer holds today's date;
		// the 0-based value goes to DateNumericAdapter.
		int today = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		calendar.clear();
		AbstractWheelTextAdapter adapter = (AbstractWheelTextAdapter) year.getViewAdapter();
		calendar.set(Calendar.YEAR, Integer.parseInt(adapter.getItemText(year.getCurrentItem()).toString()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * The email field is shown for the with-email flow, or otherwise only when there is no
	 * password or a phone number is known; the re-enter email and both new-password fields are
	 * always hidden.
	 */
	private void showEmailEditText() {
		if (mIsWithEmail) {
			vEditTextEmail.setVisibility(View.VISIBLE);
			vEditTextReEmail.setVisibility(View.GONE);

		} else {
			vEditTextEmail.setVisibility(View.GONE);
			vEditTextReEmail.setVisibility(View.GONE);

			if (mIsNoPassword || (!CommonUtils.isEmpty(mPhone) && mPhone.length() > 0)) {
				vEditTextEmail.setVisibility(View.VISIBLE);
			}

		}
		vEditTextNewPassword.setVisibility(View.GONE);
		vEditTextNewPassword2.setVisibility(View.GONE);
	}

	/**
	 * Replaces the DefaultValueConstant.S placeholder in the login label's current text with the
	 * formatted afid.
	 */
	private void setAfidText(String afid) {
		afid = CommonUtils.getCorrectAfid(afid);
		String text = vTextViewLoginLable.getText().toString();
		text = text.replace(DefaultValueConstant.S, afid);
		vTextViewLoginLable.setText(text);
	}

	/**
	 * Sends the user to the home screen instead of finishing, so the activity stays in its task;
	 * the back key also comes here.
	 */
	private void onBack() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
	}

	/**
	 * Opens the date picker at the cached profile's birthday, whose month is 1-based and so is
	 * reduced by 1 for Calendar. The picker returns a 0-based month, which is raised by 1 for
	 * compareDate and lowered again before it is stored. Example: 1990, index 0, day 5 is checked
	 * as ("1990","1","5") and stored as 05-01-1990.
	 */
	private void initTimePicker() {

		final AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
		final Calendar dateAndTime = Calendar.getInstance(Locale.getDefault());
		dateAndTime.set(afProfileInfo.getYear(), afProfileInfo.getMonth() - 1, afProfileInfo.getDay());
		STDatePickerDialog pickerDialog = new STDatePickerDialog(context,
				new STDatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(STDatePicker view, int year, int monthOfYear, int dayOfMonth) {
						monthOfYear = monthOfYear + 1;
						if (CommonUtils.compareDate(year + "", (monthOfYear) + "", dayOfMonth + "", view)) {
							monthOfYear -= 1;
							dateAndTime.set(Calendar.YEAR, year);
							dateAndTime.set(Calendar.MONTH, monthOfYear);
							dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							Log.i(TAG, "year=" + year);
							Log.i(TAG, "monthOfYear=" + monthOfYear);
							Log.i(TAG, "dayOfMonth=" + dayOfMonth);
							String formatedDate = mSimpleFormat.format(dateAndTime.getTime());
							// The date is written to CacheManager's profile, not to info;
							// updateProfile reads it from there.
							afProfileInfo.birth = formatedDate;
							mBirthdayTxt.setText(formatedDate);

						} else {
							ToastManager.getInstance().show(context, R.string.choose_right_birthday);
						}
						// Runs whether or not the date was accepted, so the birthday marker
						// matches the text.
						checkInput();
					}
				}, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH));

		pickerDialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBack();
			break;
		case R.id.edit_dob:
		case R.id.rl_dob:
			initTimePicker();
			break;
		case R.id.edit_ragion:
		case R.id.rl_ragion:
			// Logs the region change event locally and to analytics before the picker opens.
			new ReadyConfigXML().saveReadyInt("chg_state");
			MobclickAgent.onEvent(context, "chg_state");
			// When a phone is bound and the cached country is a real country, the country step is
			// skipped and only the state or city is picked inside it. Both pickers return through
			// AF_ACTION_REGION.
			if (CacheManager.getInstance().getMyProfile().is_bind_phone
					&& !getString(R.string.oversea).equals(CacheManager.getInstance().getMyProfile().country)) {
				Intent intent = new Intent(this, RegionTwoActivity.class);
				intent.putExtra("country", CacheManager.getInstance().getMyProfile().country);
				intent.putExtra(JsonConstant.KEY_FLAG, false);
				startActivityForResult(intent, AF_ACTION_REGION);
			} else {
				// Blocks a second tap from opening another picker until onResume re-enables it.
				mCountryTxt.setClickable(false);
				Intent intent = new Intent(this, RegionOneActivity.class);
				intent.putExtra(JsonConstant.KEY_FLAG, false);
				intent.putExtra(JsonConstant.KEY_FROM, "CompleteActivity");
				startActivityForResult(intent, AF_ACTION_REGION);
			}
			break;
		case R.id.register_button:
			comfirm();
			break;
		case R.id.setphoto:
			alertMenu();
			break;
		// Skipping leads to RecommendActivity when the country code is 234, otherwise to MainTab;
		// toRecommend leaves mResetAccount set, so onDestroy clears the login details on that
		// path.
		case R.id.skip:
			if (isNigeria()) {
				toRecommend();
			} else {
				toMainTab();
			}
			break;
		// Switches from the photo step to the info step.
		case R.id.next_btn:
			mSelectPhotoLayout.setVisibility(View.GONE);
			mSetInfoLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_with_email:
			// Clearing the flag keeps init from showing the guide again next time.
			CacheManager.getInstance().setShowGuide(false);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Slides the panel off to the left by one screen width over 300 ms; the view is hidden
			// right after the animation starts, and the listener clears the animation when it
			// ends.
			mFromXDelta = -dm.widthPixels;
			final Animation animation = new TranslateAnimation(mToXDelta, mFromXDelta, 0.0f, 0.0f);
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(300);
				vLinearLayoutShowCongratulations.startAnimation(animation);

				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						vLinearLayoutShowCongratulations.clearAnimation();

					}
				});

			}
			vLinearLayoutShowCongratulations.setVisibility(View.GONE);
			vEditTextNewPassword.requestFocus();
			break;
		default:
			break;
		}
		// Logs the edited profile after every click, whichever case ran.
		if (info != null) {
			String msg = "afid =" + info.afId + ",name=" + info.name + ",birth=" + info.birth + ",country="
					+ info.country + ",gender=" + info.sex;
			PalmchatLogUtils.e("---CompleteProfileActivity_onclick---", msg);
		}
	}

	/**
	 * Turns a marital status code into its label; for example 9 gives engaged, and 0 or any
	 * unknown code gives single.
	 */
	private String getMarriageStatusString(byte marriage) {
		String marString = "";
		switch (marriage) {
		case 2:
			marString = getString(R.string.single);
			break;
		case 9:
			marString = getString(R.string.engaged);
			break;
		case 1:
			marString = getString(R.string.married);
			break;
		case 8:
			marString = getString(R.string.gay);
			break;
		case 4:
			marString = getString(R.string.widowed);
			break;
		case 5:
			marString = getString(R.string.divorced);
			break;
		case 3:
			marString = getString(R.string.in_relationship);
			break;
		default:
			marString = getString(R.string.single);
			break;
		}
		return marString;
	}

	/**
	 * Reverse of the method above: shows the label and sets mMaritalStatus from it; text that
	 * matches no label leaves the previous code in place.
	 */
	private byte getMarriageStatusString(String text) {
		mRelationshipText.setText(text);
		if (text.equals(getString(R.string.single))) {
			mMaritalStatus = 2;
		} else if (text.equals(getString(R.string.in_relationship))) {
			mMaritalStatus = 3;
		} else if (text.equals(getString(R.string.married))) {
			mMaritalStatus = 1;
		} else if (text.equals(getString(R.string.engaged))) {
			mMaritalStatus = 9;
		} else if (text.equals(getString(R.string.gay))) {
			mMaritalStatus = 8;
		} else if (text.equals(getString(R.string.widowed))) {
			mMaritalStatus = 4;
		} else if (text.equals(getString(R.string.divorced))) {
			mMaritalStatus = 5;
		}
		return mMaritalStatus;
	}

	/**
	 * Returns the first index whose text equals target, or -1 when target is null or absent;
	 * callers use 0 in that case.
	 */
	private int indexOf(String[] ch, String target) {
		if (target != null) {
			for (int i = 0; i < ch.length; i++) {
				if (target.equals(ch[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Opens a radio-button dialog over a string array with curValue preselected (the first entry
	 * if absent); confirming writes the chosen text into view.
	 */
	private void createDialog(final TextView view, final int arrayId, int title, final String curValue) {
		String[] ch = getResources().getStringArray(arrayId);
		int index = indexOf(ch, curValue);
		if (index == -1) {
			index = 0;
		}

		AppDialog appDialog = new AppDialog(this);
		appDialog.createRadioButtonDialog(this, getString(title), index, ch,
				new AppDialog.OnRadioButtonDialogListener() {

			@Override
			public void onRightButtonClick(int selectIndex) {
				final String text = getResources().getStringArray(arrayId)[selectIndex];
				view.setText(text);

				// For the relations array, positions 0 to 3 map to codes 2, 3, 1 and 9, which
				// differ from the list order, and any other position gives 2.
				if (arrayId == R.array.relations) {
					switch (selectIndex) {
					case 0:
						mMaritalStatus = 2;
						break;
					case 1:
						mMaritalStatus = 3;
						break;
					case 2:
						mMaritalStatus = 1;
						break;
					case 3:
						mMaritalStatus = 9;
						break;
					default:
						mMaritalStatus = 2;
						break;
					}
				}

			}

			@Override
			public void onLeftButtonClick() {
			}
		});
		appDialog.show();

	}

	/**
	 * True only when the OS country code string is exactly 234; a null code gives false because
	 * equals is called on the literal.
	 */
	private boolean isNigeria() {
		String countryCode = PalmchatApp.getOsInfo().getCountryCode();
		return "234".equals(countryCode);
	}

	/**
	 * Menu with camera, gallery and cancel; onItemClick switches on the text id, and cancel falls
	 * to its default case.
	 */
	private void alertMenu() {
		DialogItem[] items = new DialogItem[3];
		items[0] = new DialogItem(R.string.camera, R.layout.custom_dialog_normal);
		items[1] = new DialogItem(R.string.gallary, R.layout.custom_dialog_normal);

		items[2] = new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel);
		ListDialog dialog = new ListDialog(context, Arrays.asList(items));
		dialog.setItemClick(this);
		dialog.show();

	}

	/**
	 * Each getter below trims the field's text, so input made only of spaces reads as empty.
	 */
	private String getUserName() {
		return mNameEdit.getText().toString().trim();
	}

	private String getRegion() {
		return mCountryTxt.getText().toString().trim();
	}

	private String getPassword() {
		return vEditTextPassword.getText().toString().trim();
	}

	private String getNewPassword() {
		return vEditTextNewPassword.getText().toString().trim();
	}

	private String getNewPassword2() {
		return vEditTextNewPassword2.getText().toString().trim();
	}

	private String getEmail() {
		return vEditTextEmail.getText().toString().trim();
	}

	private String getBirthday() {
		return mBirthdayTxt.getText().toString().trim();
	}

	/**
	 * Refuses to proceed while checkInput shows the incomplete note. Otherwise checks, in order:
	 * name, password (only when the action is REG, 6 to 16 chars), birthday, then email or region,
	 * and at most one server request is started per tap.
	 */
	private void comfirm() {

		if (mViewCompleteNote.getVisibility() == View.VISIBLE) {
			ToastManager.getInstance().show(this, R.string.complete_note);
		} else {
			mUsername = getUserName();
			// Joins year, month and day with dashes into mBirthday.
			mBirthday = mYearText + "-" + mMonthText + "-" + mDayText;
			mRegion = getRegion();
			mPassword = getPassword();
			mEmail = getEmail();
			// Fallbacks match the ones used in init and in the region result, so the location is
			// never left empty.
			if (CommonUtils.isEmpty(mCity)) {
				mCity = getString(R.string.other);
			}
			if (CommonUtils.isEmpty(mState)) {
				mState = getString(R.string.others);
			}
			if (CommonUtils.isEmpty(mCountry)) {
				mCountry = getString(R.string.oversea);
			}

			if (mUsername.length() <= 0) { // If the user name is empty, remind
				ToastManager.getInstance().show(context, R.string.prompt_input_username);
			} else if (REG.equals(mAction) && mPassword.length() <= 0) {
				ToastManager.getInstance().show(context, R.string.prompt_input_password);
			} else if (REG.equals(mAction) && (mPassword.length() < 6 || mPassword.length() > 16)) {
				ToastManager.getInstance().show(context, R.string.prompt_input_password_little6);
			} else if (mBirthday.length() <= 0) {
				ToastManager.getInstance().show(context, R.string.prompt_input_dob);
			} else if ((mIsWithEmail && mEmail.length() > 0) || (mIsNoPassword && mEmail.length() > 0)
					|| (!CommonUtils.isEmpty(mPhone) && mPhone.length() > 0 && mEmail.length() > 0)) {
				if (!CommonUtils.isEmail(mEmail)) {
					ToastManager.getInstance().show(context, R.string.prompt_email_address_not_legal);
				} else if (mRegion.length() <= 0) {
					ToastManager.getInstance().show(context, R.string.prompt_input_region);
				} else {
					toBindEmail();
				}
			}

			else if (mRegion.length() <= 0) {

				ToastManager.getInstance().show(context, R.string.prompt_input_region);

			} else if (!CommonUtils.isEmpty(mPhone) && mPhone.length() > 0) {
				if (mEmail.length() <= 0) {
					showProgressDialog(R.string.please_wait);
					updateProfile();
				} else {
					toBindEmail();
				}
			} else {
				showProgressDialog(R.string.please_wait);
				updateProfile();
			}
		}
	}

	/**
	 * Copies gender, email and name into info and takes the birthday from the cached profile,
	 * where the picker wrote it, converting it with getUploadBirth at the end. The result comes
	 * back to AfOnResult.
	 */
	private void updateProfile() {
		info.sex = mGender;
		info.email = getEmail();
		info.name = getUserName();
		info.birth = CacheManager.getInstance().getMyProfile().birth;

		// Fallbacks are applied to info itself, so the server receives a value for every location
		// field.
		if (CommonUtils.isEmpty(info.country)) {// If there is no country, send it to the server as the other country
			info.country = getString(R.string.oversea);
		}
		if (CommonUtils.isEmpty(info.region)) {// If there is no state, the other states
			info.region = getString(R.string.others);
		}
		if (CommonUtils.isEmpty(info.city)) {// If there is no city, send the city to the server as another city
			info.city = getString(R.string.other);
		}
		info.birth = info.getUploadBirth(this);

		if (info != null) {
			String msg = "afid =" + info.afId + ",name=" + info.name + ",birth=" + info.birth + ",country="
					+ info.country + ",gender=" + info.sex;
			PalmchatLogUtils.e("---CompleteProfileActivity_updateProfile---", msg);
		}
		mAfCorePalmchat.AfHttpUpdateInfo(info, 0, this);

	}

	/**
	 * Sends the entered email to the server to bind it to the account.
	 */
	private int toBindEmail() {
		// The handle returned by the core is kept in mHandler and also returned to the caller; the
		// result returns to AfOnResult as cmd 24.
		showProgressDialog(R.string.please_wait);
		mHandler = mAfCorePalmchat.AfHttpAccountOpr(24, getEmail(),
				PalmchatApp.getOsInfo().getCountryCode(), "T", null, null, 0, this);
		return mHandler;
	}

	/**
	 * Returning false leaves dialog key events to their default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * For code -69 the toast depends on the flow: the email-bound text for the with-email and
	 * no-password flows, the number-bound text otherwise.
	 */
	@Override
	public void reqCode(int code, int flag) {
		switch (code) {
		case -69: {
			if (mIsWithEmail || mIsNoPassword) {
				ToastManager.getInstance().show(this, getString(R.string.email_binded));
			} else {
				ToastManager.getInstance().show(this, getString(R.string.number_bind));
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * On success it dispatches by command; on failure it restores the avatar view after a failed
	 * upload and shows the core's error toast.
	 */
	@Override
	public void AfOnResult(int handle, int cmd, int errCode, int scr_id, Object data, Object userdata) {

		if (errCode == 0) {
			switch (cmd) {
			// cmd 24 matches the number toBindEmail passes; once binding succeeds the profile
			// itself is sent.
			case 24: {
				dismissProgressDialog();
				String email = (String) data;

				updateProfile();
			}
				break;
			case 74: {
				// Shadows the field info. The returned profile gets the afId and the password from
				// the launch intent and keeps the cached head path; the cached profile is then
				// overwritten field by field, saved with type 2, and the user goes on to MainTab.
				AfProfileInfo info = (AfProfileInfo) data;
				info.afId = mAfid;
				info.password = mPasswordGet;
				AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
				info.head_img_path = myInfo.head_img_path;
				myInfo.afId = mAfid;
				myInfo.password = mPasswordGet;

				myInfo.sex = info.sex;
				myInfo.email = info.email;
				myInfo.name = info.name;
				myInfo.birth = info.birth;
				myInfo.country = info.country;
				myInfo.region = info.region;
				myInfo.profession = info.profession;
				myInfo.hobby = info.hobby;
				myInfo.city = info.city;
				myInfo.age = info.age;

				CacheManager.getInstance().setMyProfile(myInfo);
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, myInfo);
				toMainTab();

			}
				break;
			// Stores the chosen marital status on the cached profile and on info, saves it, and
			// sends userdata as a further profile update when it is an AfProfileInfo.
			case 91: {
				AfProfileInfo myInfo = CacheManager.getInstance().getMyProfile();
				AfDatingInfo datingInfo = myInfo.dating;
				datingInfo.marital_status = mMaritalStatus;
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, myInfo);
				info.dating.marital_status = mMaritalStatus;
				if (userdata instanceof AfProfileInfo) {
					AfProfileInfo info = (AfProfileInfo) userdata;
					mAfCorePalmchat.AfHttpUpdateInfo(info, 0, this);
				}

			}
				break;
			// Avatar upload result: copy moves the local picture into the avatar cache and posts
			// the result to handler.
			case 153:
				PalmchatLogUtils.i(TAG, "avatar upload success!!!" + userdata + "->result = " + data);
				copy(AF_ACTION_HEAD, data);
				break;
			default:
				break;
			}
		}

		else// failed
		{
			// A failed upload leaves the local preview on screen, so the cached avatar is shown
			// again.
			if (cmd == 153) {
				setShowHean(null);
			}
			switch (cmd) {
			case 74:
			case 91:
				// For these two commands the toast and dialog dismissal are skipped once the
				// activity is finishing.
				if (!isFinishing()) {
					Consts.getInstance().showToast(context, errCode, cmd, scr_id);
					dismissProgressDialog();
				}
				break;
			default:
				dismissProgressDialog();
				Consts.getInstance().showToast(context, errCode, cmd, scr_id);
				break;
			}

		}
	}

	/**
	 * Clears the core's login details itself and resets mResetAccount, so onDestroy does not clear
	 * them a second time; MainTab gets is_login, KEY_FLAG true and the login type.
	 */
	private void toMainTab() {
		mResetAccount = false;
		mAfCorePalmchat.AfSetLoginInfo(null);
		Intent intent = new Intent(CompleteProfileActivity.this, MainTab.class);
		intent.putExtra("is_login", true);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		intent.putExtra("kye_login_type", login_type);
		startActivity(intent);
		finish();
	}

	private void toRecommend() {
		Intent intent = new Intent(this, RecommendActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns false and does nothing when the guide is already shown or in the no-password flow.
	 * Otherwise it slides the panel back in from mFromXDelta to mToXDelta, shows it and returns
	 * true.
	 */
	private boolean back() {
		boolean isFrist = true;
		if (vLinearLayoutShowCongratulations.isShown() || mIsNoPassword) {

			return false;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final Animation animation = new TranslateAnimation(mFromXDelta, mToXDelta, 0.0f, 0.0f);
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(300);
			vLinearLayoutShowCongratulations.startAnimation(animation);

		}
		vLinearLayoutShowCongratulations.setVisibility(View.VISIBLE);
		return isFrist;

	}

	/**
	 * Builds "city,state,country" and leaves out parts equal to the other, others or oversea
	 * placeholders. Every non-empty value is still written to info. Example: city other, state S,
	 * country C shows "S,C" and info.city becomes the placeholder.
	 */
	public void displayRegion(TextView tv, String state, String city, String country) {
		StringBuilder stringBuilder = new StringBuilder();

		if (!TextUtils.isEmpty(city)) {
			if (!getString(R.string.other).equals(city)) {
				stringBuilder.append(city);
			}
			info.city = city;
		}
		if (!TextUtils.isEmpty(state)) {
			if (stringBuilder.length() == 0) {
				if (!getString(R.string.others).equals(state)) {
					stringBuilder.append(state);
				}
			} else {
				if (!getString(R.string.others).equals(state)) {
					stringBuilder.append(",").append(state);
				}
			}
			info.region = state;
		}
		if (!TextUtils.isEmpty(country)) {
			if (stringBuilder.length() == 0) {
				if (!getString(R.string.oversea).equals(country)) {
					stringBuilder.append(country);
				}
			} else {
				if (!getString(R.string.oversea).equals(country)) {
					stringBuilder.append(",").append(country);
				}
			}
			info.country = country;
		}
		tv.setText(stringBuilder.toString());
		// An empty or oversea country blanks the text, which makes checkInput flag the region as
		// missing.
		if (getString(R.string.oversea).equals(country) || TextUtils.isEmpty(country)) {
			tv.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PalmchatLogUtils.println("onActivityResult");
		switch (requestCode) {
		// If a photo is taken
		case AF_INTENT_ACTION_CAMERA:

			// The camera wrote its picture to fCurrentFile through EXTRA_OUTPUT.
			if (fCurrentFile != null && resultCode == RESULT_OK) {
				// Scales the file down, then shows the clip view anchored to mSetProfilePhoto;
				// confirming the clip uploads it under sCameraFilename.
				Bitmap bm = UploadPictureUtils.getInit().smallImage(fCurrentFile);
				UploadPictureUtils.getInit().showClipPhoto(bm, mSetProfilePhoto, this, sCameraFilename,
						new UploadPictureUtils.IUploadHead() {
							@Override
							public void onUploadHead(String imagePath, String fileName) {
								uploadHead(imagePath, fileName);
							}

							@Override
							public void onCancelUpload() {

							}
						});
			}
			break;
		// If you choose from the photo album
		case AF_INTENT_ACTION_PICTURE:
			// Requires fCurrentFile, set by createLocalFile before the gallery opens, because the
			// clip result is named by sCameraFilename; with no Uri in the result the bitmap passed
			// on is null.
			if (data != null && resultCode == RESULT_OK) {
				if (fCurrentFile != null) {

					Bitmap bm = null;
					if (data.getData() != null) {
						File file = UploadPictureUtils.getInit().getFileFromUri(data.getData(), this);
						bm = UploadPictureUtils.getInit().smallImage(file);
					}
					UploadPictureUtils.getInit().showClipPhoto(bm, mSetProfilePhoto, this, sCameraFilename,
							new UploadPictureUtils.IUploadHead() {
								@Override
								public void onUploadHead(String imagePath, String fileName) {
									uploadHead(imagePath, fileName);
								}

								@Override
								public void onCancelUpload() {

								}
							});
				}
			}
			break;

		// The crop screen started by startPhotoZoom returns a bitmap in the data extra; it is
		// written over fCurrentFile and uploaded, and a missing bitmap or file shows the failure
		// toast.
		case AF_INTENT_ACTION_CUT:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null && fCurrentFile != null) {
						byte[] bytes = MyProfileFragment.Bitmap2Bytes(photo);
						String path = FileUtils.writeBytes(fCurrentFile.getAbsolutePath(), bytes);
						uploadHead(path, sCameraFilename);
					} else {
						ToastManager.getInstance().show(this, R.string.fail_to_update);
					}
				}
			}
			break;
		case AF_ACTION_REGION:
			// A cancelled picker returns no data, so the shown region and the location fields stay
			// unchanged.
			if (data != null) {

				mState = data.getStringExtra("state");
				mCity = data.getStringExtra(JsonConstant.KEY_CITY);
				mCountry = data.getStringExtra(JsonConstant.KEY_COUNTRY);
				if (TextUtils.isEmpty(mCity)) {
					mCity = getString(R.string.other);
				}
				if (TextUtils.isEmpty(mState)) {
					mState = getString(R.string.others);
				}
				if (TextUtils.isEmpty(mCountry)) {
					mCountry = getString(R.string.oversea);
				}

				displayRegion(mCountryTxt, mState, mCity, mCountry);
				checkInput();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean evented = true;
		// Only the first back event goes home; repeated events while the key is held fall through
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack();

		} else {
			evented = super.onKeyDown(keyCode, event);
		}
		return evented;
	}

	@Override
	public void onItemClick(DialogItem item) {
		switch (item.getTextId()) {
		case R.string.camera:
			startCamearPicCut();
			break;
		case R.string.gallary:
			startImageCaptrue();
			break;

		default:
			break;
		}
	}

	private void startCamearPicCut() {
		// taking photo
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates the target file first, so the EXTRA_OUTPUT Uri points at the new file; when no
		// activity can take the picture, the toast is shown instead.
		createLocalFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCurrentFile));
		try {
			startActivityForResult(intent, AF_INTENT_ACTION_CAMERA);
		} catch (Exception e) {
			ToastManager.getInstance().show(context, R.string.no_camera);
		}
	}

	private void startImageCaptrue() {
		// Creates fCurrentFile before picking, because the gallery result branch needs it.
		createLocalFile();
		// choose from gallery
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, AF_INTENT_ACTION_PICTURE);
	}

	private void createLocalFile() {
		// The new name is saved to preferences and CacheManager, and the file lives under
		// RequestConstant.CAMERA_CACHE.
		sCameraFilename = ClippingPicture.getCurrentFilename();
		PalmchatLogUtils.e("camera->", sCameraFilename);
		SharePreferenceService.getInstance(this).savaFilename(sCameraFilename);
		fCurrentFile = new File(RequestConstant.CAMERA_CACHE, sCameraFilename);
		CacheManager.getInstance().setCurFile(fCurrentFile);
	}

	private void startPhotoZoom(Uri uri, int size) {
		// Internet pictures are refused with a toast; other Uris get a square crop of size by size
		// pixels returned as a bitmap under AF_INTENT_ACTION_CUT.
		boolean is_internet_pic = CommonUtils.isInternetPicture(uri);
		if (is_internet_pic) {
			ToastManager.getInstance().show(this, R.string.picture_no_found);
		} else {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY is the width and height ratio
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY is the width and height of the cropped picture
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, AF_INTENT_ACTION_CUT);
		}
	}

	private void uploadHead(String path, String fileName) {
		// Shows the local picture before the upload starts, then uploads it as JPEG; results and
		// progress both come back to this activity.
		setShowHean(path);
		showProgressDialog(R.string.uploading);
		mAfCorePalmchat.AfHttpHeadUpload(path, fileName, "JPEG", null, this, this);
	}

	@Override
	public void AfOnProgress(int handle, int cmd, int total, Object userdata) {

	}

	private void copy(int action, Object data) {
		// Copies the uploaded file into the 160x160 avatar cache under afid + "160x160" + serial,
		// for example "a1" and serial "7" give "a1160x1607", then hands the result to handler and
		// deletes the local file.
		if (fCurrentFile != null) {
			String path = fCurrentFile.getAbsolutePath();
			AfRespAvatarInfo info = (AfRespAvatarInfo) data;
			String fileName = mAfid + "160x160" + info.serial;
			File outFile = new File(RequestConstant.AVATAR_CACHE + "160x160", fileName);
			FileUtils.copyToImg(path, outFile.getAbsolutePath());
			handler.obtainMessage(action, data).sendToTarget();
			if (fCurrentFile != null)
				fCurrentFile.delete();
		} else {
			ToastManager.getInstance().show(this, R.string.fail_to_update);
		}

	}

	/**
	 * Builds the head path "afid,serial,host" from the non-null parts, for example a1,7,h, and
	 * stores it on the cached profile. It then redraws the avatar with alias, then name, then the
	 * afid without "a" as the display name, and saves the profile with type 2.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object result = msg.obj;
			switch (msg.what) {
			case AF_ACTION_HEAD:
				dismissProgressDialog();
				StringBuffer head_image_path = new StringBuffer();
				if (null != ((AfRespAvatarInfo) result).afid)
					head_image_path.append(((AfRespAvatarInfo) result).afid);
				if (null != ((AfRespAvatarInfo) result).serial)
					head_image_path.append(",").append(((AfRespAvatarInfo) result).serial);
				if (null != ((AfRespAvatarInfo) result).host)
					head_image_path.append(",").append(((AfRespAvatarInfo) result).host);

				AfProfileInfo myProfiles = CacheManager.getInstance().getMyProfile();
				if (myProfiles != null) {
					myProfiles.head_img_path = head_image_path.toString();
					byte sex = 0;
					String name;
					if (null == myProfiles.alias) {
						name = myProfiles.name;
					} else {
						name = myProfiles.alias;
					}
					if (StringUtil.isNullOrEmpty(name)) {
						name = myProfiles.afId.replace("a", "");
					}
					AvatarImageInfo imageInfo = new AvatarImageInfo(myProfiles.afId,
							((AfRespAvatarInfo) result).serial, name, "160x160",
							myProfiles.getServerUrl(), sex);
					ImageLoader.getInstance().displayImage(mProfilePhoto, imageInfo);
				}
				PalmchatLogUtils.i(TAG, "head_image_path = " + head_image_path.toString());
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, myProfiles);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * An empty path redraws the cached avatar; otherwise the local file is drawn with rounded
	 * corners.
	 */
	public void setShowHean(String path) {
		if (TextUtils.isEmpty(path)) {
			AfProfileInfo myProfile = CacheManager.getInstance().getMyProfile();
			AvatarImageInfo imageInfo = new AvatarImageInfo(myProfile.getAfidFromHead(),
					myProfile.getSerialFromHead(), myProfile.name, "160x160",
					myProfile.getServerUrl(), myProfile.sex);
			ImageLoader.getInstance().displayImage(mProfilePhoto, imageInfo);
		} else {
			Bitmap bitmap = ImageUtil.getBitmapFromFile(path);
			mProfilePhoto.setImageBitmap(ImageUtil.toRoundCorner(bitmap));
		}
	}

	/**
	 * Flags each missing item: name (untrimmed, so spaces count as filled), region (trimmed),
	 * birthday and gender. The note is VISIBLE when anything is missing and INVISIBLE otherwise,
	 * and comfirm tests for VISIBLE.
	 */
	private void checkInput() {
		String name = mNameEdit.getText().toString();
		String region = mCountryTxt.getText().toString().trim();
		String birthday = mBirthdayTxt.getText().toString();
		int checkId = mGenderGroup.getCheckedRadioButtonId();
		boolean notComplete = false;

		if (TextUtils.isEmpty(name)) {
			mNameEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_exclamationmark, 0, 0, 0);
			notComplete = true;
		} else {
			mNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (TextUtils.isEmpty(region)) {
			mRegionCompleteNote.setVisibility(View.VISIBLE);
			notComplete = true;
		} else {
			mRegionCompleteNote.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(birthday)) {
			mBirthdayCompleteNote.setVisibility(View.VISIBLE);
			notComplete = true;
		} else {
			mBirthdayCompleteNote.setVisibility(View.GONE);
		}
		if (checkId == -1) {
			mGenderTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_exclamationmark, 0, 0, 0);
			notComplete = true;
		} else {
			mGenderTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if (notComplete) {
			mViewCompleteNote.setVisibility(View.VISIBLE);
		} else {
			mViewCompleteNote.setVisibility(View.INVISIBLE);
		}

	}
}
