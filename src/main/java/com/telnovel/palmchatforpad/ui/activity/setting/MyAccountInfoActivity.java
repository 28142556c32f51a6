/*
 * Lets the user view, bind or change the account's phone number or email, using a screen mode
 * taken from the launch extras and kept in mType. findViews reads the extras, inflates the layout
 * and registers three receivers. init then reads views that findViews set, lays out the controls
 * for the current mode, and runs again whenever mType changes. Phone binding goes through number
 * entry, a confirm dialog, an SMS code request with a resend countdown, an existence check and the
 * bind request. Email goes through address checks, a bind request and a tip dialog. Every network
 * reply returns through AfOnResult, which writes successes into the cached profile and the
 * database.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.broadcasts.SMSBroadcastReceiver;
import com.telnovel.palmchatforpad.broadcasts.SmsSendReceiver;
import com.telnovel.palmchatforpad.constant.DefaultValueConstant;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.listener.ReqCodeListener;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.register.CountryActivity;
import com.telnovel.palmchatforpad.ui.activity.register.SmsVarificationActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.accountcenter.SleepyAccountAuthenticatorActivity;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements the click, HTTP-result, request-code, SMS-sent and dialog-button listener interfaces
 * so the activity can pass itself as the callback to views, core requests, the SMS sender and the
 * already-bound dialog.
 */
public class MyAccountInfoActivity extends BaseActivity implements View.OnClickListener, Runnable,AfHttpResultListener, ReqCodeListener ,SmsSendReceiver.SMSRandomCodeListener,AppDialog.OnConfirmButtonDialogListener{
	


    private TextView tv_getstart;
    private View ll_verification;
    private EditText edt_veri_code;
    private View title_layout;
    private View img_back;
    private TextView tv_veri_city_code;
    private TextView tv_veri_phone;
    /*email begin*/
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_COUNTRY_CODE = "code";
    public static final String PARAM_INFO = "info";
    public static final String PARAM_COUNTRY_NAME = "name";
    public static final String PARAM_ENTRY = "entry";
    public static final String RECEIVER_EMAIL_VERIFY = "RECEIVER_EMIAL_VERIFY";
    /**
     * Values of mType; init has one branch for each of these five, and only TYPE_PHONE_VERIFY uses
     * the SMS code panel.
     */
    public static final byte TYPE_PHONE_VIEW = 1;
    public static final byte TYPE_PHONE_VERIFY = 2;
    public static final byte TYPE_EMAIL_UNLINKED = 3;
    public static final byte TYPE_EMAIL_VERIFIED = 4;
    public static final byte TYPE_EMAIL_UNVEIFIED = 5;

    /**
     * Values of mEntryType, the state the screen was opened in; onBack uses ENTRY_VERIFIED to
     * reopen the verified email view when the user backs out of editing.
     */
    public static final byte ENTRY_UNLINKED = 0;
    public static final byte ENTRY_UNVERIFIED = 1;
    public static final byte ENTRY_VERIFIED = 2;

    /**
     * Kept in mDialogId by showDialogEx, so the right-button listener knows whether to switch to
     * the unverified view or to send the change request.
     */
    private static final int DIALOG_ID_SEND_EMAIL_TIP = 10;
    private static final int DIALOG_ID_CHANGED_EMAIL_TIP = 11;

    private String mCountryCode;
    /**
     * Phone number or address being shown or edited; send, the SMS-code click and showInputSmsCode
     * overwrite it from the trimmed input field before each request.
     */
    private String mAccountInfo;
    /**
     * Address the account had when an email mode opened with an existing address; verfiyEmail
     * compares new input against it, and onBack hands it back to the verified view.
     */
    private String mAccountInfoSource;
    private String mCountyName;

    private byte mType;

    private EditText mEditEmail;

    private TextView mColonText;
    private TextView mLinkedText;
    private int mDialogId;
    /*email end*/

