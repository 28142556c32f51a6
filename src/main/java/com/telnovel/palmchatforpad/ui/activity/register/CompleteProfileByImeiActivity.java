/*
 * Completes the profile for an account whose login info carries the device IMEI, sends it to the
 * server, then offers a profile photo before opening MainTab. init loads the profile from
 * CacheManager or the launching Intent and installs temporary login info. comfirm validates the
 * form and either binds an email first (reply flag 24) or goes straight to updateProfile, which
 * sends an info update (flag 75) and a dating update (flag 91) side by side. AfOnResult tracks
 * both replies through mWaitInfoUpdate and mWaitDatingUpdate and swaps to the photo layout only
 * when neither is pending. The photo path runs through onActivityResult, uploadHead, the flag 153
 * reply, copy and the Handler, which saves the avatar path and leaves for MainTab.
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
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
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
 * Listens for its own view clicks, HTTP results and progress, request error codes and list-dialog
 * picks, so every asynchronous reply from mAfCorePalmchat comes back to this instance.
 */
public class CompleteProfileByImeiActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener, ReqCodeListener, AfHttpProgressListener, ListDialog.OnItemClick {
    /**
     * Request codes for onActivityResult: camera capture, gallery pick and crop. AF_ACTION_REGION
     * is the region picker request, and AF_ACTION_HEAD is the Handler message code for a finished
     * avatar upload.
     */
    private static final int AF_INTENT_ACTION_CAMERA = 0x01;
    private static final int AF_INTENT_ACTION_PICTURE = 0x02;
    private static final int AF_INTENT_ACTION_CUT = 0x03;
    private static final int AF_ACTION_REGION = 10;
    private static final int AF_ACTION_HEAD = 20;
    /**
     * Values of the KEY_ACTION extra. REG marks the account as not complete in findViews and makes
     * comfirm require a password of 6 to 16 characters.
     */
    public static final String REG = "REG";
    public static final String UPDATE_PROFILE = "UPDATE_PROFILE";
    /**
     * Callback from show_pop_RadioGroup that carries the text of the tapped option.
     */
    private interface ICheckedChanged_rb{
        void onICheckedChanged_rb(String text);
    }

    private static final String TAG = CompleteProfileByImeiActivity.class
            .getCanonicalName();
    private ImageView vImageViewBack;

    private TextView vTextTitle;
    private EditText vEditTextUserName;
    private TextView vTextViewGender;
    private TextView vTextViewBirthday;
    private TextView vTextViewRegion;
    private EditText vEditTextPassword;
    private EditText vEditTextEmail;
    private EditText vEditTextReEmail;
    private TextView vTextViewAfid;
    private EditText vEditTextNewPassword;
    private EditText vEditTextNewPassword2;

    private TextView vTextViewLoginLable;

    private Button vButtonWithEmail;
    private Button vButtonWithoutEmail;

    private Button vButtonRegister;

    /**
     * Email mode flags from the launching Intent. Together with mPhone, they decide whether the
     * email field shows and whether comfirm binds an email before updating.
     */
    private boolean mIsWithEmail = true;
    private boolean mIsNoPassword = false;

    /**
     * Starts as the KEY_AFID extra and is overwritten with the profile's afId in init. copy uses
     * it in the cached avatar file name.
     */
    private String mAfid = "";

    /**
     * True while the temporary login info from setLoginInfo is in force. onDestroy clears that
     * login info only when toMainTab has not already done so.
     */
    private boolean mResetAccount;

    private AfPalmchat mAfCorePalmchat;

    /**
     * The congratulations banner shows only when this extra asks for it and CacheManager still
     * allows the guide.
     */
    private boolean mShowGuide = false;
    private LinearLayout vLinearLayoutShowCongratulations;

    /**
     * Horizontal offsets for the banner slide. The email button sets mFromXDelta to minus the
     * screen width and slides the banner out. back slides it from there to mToXDelta, which stays
     * 0.
     */
    private int mFromXDelta = 0;
    private int mToXDelta = 0;

    CharSequence dayText = "5";
    CharSequence monthText = "1";
    CharSequence yearText = "1990";

    private BaseDialog mWheelWindow;

    private boolean scrolling = false;
    private LayoutInflater mInflater;

    /**
     * Birthday display format. For example, day 5 of month index 0 formats as 05-01-yyyy.
     * initTimePicker writes this text into the cached profile.
     */
    private final SimpleDateFormat mSimpleFormat = new SimpleDateFormat("dd-MM-yyyy");

    private View viewGender;

    /**
     * Location parts from the OS info or the region picker. comfirm refills them with placeholders
     * when empty, while updateProfile sends info's own city, region and country, which
     * displayRegion sets.
     */
    private String mCountry;
    private String mRegion;
    private String mCity;

    /**
     * Login type from the kye_login_type extra, 2 when the extra is absent.
     */
    private int login_type = 2;

    private View mSelectPhotoLayout;
    private View mSetInfoLayout;
    private Button mNextBtn;
    private String mBirthday;
    /**
     * Besides the listed codes, the status helpers below also use 8 and 9 for the gay and engaged
     * texts. updateDating sends this value in updateProfile.
     */
    private byte mMaritalStatus;//1 = married ,2 = single ,3=in a relationship ,4=widowed ,5= divorced

    /**
     * Snapshot of the form that comfirm takes for validation. updateProfile reads the views again
     * instead, and mPassword is also what a flag 75 success saves as the local password.
     */
    private String mUsername;
    private String mGender;
    private String mState;
    private String mEmail;

    private TextView mRelationshipText;
    private View mSetProfilePhoto;
    private ImageView mProfilePhoto;
    private TextView mSkip;
    RadioGroup mRg;
    AfProfileInfo info;
    Button ok;
    private String mPassword;
    private String mPasswordGet;
    private String mYearText;
    private String mMonthText;
    private int mDayText;
    /**
     * Name and File of the picture being taken or picked. createLocalFile also stores them in
     * SharePreferenceService and CacheManager, so onCreate can pick the file up again from
     * CacheManager when the activity is recreated.
     */
    private String sCameraFilename;
    private File fCurrentFile;
    private View rl_psw;