    private RelativeLayout mSmsLayout;
    private TextView txt_get_sms_code;
    private TextView txt_time;
    private EditText edit_sms_code;
    private LinearLayout linearlayout_et_account_info;
    private RelativeLayout select_number;
    private TextView text_bind_number;
    /**
     * Registered for RECEIVER_EMAIL_VERIFY in findViews; in any email mode it flips the screen to
     * the verified state and redraws it, while in both phone modes the broadcast is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TYPE_PHONE_VIEW != mType && TYPE_PHONE_VERIFY != mType) {
				mEntryType = ENTRY_VERIFIED;
				mType = TYPE_EMAIL_VERIFIED;
				init();
			}
		}
    };
    private TextView mTvAccountTips;
    private TextView mTvPhoneTips;

    /**
     * Only delegates to the base class; the layout, views and receivers are set up in findViews,
     * not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Page start and resume calls for the analytics agent, paired with the end and pause calls
		// in onPause.
		MobclickAgent.onPageStart("MyAccountInfoActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAccountInfoActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void findViews() {
		mAfCorePalmchat = ((PalmchatApp)getApplication()).mAfCorePalmchat;
		// email begin
		Intent it = getIntent();
		// TYPE_PHONE_VIEW is the default when no type extra is given; the state extra below can
		// still override it.
		mType = it.getByteExtra(PARAM_TYPE, TYPE_PHONE_VIEW);
		// Callers that start this screen send "state" instead: 1 = bind a phone, 2 = phone just verified.
		byte state = it.getByteExtra("state", (byte) 0);
		if (state == 1) {
			mType = TYPE_PHONE_VERIFY;
		} else if (state == 2) {
			mType = TYPE_PHONE_VIEW;
		}
		mAccountInfo = it.getStringExtra(PARAM_INFO);
		mCountryCode = it.getStringExtra(PARAM_COUNTRY_CODE);
		mCountyName = it.getStringExtra(PARAM_COUNTRY_NAME);
		// A country name equal to the oversea string is shown as China.
		if (getString(R.string.oversea).equals(mCountyName)) {
			mCountyName = "China";
		}
		mEntryType = it.getByteExtra(PARAM_ENTRY, ENTRY_UNLINKED);
		// If either value is empty, both are replaced, so a name without a code, or a code without
		// a name, is not kept.
		if (TextUtils.isEmpty(mCountryCode) || TextUtils.isEmpty(mCountyName)) {  // 兼容国家码显示为空问题
			mCountryCode = DefaultValueConstant.COUNTRY_CODE;
			mCountyName = "China";
		}
		// Snapshot of the starting code; the SMS-code checks only proceed while mCountryCode still
		// equals it, so after another country is picked those checks end in the invalid-number
		// toast.
		mCountryCodePrev = mCountryCode;
        setContentView(R.layout.activity_my_account_info);
        mLinkedText = ((TextView) findViewById(R.id.linked_hint));
        mColonText = ((TextView) findViewById(R.id.text_bind_colon));
        mEditEmail = ((EditText) findViewById(R.id.et_email));
        findViewById(R.id.back_button).setOnClickListener(this);
        linearlayout_et_account_info = (LinearLayout) findViewById(R.id.linearlayout_et_account_info);
        IntentFilter filter = new IntentFilter(RECEIVER_EMAIL_VERIFY);
        // Paired with the unconditional unregisterReceiver in onDestroy, which throws if the
        // receiver was never registered.
        registerReceiver(mBroadcastReceiver, filter);
        // email end
		receiver = new SmsSendReceiver();
		// Matches SMS_RECEIVED and data SMS arriving on port 51234 with the sms scheme; the filter
		// is used for the SmsSendReceiver registered below.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		intentFilter.addAction("android.intent.action.DATA_SMS_RECEIVED");
		intentFilter.addDataScheme("sms");
		intentFilter.addDataAuthority("localhost", "51234");

		vImageViewBack = (ImageView) findViewById(R.id.back_button);
		vImageViewBack.setOnClickListener(this);
		vTextViewCountryCode = (TextView) findViewById(R.id.cty_code);
		// Shows the code as passed, with its leading plus, e.g. +86; getTextViewCode reads
		// requests' country code back from this label.
		vTextViewCountryCode.setText(mCountryCode);
		if (receiver != null) {
			registerReceiver(receiver, intentFilter);
		}
		title_layout = findViewById(R.id.title_layout);
		img_back = findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_time = (TextView) findViewById(R.id.txt_time);// 60s后重发短信
		
		ll_verification = findViewById(R.id.ll_verification);
		tv_getstart = (TextView) findViewById(R.id.tv_getstart);
		tv_veri_city_code = (TextView) findViewById(R.id.tv_veri_city_code);
		tv_veri_phone = (TextView) findViewById(R.id.tv_veri_phone);
		edt_veri_code = (EditText) findViewById(R.id.edt_veri_code);
		// Adds the receiver that fills the verification-code field from an incoming SMS.
		registerMsms_broadcast();
	}
	
	/**
	 * The country name label is shown only while binding a phone; every other mode hides it.
	 */
	private void showCountryEditText(){
			if(mType != TYPE_PHONE_VERIFY) {
				mTextViewCountryText.setVisibility(View.GONE);
			}
			else {
				mTextViewCountryText.setVisibility(View.VISIBLE);
			}
	}

    @Override
    public void init() {
        // Defaults match the read-only phone view; each branch below overrides only what differs
        // for its mode, and the collected flags are applied after the branches.
        int titleId = R.string.phone;
        int explanationId = R.string.explanation_phone_verified;
        int explanationColorId = R.color.my_account_gray;
        int sendId = R.string.str_continue;
        int type = InputType.TYPE_CLASS_PHONE;
        boolean dispSend = false;
        boolean dispEditEmail = false;
        boolean editOnlyRead = false;
        mContent = (TextView)findViewById(R.id.t_number);
        mEtAccountInfo = (EditText)findViewById(R.id.et_account_info);
        accountExplanation = (TextView)findViewById(R.id.tv_account_explanation);
        TextView title = (TextView)findViewById(R.id.title_text);
        mSelectCountry = (RelativeLayout) findViewById(R.id.select_country);
        mTextViewCountryText = (TextView) findViewById(R.id.country_text);
        mSmsLayout = (RelativeLayout) findViewById(R.id.sms_layout);
        txt_get_sms_code = (TextView) findViewById(R.id.txt_get_sms_code);
        txt_get_sms_code.setOnClickListener(this);
        edit_sms_code = (EditText) findViewById(R.id.edit_sms_code);
        bt_change = (Button) findViewById(R.id.bt_change);
        bt_change.setOnClickListener(this);
        mTvAccountTips = (TextView) findViewById(R.id.tv_account_tips);
        mTvPhoneTips = (TextView) findViewById(R.id.tv_phone_tips);
        PalmchatLogUtils.println("CacheManager.getInstance().getMyProfile().afId  "+CacheManager.getInstance().getMyProfile().afId);

        // Read-only phone view: the SMS panel is hidden and the number appears in the bound-number
        // line instead of the input field.
        if (TYPE_PHONE_VIEW == mType) {
            mLinkedText.setVisibility(View.GONE);
            mColonText.setVisibility(View.GONE);

            explanationId = R.string.text_change_number;
            editOnlyRead = true;
            mLinkedText.setText(R.string.hint_bind_number);
            mSmsLayout.setVisibility(View.GONE);
            mEtAccountInfo.setMaxLines(16);
        } else if (TYPE_PHONE_VERIFY == mType) {
            mEtAccountInfo.setMaxLines(16);
            mLinkedText.setVisibility(View.GONE);
            mColonText.setVisibility(View.GONE);
            explanationId = R.string.explanation_phone_unverified;
            mEtAccountInfo.setHint(R.string.login_phone_tips1);
            mTextViewCountryText.setOnClickListener(this);
            mTextViewCountryText.setText(mCountyName);
            mSmsLayout.setVisibility(View.GONE);
            mTvAccountTips.setVisibility(View.GONE);
            mTvPhoneTips.setVisibility(View.GONE);
            explanationColorId = R.color.my_account_red;
            dispSend = true;
        } else if (TYPE_EMAIL_UNLINKED== mType) {
            editOnlyRead = false;
            type = InputType.TYPE_CLASS_TEXT;
            if (TextUtils.isEmpty(mAccountInfo)) {
                explanationId = R.string.explanation_email_unlinked;
                titleId = R.string.email;
            } else {
                explanationId = R.string.explanation_email_modify;
                mAccountInfoSource = mAccountInfo;
                titleId = R.string.eidt_email;
                explanationColorId = R.color.my_account_red;
            }
            mEtAccountInfo.setHint(R.string.email_address);
            mEtAccountInfo.setMaxLines(100);
            dispSend = true;
            vTextViewCountryCode.setVisibility(View.GONE);
            mLinkedText.setText(R.string.reg_email);
            bt_change.setVisibility(View.GONE);
            mLinkedText.setVisibility(View.GONE);
            mColonText.setVisibility(View.GONE);
            mSmsLayout.setVisibility(View.GONE);

        } else if (TYPE_EMAIL_UNVEIFIED== mType) {
            editOnlyRead = true;
            type = InputType.TYPE_CLASS_TEXT;
            explanationId = R.string.explanation_email_unverified;
            titleId = R.string.email;
            dispSend = true;
            dispEditEmail = true;
            explanationColorId = R.color.my_account_red;

            mAccountInfoSource = mAccountInfo;
            sendId = R.string.resend_email;
            mLinkedText.setText(R.string.reg_email);
            mLinkedText.setVisibility(View.GONE);
            mColonText.setVisibility(View.GONE);
            bt_change.setVisibility(View.GONE);
            vTextViewCountryCode.setVisibility(View.GONE);
            mSmsLayout.setVisibility(View.GONE);
            mEtAccountInfo.setMaxLines(100);

        } else if (TYPE_EMAIL_VERIFIED== mType) {
            bt_change.setVisibility(View.GONE);
            mLinkedText.setVisibility(View.GONE);
            mColonText.setVisibility(View.GONE);
            type = InputType.TYPE_CLASS_TEXT;
            explanationId = R.string.explanation_email_verified;
            titleId = R.string.email;
            editOnlyRead = true;
            dispEditEmail = true;
            vTextViewCountryCode.setVisibility(View.GONE);
            mSmsLayout.setVisibility(View.GONE);
            mEtAccountInfo.setMaxLines(100);
        }

        // Read-only modes also grey the text; focus and keyboard handling happen in
        // setEditTextReadOnly.
        if (editOnlyRead) {
            setEditTextReadOnly(mEtAccountInfo,true);
            mEtAccountInfo.setTextColor(getResources().getColor(R.color.my_account_gray));

        } else {
            setEditTextReadOnly(mEtAccountInfo,false);
        }
        accountExplanation.setTextColor(getResources().getColor(explanationColorId));

        btSend = (Button)findViewById(R.id.bt_send);
        if (dispSend) {
            btSend.setVisibility(View.VISIBLE);
            btSend.setOnClickListener(this);
            btSend.setText(sendId);
        } else {
            btSend.setVisibility(View.GONE);
        }

        Button btEditEmail = (Button)findViewById(R.id.bt_edit_email);
        if (dispEditEmail) {
            btEditEmail.setVisibility(View.VISIBLE);
            btEditEmail.setOnClickListener(this);
        } else {
            btEditEmail.setVisibility(View.GONE);
        }

        title.setText(titleId);
        mEtAccountInfo.setText(mAccountInfo);
        mEtAccountInfo.setInputType(type);
        // Phone binding shows the enter-number prompt instead of its explanation string; mContent
        // still receives explanationId.
        if (mType == TYPE_PHONE_VERIFY) {
            accountExplanation.setText(R.string.prompt_input_phone);

        } else {
            accountExplanation.setText(explanationId);
        }
        mContent.setText(explanationId);
        select_number = (RelativeLayout) findViewById(R.id.select_number);
        text_bind_number = (TextView) findViewById(R.id.text_bind_number);
        // Read-only modes hide the input row and show select_number holding the value; editable
        // modes do the reverse.
        if (editOnlyRead) {
            accountExplanation.setVisibility(View.GONE);
            linearlayout_et_account_info.setVisibility(View.GONE);
            select_number.setVisibility(View.VISIBLE);
            if (mType == TYPE_PHONE_VIEW) {
                // mAccountInfo must be non-null here, since String.replace throws
                // NullPointerException for a null replacement; with number 8012345, every XXXX in
                // linked_phone becomes 8012345.
                String linked_phone = getString(R.string.linked_phone).replace("XXXX",mAccountInfo);
                text_bind_number.setText(linked_phone);
            } else {
                text_bind_number.setText(mAccountInfo);
            }
        } else {
            accountExplanation.setVisibility(View.VISIBLE);
            linearlayout_et_account_info.setVisibility(View.VISIBLE);
            select_number.setVisibility(View.GONE);
            text_bind_number.setText(mAccountInfo);
        }
        showCountryEditText();
        if (mType == TYPE_PHONE_VERIFY) {
            isClickBtnContinue(false);
        }
        mEtAccountInfo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                if (mType == TYPE_PHONE_VERIFY) {
                    if (str.length() > 0) {
                        // A trimmed number of 5 to 15 characters enables the button and clears the
                        // message. For example, 12345 passes, while 1234 or a 16-digit entry shows
                        // the invalid-number text and disables the button.
                        if (str != null && str.length() >= 5 && str.length() < 16) {
                            accountExplanation.setText("");
                            isClickBtnContinue(true);
                        } else {
                            accountExplanation.setText(getString(R.string.invalid_number));
                            isClickBtnContinue(false);
                        }
                    } else {
                        isClickBtnContinue(false);
                        accountExplanation.setText(getString(R.string.prompt_input_phone));
                    }
                }
            }
        });

        // In phone binding, any non-empty verification code re-enables btSend, which by then reads
        // Submit.
        edt_veri_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mType == TYPE_PHONE_VERIFY) {
                    String str = s.toString().trim();
                    if (str.length() > 0 ) {
                        isClickBtnContinue(true);
                    } else {
                        isClickBtnContinue(false);
                    }
                }
            }
        });
    }

    /**
     * 如要设置EditText为只读，参数传true。反之，传false
     * @param view
     * @param flag
     */
    private void setEditTextReadOnly(EditText view, boolean flag) {
        // Read-only turns off the cursor and both focus modes so taps cannot start editing;
        // editable restores them and takes focus so the keyboard can attach.
        if (flag) {
            //设置成只读状态
            view.setCursorVisible(false);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        } else {
            //设置成可读状态
            view.setCursorVisible(true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }

        //使软键盘失活或激活
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keyboard changes happen only when the input manager reports it is active; hiding always
        // uses mEtAccountInfo's window token, whatever view was passed.
        if (imm.isActive()) {
            if (flag) {
                imm.hideSoftInputFromWindow(mEtAccountInfo.getWindowToken(), 0);
            } else {
                // Showing is posted 100 ms later on a new Handler, after the requestFocus call
                // above, rather than being requested immediately.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                            }
                        } ,100);

            }
        }
    }

    /** Called when a view has been clicked. */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the country row and the country label open the picker; onActivityResult handles
            // the reply under REQUEST_CODE_SELECT_COUNTRY.
            case R.id.select_country:
            case R.id.country_text: {
                Intent intent = new Intent(this, CountryActivity.class);
                startActivityForResult(intent,REQUEST_CODE_SELECT_COUNTRY);
                break;
            }
            case R.id.back_button:
                onBack();
                break;
            case R.id.txt_get_sms_code:
                // The checks run in order, and each failure shows a toast and stops: usable SIM,
                // non-empty number, no leading country digits, then length and unchanged country.
                if (!CommonUtils.isCanUseSim(this)) {
                    ToastManager.getInstance().show(this, R.string.insert_sim);
                    break;
                }
                mAccountInfo = ((EditText)findViewById(R.id.et_account_info)).getText().toString().trim();
                if(TextUtils.isEmpty(mAccountInfo)){
                    ToastManager.getInstance().show(this, R.string.prompt_input_phone);
                    break;
                }
                // substring(1) drops the plus, so with +86 an entry starting with 86 is refused as
                // already containing the country code.
                if(mAccountInfo.startsWith(mCountryCode.substring(1))){
                    ToastManager.getInstance().show(this, R.string.phone_inputcoutrycode_tips1);
                    break;
                }
                // Valid means 5 to 15 characters, the same range as the input watcher; getSmsCode
                // still sends nothing while a countdown is running.
                if (mCountryCode.equalsIgnoreCase(mCountryCodePrev)  && mAccountInfo != null && mAccountInfo.length() >= 5 && mAccountInfo.length() < 16) {
                    showProgressDialog(R.string.please_wait);
                    getSmsCode();
                } else {
                    ToastManager.getInstance().show(this, R.string.invalid_number);
                }
                break;
            case R.id.img_back:
                showGoBackDialog();
                break;
            case R.id.bt_change:
                // Starts the change flow prefilled with the device's country, adding a plus to its
                // code; onActivityResult does nothing with the SET_SUCCESS_PHONE reply.
                Intent  it =  new Intent(this, ChangePhoneActivity.class);
                String countryCode = PalmchatApp.getOsInfo().getCountryCode();
                countryCode = "+"+countryCode;
                String country = PalmchatApp.getOsInfo().getCountry(context);
                it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_CODE, countryCode);
                it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_NAME, country);
                startActivityForResult(it, SET_SUCCESS_PHONE);
                break;
            case R.id.bt_send:
                send();
                break;
            case R.id.bt_edit_email:
                // Re-running init in the editable email mode stores mAccountInfo in
                // mAccountInfoSource and shows the modify text whenever an address is present.
                mType = TYPE_EMAIL_UNLINKED;
                init();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while timing is true, so a running countdown blocks new code requests;
     * old_phone records the number so showInputSmsCode can tell a changed number from a repeat.
     */
    private void getSmsCode() {
        if(!timing){
            showProgressDialog(R.string.please_wait);
            old_phone = mAccountInfo;
            // Request 18; its success reply in AfOnResult starts the resend countdown.
            mAfCorePalmchat.AfHttpGetSMSCode(
                    18,
                    CommonUtils.getRealCountryCode(getTextViewCode()),
                    mAccountInfo,
                    (byte) 0x02, // phone code
                    null,
                    this);
        }
    }

    /**
     * Reads the trimmed input; an empty value gets the phone or email prompt by mode, otherwise
     * phone binding goes to sendSms and every other mode to verfiyEmail.
     */
    private void send() {
        mAccountInfo = ((EditText) findViewById(R.id.et_account_info))
                .getText().toString().trim();
        if (TextUtils.isEmpty(mAccountInfo)) {
            int id = R.string.prompt_input_email;
            if (this.mType == TYPE_PHONE_VERIFY) {
                id = R.string.prompt_input_phone;
            }
            ToastManager.getInstance().show(this, id);
        } else {
            if (mType == TYPE_PHONE_VERIFY) {
                sendSms();
            } else {
                verfiyEmail();
            }
        }
    }

    private void verfiyEmail() {
        // Three outcomes: a malformed address toast; a change of an existing address, which either
        // refuses the same address (ignoring case) or asks for confirmation first; or, in any
        // other case, an immediate request.
        if (!CommonUtils.isEmail(mAccountInfo)) {
            ToastManager.getInstance().show(this, R.string.invalid_email_address);
        } else if (TYPE_EMAIL_UNLINKED == mType && mAccountInfoSource != null) {
            if (mAccountInfoSource.equalsIgnoreCase(mAccountInfo)) {
                ToastManager.getInstance().show(this, R.string.same_email_address);
            } else {
                showDialogEx(DIALOG_ID_CHANGED_EMAIL_TIP);
            }
        } else {
            sendEmailReq();
        }
    }
    AppDialog appDialog;
    /**
     * Builds a dialog on a local AppDialog, not the field of the same name, with its own button
     * listener.
     */
    private void showDialogEx(int id) {
        AppDialog appDialog = new AppDialog(this);
        String conetentStr = null;
        mDialogId = id;
        switch(id) {
            case DIALOG_ID_SEND_EMAIL_TIP:
                conetentStr = getString(R.string.tips_send_email);
                StringBuilder sb = new StringBuilder(conetentStr);
                int pos = conetentStr.indexOf('#');
                sb.deleteCharAt(pos);
                sb.insert(pos, mAccountInfo);
                conetentStr = sb.toString();

                break;
            case DIALOG_ID_CHANGED_EMAIL_TIP:
                conetentStr = getString(R.string.tips_changed_email);
                break;
            default:
                break;
        }
        // Hides the keyboard through mEditEmail before the dialog opens, and again when the left
        // button is pressed.
        CommonUtils.closeSoftKeyBoard(mEditEmail);
        appDialog.createConfirmDialog(this, conetentStr, new AppDialog.OnConfirmButtonDialogListener() {

            @Override
            public void onLeftButtonClick() {
                CommonUtils.closeSoftKeyBoard(mEditEmail);
            }

            @Override
            public void onRightButtonClick() {
                // After the send tip, the screen moves to the unverified state; after the change
                // warning, the request is only sent at this point.
                if (DIALOG_ID_SEND_EMAIL_TIP == mDialogId) {
                    mEntryType = ENTRY_UNVERIFIED;
                    mType = TYPE_EMAIL_UNVEIFIED;
                    init();
                } else if (DIALOG_ID_CHANGED_EMAIL_TIP == mDialogId) {
                    sendEmailReq();
                }

            }
        });
        // Exceptions from showing the dialog are printed and otherwise ignored.
        try {
            appDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the leading-country-digit check. With the code panel visible, this is the Submit
     * step: request 23 asks whether the number is already bound, and its reply leads to
     * toBindPhone. Otherwise, this is the Continue step, which shows the number in a confirm
     * dialog.
     */
    @SuppressWarnings("unused")
	private void sendSms() {

        if (mAccountInfo.startsWith(mCountryCode.substring(1))) {
            ToastManager.getInstance().show(this, R.string.phone_inputcoutrycode_tips1);
        } else {
            if (mType == TYPE_PHONE_VERIFY && ll_verification.getVisibility() == View.VISIBLE) {
                showProgressDialog(R.string.verifyloading);
                mAfCorePalmchat.AfHttpAccountOpr(
                    23,
                    mAccountInfo,
                    CommonUtils.getRealCountryCode(getTextViewCode()),
                    null,
                    null,
                    null,
                    "3",
                    this);
            } else {
                showPhoneDialog();
            }
        }
    }

    /**
     * Returns the country label text as displayed, plus sign included, so it reflects any country
     * picked since.
     */
    private String getTextViewCode() {
        return vTextViewCountryCode.getText().toString();
    }

    /**
     * Returns false, so dialog key events are never consumed here.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * When the screen was entered verified and is in edit mode, a fresh verified view is started
     * with the original address. In the code panel, it asks via showGoBackDialog and stays open;
     * otherwise, it sets key_back, which stops the next countdown tick, and finishes. Returns
     * whether it finished.
     */
    private boolean onBack() {
        CommonUtils.closeSoftKeyBoard(mEtAccountInfo);
        if (ENTRY_VERIFIED ==  mEntryType && TYPE_EMAIL_UNLINKED == mType) {
            Intent it = new Intent();
            it.setClass(this, MyAccountInfoActivity.class);
            it.putExtra(PARAM_TYPE , TYPE_EMAIL_VERIFIED);
            it.putExtra(PARAM_ENTRY , ENTRY_VERIFIED);
            it.putExtra(PARAM_INFO, mAccountInfoSource);
            startActivity(it);
        }
        boolean finishing = true;
        if (mType == TYPE_PHONE_VERIFY && ll_verification.getVisibility() == View.VISIBLE) {
            showGoBackDialog();
            finishing = false;
        } else {
            key_back = true;
            finish();
        }
        return finishing;
    }
    private boolean key_back;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBack and its result returned; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reqest to change email.
     */
    private int sendEmailReq() {
        // Request 24 binds the address with the device country code; the handle is stored in
        // mHandler and returned. Success continues under 24 in AfOnResult, and failure goes
        // through its error branch.
        CommonUtils.closeSoftKeyBoard(mEtAccountInfo);
        showProgressDialog(R.string.please_wait);
        mHandler = mAfCorePalmchat.AfHttpAccountOpr(
                24,
                mAccountInfo,
                PalmchatApp.getOsInfo().getCountryCode(),
                "T",
                null,
                null,
                0,
                this);
        return mHandler;
    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
        // Only code 0 reaches the switch on the request number, which matches the first argument
        // of each request made in this class; any other code dismisses the progress dialog and
        // reports the failure.
        if (code == 0) {
            switch (flag) {
            case 18:
                // isRetry is set by the no-code-received link, so a repeated request shows this
                // extra toast once.
                if(isRetry){
                    ToastManager.getInstance().show(this,R.string.text_random_promt);
                    isRetry = false;
                }
                dismissProgressDialog();
                // The first countdown tick runs one second after the code request succeeds.
                handler.postDelayed(runnable, 1000);
                PalmchatLogUtils.println("REQ_GET_SMS_CODE result  "+result);
                break;
            case 19:
                // send sms
                PalmchatLogUtils.println("result  "+result);
                // Reply 19 carries the code that is put into the outgoing SMS.
                sendSmsWithRandomCode(result);
                break;
            case 24:
                // show tips dialog;
                new ReadyConfigXML().saveReadyInt("set_ae_succ");
                MobclickAgent.onEvent(context, "set_ae_succ");
                dismissProgressDialog();
                String des = (String)result;
                System.out.println("ywp: AfOnResult: REQ_BIND_BY_EMAIL descrip =  "+des);
                AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
                // The address is stored but marked not bound until it is verified; the account
                // store, cache and database are all updated around the tip dialog.
                profile.is_bind_email = false;
                profile.email = mAccountInfo;
                PalmchatApp.getApplication().changeAccountKeyValue(SleepyAccountAuthenticatorActivity.KEY_EMAIL, profile.email);
                CacheManager.getInstance().setMyProfile(profile);
                showDialogEx(DIALOG_ID_SEND_EMAIL_TIP);
                updateProfileToDB();
                break;
            case 25:
                new ReadyConfigXML().saveReadyInt("set_bp_succ");
                MobclickAgent.onEvent(context, "set_bp_succ");
                dismissProgressDialog();
                profile = CacheManager.getInstance().getMyProfile();
                // Marks the phone bound with the currently selected country code, then saves to
                // the account store, cache and database; either button of the success dialog
                // closes the screen.
                profile.is_bind_phone = true;
                profile.phone = mAccountInfo;
                profile.phone_cc = mCountryCode;
                PalmchatApp.getApplication().changeAccountKeyValue(SleepyAccountAuthenticatorActivity.KEY_PHONE, profile.phone);
                CacheManager.getInstance().setMyProfile(profile);
                updateProfileToDB();

                appDialog = new AppDialog(context);
                appDialog.createSuccessDialog(context, "" , getString(R.string.verify_success), new AppDialog.OnConfirmButtonDialogListener() {
                    @Override
                    public void onLeftButtonClick() {
                        finish();
                    }
                    @Override
                    public void onRightButtonClick() {
                        finish();
                    }
                });
                appDialog.show();
                break;
            case 23:
                // A null result means the number is free, so binding proceeds at once with the
                // progress dialog still up; anything else shows an already-bound dialog that
                // onRightButtonClick closes.
                boolean is_exist = true;
                if (result == null) {
                    is_exist = false;
                }
                System.out.println("ywp: AfOnResult: check account result  = "+is_exist);
                if (is_exist) {
                    dismissProgressDialog();
                    appDialog = new AppDialog(context);
                    appDialog.createOKDialog(context, getString(R.string.phone_has_been_binded), this);
                    appDialog.show();
                } else {
                    toBindPhone();
                }
                break;
            }
            return;
        }

        dismissProgressDialog();
        // These three codes get a dialog with a follow-up action; others get the shared toast
        // chosen by code, request number and HTTP status.
        if (code == -192 || code == -193 || code == -190) {
            ShowDialog(code);
        } else {
            Consts.getInstance().showToast(context, code, flag, http_code);
        }
    }
    /**
     * Maps -192 to the number-bound text, -190 to the code-count limit, and -193 to the
     * not-registered text. OK on -190 finishes the screen; for the other two, and for the left
     * button of any, the number entry view comes back.
     */
    private void ShowDialog(int code) {
        String str = getString(R.string.sms_code_will_sent);
        switch (code) {
            case -192:
                str = getString(R.string.number_bind);
                break;
            case -190:
                str = getString(R.string.verification_code_count_tips);
                break;
            case -193:
                str = getString(R.string.sms_code_not_register_or_bind);
                break;
        }

        AppDialog dialog = new AppDialog(this);
        dialog.createOKDialog(context, str, new AppDialog.OnConfirmButtonDialogListener() {
            @Override
            public void onRightButtonClick() {
                if (code == -190) {
                    finish();
                } else {
                    showInputPhone();
                }
            }

            @Override
            public void onLeftButtonClick() {
                showInputPhone();
            }
        });
        dialog.show();
    }
    /**
     * Builds the recipient from the country label and the number from getRealPhoneNO, puts the
     * reply into the recovery text in place of its placeholder, and registers this activity so
     * isSend receives the send result.
     */
    private void sendSmsWithRandomCode(Object result) {
        String countryCode = getTextViewCode();
        String phoneNo =  countryCode+ CommonUtils.getRealPhoneNO(mAccountInfo);
        String smsStr = CommonUtils.replace("{$targetSMSRandomCode}",result+"",getString(
                R.string.recovery_verify));
        PalmchatApp.getApplication().setSmsSendReceiver(this);
        PalmchatLogUtils.println("bind  verifySms  phoneNo  "+phoneNo);
        CommonUtils.sendSMS(context, phoneNo, smsStr, "3");
    }

    private void getRamdomSmsCode() {
        mAfCorePalmchat.AfHttpGetRegRandom(
                mAccountInfo,
                CommonUtils.getRealCountryCode(getTextViewCode()),
                1, //type
                null,
                this);

    }

    /**
     * Profiles without an afId are not saved. The save runs on a new thread and re-reads the
     * cached profile there, so it stores whatever the cache holds at that moment.
     */
    private void updateProfileToDB() {
        final AfProfileInfo myAfProfileInfo = CacheManager.getInstance().getMyProfile();

        if (CommonUtils.isEmpty(myAfProfileInfo.afId)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int msg_id  = mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, CacheManager.getInstance().getMyProfile());
                PalmchatLogUtils.println("PalmchatApp  msg_id  "+msg_id);
            }
        }).start();
    }

    private TextView accountExplanation;
    private Button btSend;

    private Button bt_change;
    public static final int SET_SUCCESS_PHONE = 8001;

    private byte mEntryType;
    private TextView mContent;

    /**
     * Core engine taken from the application in findViews; every request and the database save go
     * through it.
     */
    private AfPalmchat  mAfCorePalmchat;

    private ImageView vImageViewBack;
    private TextView vTextViewCountryCode;// 国家号码
    private RelativeLayout mSelectCountry;
    private TextView mTextViewCountryText;

    private String mCountryCodePrev;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker reply is handled, and only when both name and code are
        // non-empty; both labels update, while mCountryCodePrev keeps the old code.
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY && data != null) {
            String countryName = data.getStringExtra("country_text");
            String countryCode = data.getStringExtra(JsonConstant.KEY_COUNTRY_CODE);
            if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(countryCode)) {
                return;
            }
            mCountryCode = countryCode;
            mCountyName = countryName;
            if (!TextUtils.isEmpty(countryCode)) {
                vTextViewCountryCode.setText(countryCode);
            }

            mTextViewCountryText.setText(mCountyName);
        }
    }

    @Override
    public void reqCode(int code, int flag) {
        // Code -69 shows the email-bound text for request 24 and the phone-verified text
        // otherwise; every other code gets the generic verify-error toast.
        switch (code) {
            case -69:
                if (flag == 24) {
                    ToastManager.getInstance().show(this, getString(R.string.email_binded));
                } else {
                    ToastManager.getInstance().show(this, getString(R.string.phone_verified));
                }
                break;

            default:
                ToastManager.getInstance().show(this, getString(R.string.verify_error));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, then releases the three receivers registered in findViews.
        super.onDestroy();
        removeCallbacks();
        mAccountInfo = null;
        unregisterReceiver(mBroadcastReceiver);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mSMSBroadcastReceiver != null) {
            unregisterReceiver(mSMSBroadcastReceiver);
        }
    }


    /**
     * SMS send result from SmsSendReceiver: on success, the code verification screen takes over;
     * on failure, the number is reported invalid.
     */
    @Override
    public void isSend(boolean is_send, String content, String action) {
        PalmchatLogUtils.println("Bind  isSend  "+is_send);
        dismissProgressDialog();
        if (is_send) {
            toSMSValificationActivity(content, action);
        } else {
            ToastManager.getInstance().show(context, R.string.invalid_number);
        }
    }

    /**
     * Saves the sent text to preferences, passes the country label, number, text and action, and
     * finishes so that back does not return here.
     */
    private void toSMSValificationActivity(String  sendContent,String action) {
        SharePreferenceUtils.getInstance(context).setSendContent(sendContent);//存到本地
        Intent intent = new Intent(context, SmsVarificationActivity.class);
        intent.putExtra(JsonConstant.KEY_COUNTRY_CODE, getTextViewCode());
        intent.putExtra(JsonConstant.KEY_PHONE, mAccountInfo);
        intent.putExtra("send_content", sendContent);
        intent.putExtra(JsonConstant.KEY_ACTION, action);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLeftButtonClick() {

    }

    /**
     * Closes and clears the dialog held in the field, which is the already-bound dialog that
     * passes this activity as its listener.
     */
    @Override
    public void onRightButtonClick() {
        if (appDialog != null) {
            appDialog.cancel();
            appDialog = null;
        }
    }

    /**
     * Shows the country code and number for confirmation: edit returns to the number field, and OK
     * moves to the code panel and requests a code. The retry link also opens this dialog.
     */
    private void showPhoneDialog() {
        CommonUtils.closeSoftKeyBoard(mEtAccountInfo);
        AppDialog appDialog = new AppDialog(this);
        appDialog.createChangePhoneDialog(context, getString(R.string.sms_code_will_sent),
                mCountryCode, mAccountInfo,
                getString(R.string.edit_phone_num), getString(R.string.ok),
                new AppDialog.OnConfirmButtonDialogListener() {
                    @Override
                    public void onLeftButtonClick() {
                        showInputPhone();
                    }

                    @Override
                    public void onRightButtonClick() {
                        showInputSmsCode();
                    }
                });
        appDialog.show();
    }

    /**
     * Back returns to number entry only while the code panel is showing; wait leaves everything
     * unchanged.
     */
    private void showGoBackDialog() {
        CommonUtils.closeSoftKeyBoard(mEtAccountInfo);
        AppDialog appDialog = new AppDialog(this);
        appDialog.createConfirmDialog(context, "", getString(R.string.sms_code_back_wait),getString(R.string.back),
                getString(R.string.wait),new AppDialog.OnConfirmButtonDialogListener() {
                    @Override
                    public void onLeftButtonClick() {
                        if (mType == TYPE_PHONE_VERIFY && ll_verification.getVisibility() == View.VISIBLE) {
                            showInputPhone();
                        }
                    }

                    @Override
                    public void onRightButtonClick() {

                    }
                });
        appDialog.show();
    }

    private EditText mEtAccountInfo;

    /**
     * Restores number entry with the Continue text and clears the stored SMS code; the button is
     * enabled unless the field is empty, in which case the prompt is shown instead.
     */
    private void showInputPhone() {
        String phone = mEtAccountInfo.getText().toString();
        sms_code = "";
        if (phone != null && TextUtils.isEmpty(phone)) {
            accountExplanation.setText(getString(R.string.prompt_input_phone));
            accountExplanation.setVisibility(View.VISIBLE);
            isClickBtnContinue(false);
        } else {
            isClickBtnContinue(true);
        }
        title_layout.setVisibility(View.VISIBLE);
        ll_verification.setVisibility(View.GONE);
        linearlayout_et_account_info.setVisibility(View.VISIBLE);
        btSend.setText(R.string.str_continue);
    }

    @SuppressLint("ResourceAsColor")
    private void showInputSmsCode() {
        // Without a network connection, only a toast is shown and the layout stays as it is.
        if (CommonUtils.isNetworkAvailable(context)) {
            isClickBtnContinue(false);
            // A number different from the last requested one stops the countdown, so getSmsCode
            // can send again, and clears the old code. With no previous request, the timer is
            // hidden; the same number keeps the running timer visible.
            if (!TextUtils.isEmpty(old_phone) && !old_phone.equals(mAccountInfo)) {
                removeCallbacks();
                txt_time.setVisibility(View.GONE);
                edt_veri_code.setText("");
            } else if (TextUtils.isEmpty(old_phone)) {
                txt_time.setVisibility(View.GONE);
            } else {
                txt_time.setVisibility(View.VISIBLE);
            }
            btSend.setText(R.string.submit);
            // The title bar, explanation and number row hide while the code panel shows the
            // selected code and number.
            title_layout.setVisibility(View.GONE);
            accountExplanation.setVisibility(View.GONE);
            linearlayout_et_account_info.setVisibility(View.GONE);
            ll_verification.setVisibility(View.VISIBLE);
            tv_veri_city_code.setText(mCountryCode);
            tv_veri_phone.setText(mAccountInfo);
            // Re-reads the field and repeats the click checks; only a valid number reaches
            // getSmsCode, which still sends nothing while timing.
            mAccountInfo = mEtAccountInfo.getText().toString().trim();
            if(TextUtils.isEmpty(mAccountInfo)){
                ToastManager.getInstance().show(this, R.string.prompt_input_phone);
            }else if (mAccountInfo.startsWith(mCountryCode.substring(1))){
                ToastManager.getInstance().show(this, R.string.phone_inputcoutrycode_tips1);
            } else if (mCountryCode.equalsIgnoreCase(mCountryCodePrev)  && mAccountInfo != null && mAccountInfo.length() >= 5 && mAccountInfo.length() < 16) {
                getSmsCode();
            } else {
                ToastManager.getInstance().show(this, R.string.invalid_number);
            }
        } else {
            ToastManager.getInstance().show(context, context.getString(R.string.network_unavailable));
        }
    }

    private String sms_code = "";
    /**
     * Each received message text is put into the code field with the cursor at its end and kept in
     * sms_code; onDestroy unregisters the receiver.
     */
    public void registerMsms_broadcast() {
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                edt_veri_code.setText(message);
                sms_code = message;
                edt_veri_code.setSelection(message.length());
            }
        });
    }

    /**
     * Enables or disables btSend by both its look and its clickability; init must have looked up
     * btSend first.
     */
    private void isClickBtnContinue(boolean clickable){
        if (clickable) {
            btSend.setBackgroundResource(R.drawable.login_button_selector);
            btSend.setTextColor(Color.WHITE);
            btSend.setClickable(true);
        } else {
            btSend.setBackgroundResource(R.drawable.ic02_preference_single_pressed);
            btSend.setTextColor(getResources().getColor(R.color.log_gray));
            btSend.setClickable(false);
        }
    }

    private SmsSendReceiver receiver;

    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    private static final String ACTION  = "android.provider.Telephony.SMS_RECEIVED";


    /**
     * Number used for the last code request; it stays empty until getSmsCode runs.
     */
    private String old_phone = "";
    /**
     * True while the countdown is running, which blocks getSmsCode.
     */
    private boolean timing = false;
    private static final int REQUEST_CODE_SELECT_COUNTRY = 0x57;
    private static final int SEND_SMS_TIMEOUT = 2000;
    private static final int SEND_SMS_TIMEOUT_MAX = 30000;

    private Handler mSendSmsHandler;
    private int mCurrentTime;

    private boolean isRetry = false;
    /**
     * Seconds shown by the countdown; reset to 60 whenever it stops.
     */
    int time_left = 60;
    final Handler handler = new Handler();
    // Counts down the SMS resend wait once per second
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // key_back is set when onBack finishes the screen; the tick then cancels itself
            // instead of updating views.
            if(key_back  ){
                handler.removeCallbacks(this);
            }else {
                String str_time = (getString(R.string.register_verifi_notice)).toString()
                        .replace("XXXX", time_left + "");
                txt_time.setVisibility(View.VISIBLE);
                txt_time.setText(str_time);
                txt_get_sms_code.setText(time_left + "s");
                // Each tick shows time_left, then decrements it. Starting from 60, the ticks show
                // 60 down to 0, and the tick showing 0 drops it to -1 and resets, so the button
                // returns about 61 seconds after the first post.
                time_left--;
                if(time_left >= 0){
                    timing = true;
                    txt_time.setTextColor(getResources().getColor(R.color.text_level_1));
                    txt_get_sms_code.setBackgroundResource(R.drawable.sms_code_wait);
                    txt_get_sms_code.setClickable(false);
                    txt_get_sms_code.setTextColor(Color.rgb(134,136,146));
                    handler.postDelayed(this, 1000);
                    txt_time.setClickable(false);
                }else {
                    timing=false;
                    txt_get_sms_code.setBackgroundResource(R.drawable.login_button_selector);
                    txt_get_sms_code.setText(R.string.get_sms_code);
                    txt_get_sms_code.setTextColor(Color.WHITE);
                    txt_get_sms_code.setClickable(true);
                    time_left = 60;
                    txt_time.setText(getString(R.string.no_verification_received));
                    txt_time.setClickable(true);
                    txt_time.setTextColor(getResources().getColor(R.color.invite_friend_phonenum));
                    // After the wait, the timer text becomes a link that marks a retry and reopens
                    // the number confirmation dialog.
                    txt_time.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            isRetry=true;
                            showPhoneDialog();
                        }
                    });
                    // Resets time_left and timing again and cancels any pending tick.
                    removeCallbacks();
                }
            }
        }
    };

   /**
    * Stops the countdown and resets its state; called when the number changes, at the end of a
    * countdown, and in onDestroy.
    */
   private void removeCallbacks() {
       timing = false;
       time_left = 60;
       handler.removeCallbacks(runnable);
   }
	private void toInviteFriend() {
		if (CacheManager.getInstance().getMyProfile().is_bind_phone) {
			ToastManager.getInstance().show(context, "to InviteListActivity");
		} else {
			// show dialog
			AlertDialog.Builder exitAdb = new AlertDialog.Builder(context);
			exitAdb.setTitle(context.getString(R.string.login_phone_tips1))
					.setMessage(context.getString(R.string.bind_phone_messages))
					.setPositiveButton(context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent it = new Intent();
									it.setClass(context, MyAccountInfoActivity.class);
									it.putExtra(PARAM_TYPE, TYPE_PHONE_VERIFY);
									it.putExtra(PARAM_ENTRY, ENTRY_UNLINKED);

									String countryCode = PalmchatApp.getOsInfo().getCountryCode();
									countryCode = "+"+countryCode;
									String country = PalmchatApp.getOsInfo().getCountry(context);
									it.putExtra(PARAM_COUNTRY_CODE, countryCode);
									it.putExtra(PARAM_COUNTRY_NAME, country);
									context.startActivity(it);
								}
							})
					.setNegativeButton(context.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}
    
    @Override
    public void run() {
        if (mCurrentTime < SEND_SMS_TIMEOUT_MAX) {
            String smsMsg = app.getRecoveryVerify();
            String str = mAccountInfo + getString(R.string.recovery_verify);

            if (!TextUtils.isEmpty(smsMsg) && str.equals(smsMsg)) {
                app.setRecoveryVerify(null);
            } else {
                smsMsg = CommonUtils.getLastSmsInfo(this);
            }

            if (smsMsg != null && smsMsg.equalsIgnoreCase(str)) {
                toBindPhone();
            } else {
                mCurrentTime += SEND_SMS_TIMEOUT;
                mSendSmsHandler.postDelayed(this, SEND_SMS_TIMEOUT);
            }
        } else {
            dismissProgressDialog();
            ToastManager.getInstance().show(this,getString(R.string.invalid_number));
        }
    }

    /**
     * Request 25 binds the number using the typed code, the afId and the selected country code; it
     * reads the field, not sms_code. An empty code shows a toast and returns 0 without a request.
     * Success is handled under 25 in AfOnResult.
     */
    private int toBindPhone() {
        String sms_code = edt_veri_code.getText().toString().trim();
        if (!TextUtils.isEmpty(sms_code)) {
            mHandler = mAfCorePalmchat.AfHttpAccountOpr(
                25, // flag
                mAccountInfo,
                CommonUtils.getRealCountryCode(mCountryCode),
                CacheManager.getInstance().getMyProfile().afId,
                null,
                sms_code,
                0,
                this);
        } else {
            ToastManager.getInstance().show(this, R.string.verification_code_not_empty);
            mHandler = 0;
        }
        return mHandler;
    }
}