    /**
     * Set once both profile updates succeed. It is saved in the instance state, so a recreated
     * activity reopens on the photo layout instead of the form.
     */
    private boolean isUpdatePhotoVisible = false;
    private View rl_username;
    private View rl_gender;
    private View rl_ragion;
    private View rl_dob;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate runs, so it is in place before any view setup reached
        // from there. findViews reads it to pick the visible layout.
        if(savedInstanceState != null){
            isUpdatePhotoVisible = savedInstanceState.getBoolean("isUpdatePhotoVisible");
            PalmchatLogUtils.println("CompleteProfileByImeiActivity onCreate isUpdatePhotoVisible "+ isUpdatePhotoVisible);
        }
        super.onCreate(savedInstanceState);
        // Counts the page entry both in ReadyConfigXML and in MobclickAgent analytics. The same
        // pair is used for every event below.
        new ReadyConfigXML().saveReadyInt("entry_cpf");
        MobclickAgent.onEvent(context, "entry_cpf");
        // Recovers the picture file from CacheManager, so a camera or gallery result that arrives
        // after recreation still finds fCurrentFile and its name.
        fCurrentFile = CacheManager.getInstance().getCurFile();
        if (fCurrentFile != null) {
            sCameraFilename = fCurrentFile.getName();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            outState.putBoolean("isUpdatePhotoVisible",isUpdatePhotoVisible);
            PalmchatLogUtils.println("CompleteProfileByImeiActivity onSaveInstanceState isUpdatePhotoVisible "+ isUpdatePhotoVisible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CompleteProfileByImeiActivity");
        MobclickAgent.onResume(this);
        // Re-enables the region text, which onClick disables before opening RegionOneActivity, so
        // that view ignores taps until this activity resumes.
        vTextViewRegion.setClickable(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CompleteProfileByImeiActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the temporary login info when the screen is destroyed without reaching toMainTab.
        if (mResetAccount) {
            mAfCorePalmchat.AfSetLoginInfo(null);
        }
    }

    @Override
    public void findViews() {
        // Every Intent extra is read before setContentView. The later visibility and validation
        // logic relies on these fields, especially mAction, the email flags and mPhone.
        mAction = getIntent().getStringExtra(JsonConstant.KEY_ACTION);
        mIsWithEmail = getIntent().getBooleanExtra(JsonConstant.KEY_WITH_EMAIL,true);
        mIsNoPassword = getIntent().getBooleanExtra(JsonConstant.KEY_NO_PASSWORD, false);
        mAfid = getIntent().getStringExtra(JsonConstant.KEY_AFID);
        mPasswordGet = getIntent().getStringExtra(JsonConstant.KEY_PASSWD);
        mShowGuide = getIntent().getBooleanExtra(JsonConstant.KEY_SHOW_GUIDE,false);
        mPhone=getIntent().getStringExtra(JsonConstant.KEY_PHONE);
        login_type = getIntent().getIntExtra("kye_login_type", 2);
        PalmchatLogUtils.println("mAfid  "+mAfid);
        setContentView(R.layout.activity_complete_profile_by_imei);

        vImageViewBack = (ImageView)findViewById(R.id.back_button);
        vImageViewBack.setOnClickListener(this);
        vImageViewBack.setVisibility(View.GONE);

        vTextViewBirthday = (TextView)findViewById(R.id.edit_dob);
        vTextViewBirthday.setOnClickListener(this);

        vTextViewRegion = (TextView)findViewById(R.id.edit_ragion);
        vTextViewRegion.setOnClickListener(this);

        vEditTextUserName = (EditText)findViewById(R.id.edit_user);
        // Length caps: 40 characters for the name here and 16 for the password below. 16 is also
        // comfirm's upper bound for REG.
        vEditTextUserName.addTextChangedListener(new  LimitTextWatcher(vEditTextUserName, 40));

        vTextViewGender = (TextView)findViewById(R.id.register_gender_value);
        vTextViewGender.setOnClickListener(this);

        vEditTextPassword = (EditText)findViewById(R.id.edit_pass);
        vEditTextPassword.addTextChangedListener(new LimitTextWatcher(vEditTextPassword, 16));

        vButtonRegister = (Button)findViewById(R.id.register_button);
        vButtonRegister.setOnClickListener(this);
        vEditTextEmail = (EditText)findViewById(R.id.edit_your_email);
        vEditTextReEmail = (EditText)findViewById(R.id.edit_re_enter_your_email);
        vTextViewAfid = (TextView)findViewById(R.id.textview_afid);
        vEditTextNewPassword = (EditText)findViewById(R.id.edit_new_password);
        vEditTextNewPassword2 = (EditText)findViewById(R.id.edit_new_password2);
        vLinearLayoutShowCongratulations = (LinearLayout)findViewById(R.id.show_guide);
        vTextViewLoginLable = (TextView)findViewById(R.id.login_label);
        vButtonWithEmail = (Button)findViewById(R.id.btn_with_email);
        vButtonWithEmail.setOnClickListener(this);
        vButtonWithoutEmail = (Button)findViewById(R.id.btn_without_email);
        vButtonWithoutEmail.setOnClickListener(this);
        vTextTitle = (TextView)findViewById(R.id.title_text);
        findViewById(R.id.info_item5).setOnClickListener( this);
        mRelationshipText = (TextView)findViewById(R.id.item5_value);
        // mMaritalStatus is still 0 here, so the default branch shows the single text, although 0
        // is what gets sent unless the user picks a status.
        mRelationshipText.setText(getMarriageStatusString(mMaritalStatus));
        mSetProfilePhoto = findViewById(R.id.setphoto);
        mSetProfilePhoto.setOnClickListener(this);
        mSkip = (TextView)findViewById(R.id.skip);
        mSkip.setOnClickListener(this);
        mProfilePhoto = (ImageView)findViewById(R.id.profile_photo);

        // 性别选择
        mRg = (RadioGroup)findViewById(R.id.radio_gender);
        // Only records analytics. The chosen gender is read from vTextViewGender, not from this
        // group.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                new ReadyConfigXML().saveReadyInt("chg_sex");
                MobclickAgent.onEvent(context, "chg_sex");
            }
        });
        // The form shows first and the photo picker is hidden. AfOnResult swaps them after both
        // updates succeed.
        mSelectPhotoLayout = findViewById(R.id.select_picture_layout);
        mSelectPhotoLayout.setVisibility(View.GONE);
        mSetInfoLayout = findViewById(R.id.set_info_layout);
        mSetInfoLayout.setVisibility(View.VISIBLE);
        mNextBtn = (Button)findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        // Core client from the application object. Every request and login change below goes
        // through it.
        mAfCorePalmchat = ((PalmchatApp)getApplication()).mAfCorePalmchat;
        mResetAccount = false;
        // Flags the account as incomplete in SharePreferenceUtils for a new registration.
        if(REG.equals(mAction))
            SharePreferenceUtils.getInstance(context).setNotCompleteImei(true);

        // After a recreation that happened past the form, this goes straight back to the photo
        // step.
        if (isUpdatePhotoVisible) {
            mSelectPhotoLayout.setVisibility(View.VISIBLE);
            vImageViewBack.setVisibility(View.GONE);
            mSetInfoLayout.setVisibility(View.GONE);
        }

        rl_username = findViewById(R.id.rl_username);
        rl_gender = findViewById(R.id.rl_gender);
        rl_ragion = findViewById(R.id.rl_ragion);
        rl_dob = findViewById(R.id.rl_dob);
        // The whole rows are clickable too. onClick handles the name, region, birthday and
        // password rows.
        rl_psw = findViewById(R.id.password_layout);
        rl_username.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_ragion.setOnClickListener(this);
        rl_dob.setOnClickListener(this);
        rl_psw.setOnClickListener(this);
    }

    /**
     *初始化数据
     */
    @Override
    public void init() {
        mInflater = getWindow().getLayoutInflater();
        mWheelWindow = new BaseDialog(this);

        // Prefers the cached profile. If it has no afId, the KEY_PROFILE extra is taken and
        // cached, so info and later CacheManager reads refer to the same object.
        info = CacheManager.getInstance().getMyProfile();
        if(info.afId == null){
            info = (AfProfileInfo)getIntent().getSerializableExtra(JsonConstant.KEY_PROFILE);
            CacheManager.getInstance().setMyProfile(info);
            PalmchatLogUtils.println("CompleteProfileByImeiActivity info.afId == null KEY_PROFILE = "+info);
        }

        String name = info.name;
        // sex 0 shows the male text and any other value the female text. getGender maps the text
        // back the same way.
        if (info.sex == 0)
            vTextViewGender.setText(R.string.male);
        else
            vTextViewGender.setText(R.string.female);

        vTextViewBirthday.setText(info.getBirthNew(context));

        vTextTitle.setText(R.string.complete_profile);
        vButtonRegister.setText(R.string.confirm);

        // Each region part defaults to a placeholder text (other, others or oversea) when the OS
        // info has none. displayRegion treats those texts as empty.
        mAfid = info.afId;
        mState = PalmchatApp.getOsInfo().getState(context);
        mCity = PalmchatApp.getOsInfo().getCity(context);
        mCountry = PalmchatApp.getOsInfo().getCountry(context);

        if (CommonUtils.isEmpty(mState)) {
            mState = getString(R.string.others);
        }
        if(CommonUtils.isEmpty(mCity)){
            mCity = getString(R.string.other);
        }
        if(CommonUtils.isEmpty(mCountry)){
            mCountry = getString(R.string.oversea);
        }
        vTextViewAfid.setText(getString(R.string.af_id) + ": " + CommonUtils.getCorrectAfid(mAfid));

        showEmailEditText();

        boolean isShow = CacheManager.getInstance().isShowGuide();
        if (mShowGuide && isShow) {
            vLinearLayoutShowCongratulations.setVisibility(View.VISIBLE);
        } else {
            vLinearLayoutShowCongratulations.setVisibility(View.GONE);
        }

        setAfidText(mAfid);

        // 直接设置登录信息

        setLoginInfo();


        // Shows the current avatar at 160x160, the same size folder that copy writes into.
        AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name, "160x160", info.getServerUrl(), info.sex);
        ImageLoader.getInstance().displayImage(mProfilePhoto, imageInfo);

    }

    /**
     * Installs login info of type 3 built from the profile, with the IMEI as the third account. It
     * sets mResetAccount, so the login info is undone in onDestroy or toMainTab.
     */
    private void setLoginInfo(){
        AfLoginInfo afinfo = new AfLoginInfo();
        afinfo.afid = info.afId;
        afinfo.password = info.password;
        afinfo.cc = PalmchatApp.getOsInfo().getCountryCode();
        afinfo.email = info.email;
        afinfo.fdsn = info.fdsn;
        afinfo.gpsn = info.gpsn;
        afinfo.phone = info.phone;
        afinfo.pbsn = info.pbsn;
        afinfo.type = 3;
        afinfo.third_account = PalmchatApp.getOsInfo().getImei();
        PalmchatLogUtils.println("CompleteProfileByImeiActivity  setLoginInfo");
        mAfCorePalmchat.AfSetLoginInfo(afinfo);
        mResetAccount = true;
    }

    /**
     * Inflates a gender chooser whose OK button writes the checked choice to vTextViewGender and
     * cancels mWheelWindow. If nothing is checked, only the dialog closes.
     */
    private void initGender(){
        viewGender = mInflater.inflate(R.layout.dialog_redio_group_layout, null);
        final RadioGroup rg = (RadioGroup)viewGender.findViewById(R.id.radio_gender);
        Button ok = (Button)viewGender.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int checked = rg.getCheckedRadioButtonId();

                switch (checked) {
                    case R.id.radio_female:
                        vTextViewGender.setText(R.string.female);
                        break;
                    case R.id.radio_male:
                        vTextViewGender.setText(R.string.male);
                        break;
                }
                mWheelWindow.cancel();
            }
        });
        Button cancel = (Button)viewGender.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWheelWindow.cancel();
            }
        });
    }

    /**
     * Rebuilds the day wheel for the selected year and month. Clearing the Calendar before setting
     * the year and the zero-based month lets getActualMaximum give that month's length; for
     * example, the second month of a leap year gives 29. The current day is clamped, so index 30
     * (day 31) becomes index 28 (day 29).
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // Captured before clear(), which wipes the current date. The value is zero-based.
        int today = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        calendar.clear();
        @SuppressWarnings("unchecked")
        AbstractWheelTextAdapter mWheelTextAdapter = (AbstractWheelTextAdapter) year
                .getViewAdapter();
        calendar.set(Calendar.YEAR, Integer.parseInt((String)mWheelTextAdapter
                .getItemText(year.getCurrentItem())));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today));
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

    }

    /**
     * The single email field is visible in email mode, or outside email mode only for no-password
     * or phone accounts. The re-enter and new password fields are always hidden here. comfirm's
     * email branch checks the same three conditions.
     */
    private void showEmailEditText() {
        if (mIsWithEmail) {
            vEditTextEmail.setVisibility(View.VISIBLE);
            vEditTextReEmail.setVisibility(View.GONE);
        } else {
            vEditTextEmail.setVisibility(View.GONE);
            vEditTextReEmail.setVisibility(View.GONE);
            if(mIsNoPassword || (!CommonUtils.isEmpty(mPhone) && mPhone.length()>0)){
                vEditTextEmail.setVisibility(View.VISIBLE);
            }
        }

        vEditTextNewPassword.setVisibility(View.GONE);
        vEditTextNewPassword2.setVisibility(View.GONE);

    }

    /**
     * Replaces the DefaultValueConstant.S placeholder in the label's current text with the
     * formatted afid.
     */
    private void setAfidText(String afid) {
        afid = CommonUtils.getCorrectAfid(afid);
        String label = vTextViewLoginLable.getText().toString();
        label = label.replace(DefaultValueConstant.S, afid);
        vTextViewLoginLable.setText(label);
    }

    /**
     * Sends the user to the home screen without finishing this activity.
     */
    private void onBack() {
        Intent launchNextActivityIntent = new Intent(Intent.ACTION_MAIN);
        launchNextActivityIntent.addCategory(Intent.CATEGORY_HOME);
        launchNextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchNextActivityIntent);
    }

    /**
     * 初始化生日选择日期
     */
    private void initTimePicker() {

        // Calendar months are zero-based, so the profile's month is reduced by one. onDateSet adds
        // one for compareDate, which takes one-based text, then subtracts it again before setting
        // the Calendar.
        final AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
        final Calendar dateAndTime=Calendar.getInstance(Locale.getDefault());
        dateAndTime.set(afProfileInfo.getYear(),afProfileInfo.getMonth()-1,afProfileInfo.getDay());
        STDatePickerDialog stDatePickerDialog = new STDatePickerDialog(context, new STDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(STDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear = monthOfYear + 1;
                if (CommonUtils.compareDate(year + "", monthOfYear + "", dayOfMonth + "", view)) {
                    monthOfYear = monthOfYear - 1;
                    dateAndTime.set(Calendar.YEAR, year);
                    dateAndTime.set(Calendar.MONTH, monthOfYear);
                    dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    Log.i(TAG,"year="+year);
                    Log.i(TAG,"monthOfYear="+monthOfYear);
                    Log.i(TAG,"dayOfMonth="+dayOfMonth);

                    String formatedDate =    mSimpleFormat.format(dateAndTime.getTime());
                    // Written into the cached profile. updateProfile later copies this birth back
                    // into info and converts it with getUploadBirth.
                    afProfileInfo.birth = formatedDate;
                    vTextViewBirthday.setText(formatedDate);
                } else {
                    // A rejected date leaves both the text and the profile unchanged.
                    ToastManager.getInstance().show(context, R.string.choose_right_birthday);
                }
            }
        }, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH));
        stDatePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
            case R.id.back_button:
                // Both back buttons go to the home screen. The hardware back key is swallowed in
                // onKeyDown.
                onBack();
                break;
            case R.id.edit_dob:
            case R.id.rl_dob:{
                new ReadyConfigXML().saveReadyInt("chg_date");
                MobclickAgent.onEvent(context, "chg_date");
                initTimePicker();
            }
            break;
            case R.id.edit_ragion:
            case R.id.rl_ragion:
                new ReadyConfigXML().saveReadyInt("chg_state");
                MobclickAgent.onEvent(context, "chg_state");
                // Accounts with a bound phone keep their country and choose only within it through
                // RegionTwoActivity. Other accounts start from RegionOneActivity. Both pickers
                // return to AF_ACTION_REGION.
                if(CacheManager.getInstance().getMyProfile().is_bind_phone){//已绑定手机，直接可以修改地区
                    Intent intent = new Intent(CompleteProfileByImeiActivity.this,RegionTwoActivity.class);
                    intent.putExtra("country", CacheManager.getInstance().getMyProfile().country);
                    intent.putExtra(JsonConstant.KEY_FLAG, false);
                    startActivityForResult(intent, AF_ACTION_REGION);
                }else{
                    // Stays disabled until onResume, so the region text cannot launch a second
                    // picker in the meantime.
                    vTextViewRegion.setClickable(false);
                    Intent intent = new Intent(CompleteProfileByImeiActivity.this,RegionOneActivity.class);
                    intent.putExtra(JsonConstant.KEY_FLAG, false);
                    intent.putExtra(JsonConstant.KEY_FROM, "CompleteActivity");
                    startActivityForResult(intent, AF_ACTION_REGION);
                }
                break;
            case R.id.register_button:
                comfirm();
                break;
            case R.id.register_gender_value:
                // Opens a popup beside the gender value. The tapped text is written back as is,
                // and getGender later maps it to 0 or 1.
                show_pop_RadioGroup(v, context,vTextViewGender.getText().toString(), R.array.gender, new ICheckedChanged_rb() {
                    @Override
                    public void onICheckedChanged_rb(String text) {
                        vTextViewGender.setText(text);
                    }
                });
                break;
            case R.id.setphoto:
                alertMenu();
                break;
            case R.id.info_item5:
                show_pop_RadioGroup(v, context,mRelationshipText.getText().toString(), R.array.relations, new ICheckedChanged_rb() {
                    @Override
                    public void onICheckedChanged_rb(String text) {
                        // Called for its side effects: it shows the text and stores the matching
                        // code in mMaritalStatus.
                        getMarriageStatusString(text);
                    }
                });
                break;
            case R.id.password_layout:
                AppDialog appDialog2 = new AppDialog(this);
                String title2 = getString(R.string.password_label);
                // Both branches give an empty string, so the password dialog always opens blank.
                String content2 = info == null ? "" :  "";
                appDialog2.createEditPSWDialog(context, title2, content2, new AppDialog.OnInputDialogListener() {
                    @Override
                    public void onRightButtonClick(String inputStr) {
                        if (TextUtils.isEmpty(inputStr)) {
                            ToastManager.getInstance().show(context, R.string.prompt_input_password);
                        } else if (info != null) {
                            // Stored in vEditTextPassword, which comfirm and updateProfile read.
                            // When info is null, the input is dropped.
                            vEditTextPassword.setText(inputStr);
                        }
                    }

                    @Override
                    public void onLeftButtonClick() {

                    }
                });
                appDialog2.show();
                break;
            // Skip and next both leave for MainTab. Only next records the cpf_skip event.
            case R.id.skip:
                toMainTab();
                break;
            case R.id.next_btn:
                new ReadyConfigXML().saveNoLoginReadyInt("cpf_skip");
                MobclickAgent.onEvent(context, "cpf_skip");
                toMainTab();
                break;
            case R.id.rl_username:
                AppDialog appDialog = new AppDialog(this);
                String title = getString(R.string.set_name);
                // The dialog starts from the profile name, but its result goes to
                // vEditTextUserName, which getUserName reads.
                String content = info == null ?"":info.name;
                appDialog.createEditDialog(context, title, content,new AppDialog.OnInputDialogListener() {
                    @Override
                    public void onRightButtonClick(String inputStr) {
                        if (TextUtils.isEmpty(inputStr)) {
                            ToastManager.getInstance().show(context, R.string.prompt_input_username);
                        } else if (info != null) {
                            vEditTextUserName.setText(inputStr);
                        }
                    }

                    @Override
                    public void onLeftButtonClick() {

                    }
                });
                appDialog.show();
                break;
            case R.id.btn_with_email:

                // Stops the banner from being offered again. It then slides the banner left by one
                // screen width over 300 ms, and fillAfter holds it there until clearAnimation runs
                // at the end.
                CacheManager.getInstance().setShowGuide(false);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                mFromXDelta = (-dm.widthPixels);
                Animation animation = new TranslateAnimation(mToXDelta, mFromXDelta, 0, 0);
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
        }
    }

    /**
     *
     * @param view 箭头所在的位置
     * @param c
     * @param defaultText
     * @param arrayId
     * @param iCheckedChanged_rb
     */
    public void show_pop_RadioGroup(View view,Context c,String defaultText,final int arrayId,final ICheckedChanged_rb iCheckedChanged_rb){
        // Builds a popup of radio buttons from a string array and preselects the entry equal to
        // defaultText. When no entry matches, as with a text absent from the array, index 0 is
        // checked.
        final LayoutInflater inflater = LayoutInflater.from(c);
        final View pop_view	= inflater.inflate(R.layout.pop_gender,null);
        final PopupWindow pop = new PopupWindow(pop_view,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,false);
        final String[] contentAry = getResources().getStringArray(arrayId);
        int index = indexOf(contentAry,defaultText);
        if(index == -1){
            index = 0;
        }
        final RadioGroup radioGroup = (RadioGroup) pop_view.findViewById(R.id.radio_gender);
        if(contentAry != null){
            final int length = contentAry.length;
            // Six or more entries get a fixed scroll height, derived from ImageUtil.DISPLAYH minus
            // 250 through px2dip.
            if(length >= 6){
                int dip = ImageUtil.px2dip(context, ImageUtil.DISPLAYH-250);
                ScrollView scrollView = (ScrollView) pop_view.findViewById(R.id.scroller);
                scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,dip));
            }
            for (int i = 0; i < length; i++) {
                final RadioButton radioBtn = (RadioButton) inflater.inflate(R.layout.pop_redio_button, null);
                radioBtn.setText(contentAry[i]);
                // Each button's id is its index, so check(i) below selects by position.
                radioBtn.setId(Integer.valueOf(i));
                final int tmpIndex = i;
                radioBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(iCheckedChanged_rb!=null){
                            // Hands back the option text, not the index, then closes the popup.
                            iCheckedChanged_rb.onICheckedChanged_rb(contentAry[tmpIndex]);
                        }

                        if (pop!=null&&pop.isShowing()) {
                            pop.dismiss();
                        }
                    }
                });
                radioGroup.addView (radioBtn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(c, 50)));
                if(index == i){
                    radioGroup.check(i);
                }
            }
        }
        // A background drawable, here a transparent one, is what lets touches outside the popup
        // dismiss it.
        ColorDrawable dw = new ColorDrawable( 0 );
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Shown to the right of the anchor and raised by the anchor's height less 10 px, so the
        // popup sits level with the anchor's top.
        pop.showAsDropDown(view, view.getWidth(), (-view.getHeight()+10));
    }


    /**
     * True only when the OS country code is the string 234.
     */
    private boolean isNigeria() {
        String countryCode = PalmchatApp.getOsInfo().getCountryCode();
        return "234".equals(countryCode);
    }

    private void alertMenu() {
        // Camera, gallery and cancel entries. onItemClick acts on the first two by text id, and
        // cancel has no case there.
        DialogItem[] items = {new DialogItem(R.string.camera,R.layout.custom_dialog_normal),
                new DialogItem(R.string.gallary,R.layout.custom_dialog_normal),
                new DialogItem(R.string.cancel,R.layout.custom_dialog_cancel)};
        ListDialog dialog = new ListDialog(context, Arrays.asList(items));
        dialog.setItemClick(this);
        dialog.show();
    }

    private String getUserName() {
        return vEditTextUserName.getText().toString().trim();
    }

    /**
     * Any text other than the male string, including an empty one, counts as 1.
     */
    private byte getGender() {
        String genderStr = vTextViewGender.getText().toString().trim();

        if (genderStr.equals(getString(R.string.male)))
            return 0;
        else
            return 1;
    }

    private String getRegion() {
        return vTextViewRegion.getText().toString().trim();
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

    private String getBirthday(){
        return vTextViewBirthday.getText().toString().trim();
    }

    private void comfirm() {
        // Reads every field and refills empty location parts with placeholders. It then validates
        // in order: name, REG password length of 6 to 16, gender, birthday, then email or region.
        // The first failure shows one toast and stops.
        int genderInt = getGender();

        mUsername= getUserName();
        if(genderInt == 0)
            mGender = new String("M");
        else
            mGender = new String("F");
        mBirthday = getBirthday();
        mRegion = getRegion();
        mPassword = getPassword();
        mEmail = getEmail();

        if(CommonUtils.isEmpty(mCity)){
            mCity = getString(R.string.other);
        }

        if (CommonUtils.isEmpty(mState)) {
            mState = getString(R.string.others);
        }

        if(CommonUtils.isEmpty(mCountry)){
            mCountry =getString(R.string.oversea);
        }

        if (!(mUsername.length() > 0)) {
            ToastManager.getInstance().show(context, R.string.prompt_input_username);
        } else if (REG.equals(mAction) && !(mPassword.length() > 0)) {
            ToastManager.getInstance().show(context, R.string.prompt_input_password);
        } else if (REG.equals(mAction) && (mPassword.length() < 6 || mPassword.length() > 16)) {
            ToastManager.getInstance().show(context, R.string.prompt_input_password_little6);
        } else if (!(mGender.length() > 0)) {
            ToastManager.getInstance().show(context, R.string.prompt_input_gender);
        } else if (!(mBirthday.length() > 0)) {
            ToastManager.getInstance().show(context, R.string.prompt_input_dob);
        } else if (((mIsWithEmail && mEmail.length()> 0) || (mIsNoPassword  && mEmail.length()> 0)) ||(!CommonUtils.isEmpty(mPhone) && mPhone.length()>0 && mEmail.length() > 0)) {
            if (!CommonUtils.isEmail(mEmail)) {
                ToastManager.getInstance().show(context, R.string.prompt_email_address_not_legal);
            }else if (!(mRegion.length() > 0)) {
                ToastManager.getInstance().show(context, R.string.prompt_input_region);
            }else{
                // Binding runs first. Its flag 24 success calls updateProfile, so the profile is
                // sent only after the email is accepted.
                toBindEmail();
            }
        } else if (!(mRegion.length() > 0)) {
            ToastManager.getInstance().show(context, R.string.prompt_input_region);
        }else{
            // The progress dialog stays up until both replies to the requests sent in
            // updateProfile have come back.
            showProgressDialog(R.string.please_wait);
            updateProfile();
        }
    }


    private void updateProfile() {
        // Copies the form values into info, which is also the user_data of the flag 75 request, so
        // AfOnResult updates this same object.
        info.sex = getGender();
        info.email = getEmail();
        info.name = getUserName();
        // Birth comes from the cached profile that initTimePicker edits. getUploadBirth converts
        // it below.
        info.birth =CacheManager.getInstance().getMyProfile().birth;

        if (CommonUtils.isEmpty(info.country)) {
            info.country = getString(R.string.oversea);
        }

        if ( CommonUtils.isEmpty(info.region)) {
            info.region = getString(R.string.others);
        }

        if (CommonUtils.isEmpty(info.city)) {
            info.city = getString(R.string.other);
        }

        // Both flags are set before either request goes out, so the first reply still finds the
        // other flag pending.
        mWaitDatingUpdate = true;
        mWaitInfoUpdate = true;

        info.birth = info.getUploadBirth(this);
        // attr1 carries the IMEI and attr2 carries the entered password.
        info.attr1 = PalmchatApp.getOsInfo().getImei();
        info.attr2 = getPassword();
        // Info update, answered under flag 75, with info passed as the user data.
        mAfCorePalmchat.AfHttpUpdateInfo(info, 75, info, this);

        AfDatingInfo datingInfo = new AfDatingInfo();
        datingInfo.marital_status = mMaritalStatus;
        // Dating update, answered under flag 91, carrying only the marital status. Its success
        // handler copies the same value into the cached profile and into info.
        mAfCorePalmchat.AfHttpUpdateDatingInfo(91, datingInfo, null, this);

    }

    private int toBindEmail(){
        // Shows progress, then sends account operation 24 with the email, the country code and T.
        // The returned handle is kept in mHandler and returned.
        showProgressDialog(R.string.please_wait);
        //绑定邮箱
        mHandler = mAfCorePalmchat.AfHttpAccountOpr(24,
                getEmail(), PalmchatApp.getOsInfo().getCountryCode(), "T", null, null, 0, this);
        return mHandler;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false lets dialogs handle keys as usual.
        return false;
    }

    @Override
    public void reqCode(int code, int httpHandle) {
        switch (code) {
            case -69:// email 已经被绑定
                // Email and no-password accounts get the email-bound text. Otherwise the
                // phone-number text is shown.
                if(mIsWithEmail || mIsNoPassword){
                    ToastManager.getInstance().show(this,
                            getString(R.string.email_binded));
                }else{//手机注册
                    ToastManager.getInstance().show(this,
                            getString(R.string.number_bind));
                }
                break;
        }
    }

    /**
     * Pending-reply flags for the two requests from updateProfile. Success closes progress only
     * when both are false.
     */
    private boolean mWaitDatingUpdate;
    private boolean mWaitInfoUpdate;
    /**
     * KEY_ACTION extra. REG turns on the password rules and the not-complete mark.
     */
    private String mAction;

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code,
                           Object result, Object user_data) {
        // Replies are split first by success and failure, then by the flag of the request they
        // answer.
        if (code == 0) {
            switch (flag) {
                case 75: {
                    new ReadyConfigXML().saveReadyInt("cpf_ok");
                    MobclickAgent.onEvent(context, "cpf_ok");
                    // result is the server's profile and user_data is info from updateProfile. The
                    // listed fields are copied onto info, which keeps its other fields such as
                    // afId.
                    AfProfileInfo afProfileInfo1 = (AfProfileInfo)result;
                    AfProfileInfo afProfileInfo2 = (AfProfileInfo)user_data;

                    afProfileInfo2.sex = afProfileInfo1.sex;
                    afProfileInfo2.email = afProfileInfo1.email;
                    afProfileInfo2.name = afProfileInfo1.name;
                    afProfileInfo2.birth = afProfileInfo1.birth;
                    afProfileInfo2.country = afProfileInfo1.country;
                    afProfileInfo2.region = afProfileInfo1.region;
                    afProfileInfo2.profession = afProfileInfo1.profession;
                    afProfileInfo2.hobby = afProfileInfo1.hobby;
                    afProfileInfo2.city = afProfileInfo1.city;
                    afProfileInfo2.age = afProfileInfo1.age;
                    afProfileInfo2.attr1 = afProfileInfo1.attr1;
                    afProfileInfo2.attr2 = afProfileInfo1.attr2;
                    afProfileInfo2.third_account = PalmchatApp.getOsInfo().getImei();
                    //更新后台返回成功后，本地的密码保存。
                    if (!CommonUtils.isEmpty(mPassword)) {
                        afProfileInfo2.password = mPassword;
                    }
                    // info becomes the cached profile, so later getMyProfile calls see the updated
                    // fields.
                    CacheManager.getInstance().setMyProfile(afProfileInfo2);

                    // Flag 75 clears mWaitInfoUpdate and flag 91 clears
                    // mWaitDatingUpdate. The pairing matters: clearing the wrong one twice
                    // would leave the dialog open forever.
                    mWaitInfoUpdate = false;
                    // 以下幾個if判斷各自更新的资料都執行完再關閉progressdialog，不然會有未更新的遺留下來

                    if (!mWaitDatingUpdate && !mWaitInfoUpdate) {
                        // Only the later of the two replies passes this check, and it switches to
                        // the photo step.
                        dismissProgressDialog();
                        mSelectPhotoLayout.setVisibility(View.VISIBLE);
                        vImageViewBack.setVisibility(View.GONE);
                        mSetInfoLayout.setVisibility(View.GONE);

                        //佐证remember,防止程序回收,回到Activity与信息不对应
                        PalmchatApp.setIsLoadAccount(false);
                        // Remembered across recreation through onSaveInstanceState.
                        isUpdatePhotoVisible = true;
                    }
                }
                break;
                case 91: {
                    // Cleared first, so the check below counts this reply as done.
                    mWaitDatingUpdate = false;
                    // Stores the status in the cached profile's dating info and saves that profile
                    // to the database with type 2.
                    AfProfileInfo afProfileInfo2 = CacheManager.getInstance().getMyProfile();
                    AfDatingInfo afDatingInfo2 = afProfileInfo2.dating;
                    afDatingInfo2.marital_status = mMaritalStatus;
                    mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, afProfileInfo2);
                    //更新后台返回成功后，本地的婚姻状况保存。
                    info.dating.marital_status = mMaritalStatus;
                    // 以下幾個if判斷各自更新的資料都執行完再關閉progressdialog，不然會有未更新的遺留下來
                    if (!mWaitDatingUpdate && !mWaitInfoUpdate) {
                        dismissProgressDialog();
                        mSelectPhotoLayout.setVisibility(View.VISIBLE);
                        vImageViewBack.setVisibility(View.GONE);
                        mSetInfoLayout.setVisibility(View.GONE);

                        //佐证remember,防止程序回收,回到Activity与信息不对应
                        PalmchatApp.setIsLoadAccount(false);
                        isUpdatePhotoVisible = true;
                    }
                }
                break;


                case 24:
                    // Once the email is bound, the profile updates are sent, reusing the progress
                    // dialog that toBindEmail opened.
                    updateProfile();
                    break;

                case 153://上传头像
                    new ReadyConfigXML().saveReadyInt("set_pt");
                    MobclickAgent.onEvent(context, "set_pt");
                    PalmchatLogUtils.i(TAG, "avatar upload success!!!" + user_data + "->result = " + result);

                    // Copies the uploaded picture into the avatar cache. The Handler then finishes
                    // the step.
                    copy(AF_ACTION_HEAD, result);

                    break;
            }
        } else {
            switch (flag) {
                // Only these two failures wait on the other pending reply.
                case 74:

                    mWaitInfoUpdate = false;
                    break;

                case 91://更新婚姻状况
                    mWaitDatingUpdate = false;
                    break;

                // Any other failing flag, including 24, 75 and 153, closes progress at once and
                // returns after its toast.
                default:
                    dismissProgressDialog();

                    Consts.getInstance().showToast(context, code, flag, http_code);
                    return;
            }

            // Every failed reply is shown. The dialog closes only once no reply is still pending,
            // so a slower success does not land after the dialog has already closed.
            Consts.getInstance().showToast(context, code, flag, http_code);
            if (!mWaitDatingUpdate && !mWaitInfoUpdate) {
                dismissProgressDialog();
            }
        }

    }

    /**
     * Clears the login info itself and resets mResetAccount first, so onDestroy does not clear it
     * a second time. MainTab receives is_login, KEY_FLAG and login type 3 as a byte.
     */
    private void toMainTab() {
        mResetAccount = false;
        mAfCorePalmchat.AfSetLoginInfo(null);
        Intent intent = new Intent(
                CompleteProfileByImeiActivity.this,
                MainTab.class);
        intent.putExtra("is_login", true);
        intent.putExtra(JsonConstant.KEY_FLAG, true);
        intent.putExtra("kye_login_type",
                (byte) 3);
        startActivity(intent);
        finish();

    }

    private void saveLoginInfoToDb() {
        // Builds type 2 login info from the cached profile, including the OS mcc. It saves that
        // info with AfDbLoginSaveOrUpdate, marks the account as loaded and sets login_type back to
        // 2.
        AfProfileInfo myProfile = CacheManager.getInstance().getMyProfile();
        AfLoginInfo afinfo = new AfLoginInfo();
        afinfo.afid = myProfile.afId;
        afinfo.password = myProfile.password;
        afinfo.cc = PalmchatApp.getOsInfo().getCountryCode();
        afinfo.email = myProfile.email;
        afinfo.fdsn = myProfile.fdsn;
        afinfo.gpsn = myProfile.gpsn;
        afinfo.phone = myProfile.phone;
        afinfo.pbsn = myProfile.pbsn;
        afinfo.mcc = PalmchatApp.getOsInfo().getAfid_mcc();
        afinfo.type = 2;
        app.getSettingMode().getSettingValue();
        mAfCorePalmchat.AfDbLoginSaveOrUpdate(afinfo);
        PalmchatApp.setIsLoadAccount(true);
        login_type = 2;
    }

    /**
     * Opens RecommendActivity and finishes this screen.
     */
    private void toRecommend() {
        Intent intent = new Intent(CompleteProfileByImeiActivity.this,
                RecommendActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean back() {

        // When the banner is hidden and no-password mode is off, it slides back in from
        // mFromXDelta and true is returned. Otherwise nothing changes and false is returned.
        if ((!vLinearLayoutShowCongratulations.isShown()) && !mIsNoPassword) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Animation animation = new TranslateAnimation(mFromXDelta, mToXDelta, 0,
                    0);
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(300);
                vLinearLayoutShowCongratulations.startAnimation(animation);

            }
            vLinearLayoutShowCongratulations.setVisibility(View.VISIBLE);

            return true;

        } else {
            return false;
        }
    }

    public void displayRegion(TextView region,String region_str, String city_str, String country_str) {
        // Joins city, region and country with commas. Empty parts and the placeholders other,
        // others and oversea are skipped, and each non-empty part is written into info. For
        // example, city other, region R and country C give R,C.
        StringBuilder regionSb = new StringBuilder();
        if(!TextUtils.isEmpty(city_str)){
            if (!getString(R.string.other).equals(city_str)) {
                regionSb.append(city_str);
            }
            info.city = city_str;
        }

        if (!TextUtils.isEmpty(region_str)) {

            // The first part kept gets no leading comma.
            if(regionSb.length() == 0 && !getString(R.string.others).equals(region_str)){
                regionSb.append(region_str);
            }else if(!getString(R.string.others).equals(region_str)){
                regionSb.append(",").append(region_str);
            }
            info.region = region_str;
        }

        if(!TextUtils.isEmpty(country_str)){
            if(regionSb.length() == 0 && !getString(R.string.oversea).equals(country_str)){
                regionSb.append(country_str);
            }else if(!getString(R.string.oversea).equals(country_str)){
                regionSb.append(",").append(country_str);
            }
            info.country = country_str;
        }
        region.setText(regionSb.toString());
        // An empty or oversea country blanks the text even when city or region were added, so
        // comfirm then asks for a region.
        if(getString(R.string.oversea).equals(country_str) || TextUtils.isEmpty(country_str)){
            region.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PalmchatLogUtils.println("onActivityResult");
        switch (requestCode) {
            case AF_INTENT_ACTION_CAMERA:
                    // The camera wrote straight into fCurrentFile through EXTRA_OUTPUT, so only
                    // the file and the result code are checked. The clip view then hands a path
                    // and name to uploadHead.
                    if (fCurrentFile != null && resultCode == RESULT_OK) {

                        Bitmap bm = UploadPictureUtils.getInit().smallImage(fCurrentFile);
                        UploadPictureUtils.getInit().showClipPhoto(bm,
                                mSetProfilePhoto, this, sCameraFilename, new UploadPictureUtils.IUploadHead() {
                                    @Override
                                    public void onUploadHead(String path, String filename) {
                                        uploadHead(path, filename);
                                    }

                                    @Override
                                    public void onCancelUpload() {

                                    }
                                });
                    }
                break;
            case AF_INTENT_ACTION_PICTURE:
                    // The gallery result also needs fCurrentFile, because sCameraFilename from
                    // createLocalFile names the upload. With no data Uri, bm stays null.
                    if (data != null && resultCode == RESULT_OK && fCurrentFile != null) {
                        Bitmap bm = null;
                        if (data.getData() != null) {
                            File file = UploadPictureUtils.getInit().getFileFromUri(data.getData(), this);
                            bm = UploadPictureUtils.getInit().smallImage(file);
                        }
                        UploadPictureUtils.getInit().showClipPhoto(bm,
                                mSetProfilePhoto, this, sCameraFilename, new UploadPictureUtils.IUploadHead() {
                                    @Override
                                    public void onUploadHead(String path, String filename) {
                                        uploadHead(path, filename);
                                    }

                                    @Override
                                    public void onCancelUpload() {

                                    }
                                });
                    }
                break;
            case AF_INTENT_ACTION_CUT:
                // Crop results carry the bitmap in the data extra because startPhotoZoom requests
                // return-data. The bitmap is written over fCurrentFile and uploaded under
                // sCameraFilename.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        if (photo != null && fCurrentFile != null) {

                            byte[] array = MyProfileFragment.Bitmap2Bytes(photo);
                            String path = FileUtils.writeBytes(fCurrentFile.getAbsolutePath(), array);
                            uploadHead(path, sCameraFilename);

                        } else {
                            ToastManager.getInstance().show(this,R.string.fail_to_update);
                        }
                    }
                }
                break;
            case AF_ACTION_REGION:
                // Missing parts fall back to the placeholders before display. state is passed as
                // displayRegion's region argument.
                if(data != null){
                    mState = data.getStringExtra("state");
                    mCity = data.getStringExtra(JsonConstant.KEY_CITY);
                    mCountry = data.getStringExtra(JsonConstant.KEY_COUNTRY);

                    if(TextUtils.isEmpty(mCity)){
                        mCity = getString(R.string.other);
                    }
                    if(TextUtils.isEmpty(mState)){
                        mState = getString(R.string.others);
                    }
                    if(TextUtils.isEmpty(mCountry)){
                        mCountry = getString(R.string.oversea);
                    }
                    displayRegion(vTextViewRegion, mState, mCity, mCountry);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first back-key event, so the hardware key cannot leave this screen. Repeat
        // events still reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(DialogItem item) {
        //拍照
        switch (item.getTextId()) {
            case R.string.camera:
                startCamearPicCut();
                break;
            //打开相册
            case R.string.gallary:
                startImageCaptrue();
                break;
        }
    }

    private void startCamearPicCut() {
        // A new target file is created before the camera starts. If no camera app can handle the
        // intent, startActivityForResult throws and a toast is shown.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        createLocalFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCurrentFile));
        try {
            startActivityForResult(intent, AF_INTENT_ACTION_CAMERA);
        } catch (Exception e) {
            ToastManager.getInstance().show(context,R.string.no_camera);
        }
    }

    private void startImageCaptrue() {
        // The file is created first, so the gallery result has a name and a target for the upload.
        createLocalFile();
        // 本地图片文件一般放在store的一个路径下
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        /*
		 * 如果限制上传到服务器的图片类型时可以直接写如：
		 * "image/jpeg 、 image/png等的类型"
		 * 所有类型则写 "image/*"
		 */
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, AF_INTENT_ACTION_PICTURE);
    }

    private void createLocalFile() {
        // Gets a fresh name from ClippingPicture and stores it in SharePreferenceService and
        // CacheManager. onCreate restores the File from CacheManager.
        sCameraFilename =ClippingPicture.getCurrentFilename();
        PalmchatLogUtils.e("camera->", sCameraFilename);
        SharePreferenceService.getInstance(this).savaFilename(sCameraFilename);
        fCurrentFile = new File(RequestConstant.CAMERA_CACHE, sCameraFilename);
        CacheManager.getInstance().setCurFile(fCurrentFile);
    }

    private void startPhotoZoom(Uri uri, int size) {

        // Internet pictures are refused. Local ones go to the system crop action as a square of
        // size by size pixels.
        boolean is_internet_pic = CommonUtils.isInternetPicture(uri);
        if (is_internet_pic) {
            ToastManager.getInstance().show(this, R.string.picture_no_found);
        } else {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, AF_INTENT_ACTION_CUT);
        }

    }
    private void uploadHead(String path, String names) {
        // Progress stays up until the Handler dismisses it after a successful upload, or until the
        // failure branch does.
        showProgressDialog(R.string.uploading);
        this.mAfCorePalmchat.AfHttpHeadUpload(path, names, "JPEG", null, this, this);
    }

    @Override
    public void AfOnProgress(int cookie, int flag, int percent, Object user_data) {
    }

    //更新头像时使用这个方法进行拷贝图片
    private void copy(int types, Object result) {
        // Copies the uploaded local file into AVATAR_CACHE plus 160x160 under mAfid + size +
        // serial; for example, afid a1 and serial 7 give a1160x1607. It then posts the result to
        // the Handler and deletes the temporary file.
        if (fCurrentFile != null) {
            String source = fCurrentFile.getAbsolutePath();
            AfRespAvatarInfo info = (AfRespAvatarInfo) result;

            String size = "160x160";
            String destName = mAfid + size + info.serial;
            File dest = new File(RequestConstant.AVATAR_CACHE + size, destName);
            //把头像拷贝到默认的文件夹目录
            FileUtils.copyToImg(source, dest.getAbsolutePath());
            // The result is posted rather than handled inline, so the deletion below runs before
            // handleMessage.
            handler.obtainMessage(types, result).sendToTarget();
            if (fCurrentFile != null) {
                fCurrentFile.delete();
            }
        } else {
            ToastManager.getInstance().show(this, R.string.fail_to_update);
        }

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it delivers
     * messages on that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object result = msg.obj;
            switch (msg.what) {
                case AF_ACTION_HEAD: {//上传头像
                    dismissProgressDialog();

                    // Builds afid,serial,host, adding each part only when it is not null. With
                    // afid a1, serial 7 and host h it gives a1,7,h; a null afid leaves a leading
                    // comma.
                    StringBuffer head_image_path = new StringBuffer();
                    if (((AfRespAvatarInfo)result).afid != null)
                        head_image_path.append(((AfRespAvatarInfo)result).afid);
                    if (((AfRespAvatarInfo)result).serial != null)
                        head_image_path.append(",").append(((AfRespAvatarInfo)result).serial);
                    if (((AfRespAvatarInfo)result).host != null)
                        head_image_path.append(",").append(((AfRespAvatarInfo)result).host);
                    AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
                    if (null != profile) {
                        profile.head_img_path = head_image_path.toString();
                        byte gender = 0;
                        // The alias wins over the name. If both give nothing, the afId without its
                        // a letters is used, so a123 becomes 123.
                        String profileName = profile.alias==null?profile.name:profile.alias;
                        if (StringUtil.isNullOrEmpty(profileName)) {
                            profileName = profile.afId.replace("a", "");

                        }
                        AvatarImageInfo imageInfo = new AvatarImageInfo(profile.afId, ((AfRespAvatarInfo)result).serial, profileName, "160x160", profile.getServerUrl(), gender);

                        ImageLoader.getInstance().displayImage(mProfilePhoto, imageInfo);
                    }
                    PalmchatLogUtils.i(TAG, "head_image_path = " + head_image_path.toString());
                    //保存到数据库
                    mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, profile);

                    // With the avatar saved, the flow ends in MainTab.
                    toMainTab();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Maps a status code to its display text. 0 and any unknown code fall back to the single text.
     */
    private String getMarriageStatusString(byte relationshipStatus) {
        String relationshipString;
        switch (relationshipStatus) {
            case 3:
                relationshipString = getString(R.string.in_relationship);
                break;
            case 1:
                relationshipString = getString(R.string.married);
                break;
            case 5:
                relationshipString = getString(R.string.divorced);
                break;
            case 4:
                relationshipString = getString(R.string.widowed);
                break;
            case 2:
                relationshipString = getString(R.string.single);
                break;
            case 8:
                relationshipString = getString(R.string.gay);
                break;
            case 9:
                relationshipString = getString(R.string.engaged);
                break;
            default:
                relationshipString = getString(R.string.single);
                break;
        }
        return relationshipString;
    }

    private byte getMarriageStatusString(String relationshipStatus) {
        // Shows the text and sets mMaritalStatus from it. A text that matches no status leaves the
        // previous code in place.
        mRelationshipText.setText(relationshipStatus);
        if (relationshipStatus.equals(getString(R.string.single))) {
            mMaritalStatus = 2;
        } else if (relationshipStatus.equals(getString(R.string.in_relationship))) {
            mMaritalStatus = 3;
        } else if (relationshipStatus.equals(getString(R.string.married))) {
            mMaritalStatus = 1;
        } else if (relationshipStatus.equals(getString(R.string.engaged))) {
            mMaritalStatus = 9;
        } else if (relationshipStatus.equals(getString(R.string.gay))) {
            mMaritalStatus = 8;
        } else if (relationshipStatus.equals(getString(R.string.widowed))) {
            mMaritalStatus = 4;
        } else if (relationshipStatus.equals(getString(R.string.divorced))) {
            mMaritalStatus = 5;
        }
        return mMaritalStatus;

    }


    /**
     * Linear search using equals. A null target or no match gives -1, which the callers turn into
     * 0.
     */
    private int indexOf(String[] ch,String target){
        if(target != null){
            for (int i = 0; i < ch.length; i++) {
                if(target.equals(ch[i])){
                    return i;
                }
            }
        }
        return -1;
    }

    private void createDialog(final TextView view,final int arrayId,int title,String defaultTitle){
        // Radio dialog over the array, with defaultTitle preselected or the first entry when it is
        // absent. On confirm, the chosen text goes into the view. For the relations array, index 0
        // maps to 2, 1 to 3, 2 to 1, 3 to 9, and any other index to 2.
        final String[] ch = getResources().getStringArray(arrayId);
        int index = indexOf(ch,defaultTitle);
        if(index == -1){
            index = 0;
        }
        AppDialog appDialog = new AppDialog(this);
        appDialog.createRadioButtonDialog(this, getString(title),index, ch,
                new AppDialog.OnRadioButtonDialogListener() {
                    @Override
                    public void onRightButtonClick(int selectIndex) {
                        String text = getResources().getStringArray(arrayId)[selectIndex];
                        view.setText(text);

                        if (arrayId == R.array.relations){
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
}
