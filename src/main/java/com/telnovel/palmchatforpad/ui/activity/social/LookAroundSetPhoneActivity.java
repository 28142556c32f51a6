/*
 * Lets the user edit the phone number shown to nearby people, whether it is shown, and its flower
 * amount. findViews reads these three values from the cached profile into fields. The dialogs and
 * the checkbox change the fields and set isChange when a value differs. onBack either finishes at
 * once or uploads them with flag 93. AfOnResult then writes them into the cached profile and the
 * database, but only on success, and closes the screen whether the upload succeeded or failed.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfDatingInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

public class LookAroundSetPhoneActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AfHttpResultListener {
    private static final String TAG = LookAroundSetPhoneActivity.class.getCanonicalName();
    private TextView mTitleText;
    private ImageView mBackBtn;
    private Button mSaveBtn;
    private View mSetPhone1, mSetPhone2, mSetPhone3;
    private TextView mSetPhone1Value, mSetPhone3Value;
    private CheckBox mSetPhone2Value;
    private AfPalmchat mAfCorePalmchat;
    private AfProfileInfo afProfileInfo;

    private boolean isChange; // 是否修改了资料
    /**
     * Edited phone number: it is uploaded by getUploadDatingInfo and copied into the cached
     * profile only after the server accepts it.
     */
    private String mDatingPhoneNum;
    /**
     * Mirrors the checkbox; onCheckedChanged keeps it and the p3 row's clickability in step.
     */
    private boolean isShowMyPhone;
    private int mAmount; // 鲜花数

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LookAroundSetPhoneActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LookAroundSetPhoneActivity"); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        setContentView(R.layout.lookaround_set_phone);
        TextView topBarTitle = (TextView) findViewById(R.id.title_text);
        topBarTitle.setText(R.string.phone);

        mBackBtn = (ImageView) findViewById(R.id.back_button);
        mSaveBtn = (Button) findViewById(R.id.save_btn);

        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

        mSetPhone1 = findViewById(R.id.p1);
        mSetPhone2 = findViewById(R.id.p2);
        mSetPhone3 = findViewById(R.id.p3);

        mSetPhone1.setOnClickListener(this);
        mSetPhone2.setOnClickListener(this);
        mSetPhone3.setOnClickListener(this);

        mSetPhone1Value = (TextView) findViewById(R.id.p1_value);
        mSetPhone3Value = (TextView) findViewById(R.id.p3_value);
        mSetPhone2Value = (CheckBox) findViewById(R.id.p2_value);
        mSetPhone2Value.setOnCheckedChangeListener(this);
        mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
        afProfileInfo = CacheManager.getInstance().getMyProfile();

        mDatingPhoneNum = afProfileInfo.dating.dating_phone;
        isShowMyPhone = afProfileInfo.dating.is_show_dating_phone;
        mAmount = afProfileInfo.dating.dating_phone_flower;
        // A stored amount of 0 is shown and uploaded as 5, the same value that index 0 of the
        // amount dialog maps to.
        if (mAmount == 0) {
            mAmount = 5;
        }

        mSetPhone1Value.setText(mDatingPhoneNum);
        // The listener is already attached, so this call can fire onCheckedChanged; because
        // isShowMyPhone already holds the same value, isChange stays false.
        mSetPhone2Value.setChecked(isShowMyPhone);
        mSetPhone3Value.setText(String.valueOf(mAmount));

        // The amount row only opens its dialog when the phone is shown.
        if (isShowMyPhone) {
            mSetPhone3.setClickable(true);
        } else {
            mSetPhone3.setClickable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBack so changed data is uploaded first, and is consumed. Other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void init() {
    }

    /**
     * Only flag 93, the one uploadProfile sends, is handled; results for any other flag are
     * ignored.
     */
    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
        PalmchatLogUtils.println("LookAroundSetPhone AfOnResult code= " + code + "  flag = " + flag);
        if (code == 0) {

            switch (flag) {
                case 93:

                    // The cache is changed only here, after a successful upload, so a failed
                    // upload leaves the cached dating info untouched.
                    AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
                    AfDatingInfo datingInfo = profile.dating;

                    datingInfo.dating_phone = mDatingPhoneNum;
                    datingInfo.is_show_dating_phone = isShowMyPhone;
                    datingInfo.dating_phone_flower = mAmount;

                    mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, profile);

                    // Success is counted both in the local ready-config store and as analytics
                    // events, under a "lset" and a "set" key each.
                    new ReadyConfigXML().saveReadyInt("lset_lp_succ");
                    // 统计： 完善附近的人属性，电话号码
                    new ReadyConfigXML().saveReadyInt("set_lp_succ");
                    MobclickAgent.onEvent(context, "lset_lp_succ");
                    MobclickAgent.onEvent(context, "set_lp_succ");

                    // The guard skips dismissing the dialog and calling finish when the activity
                    // is already closing before the reply arrives.
                    if (!isFinishing()) {
                        this.dismissProgressDialog();

                        finish();
                    }
                    break;

                default:
                    break;
            }
        } else {
            switch (flag) {
                case 93:
                    if (!isFinishing()) {
                        this.dismissProgressDialog();
                        // On failure the edits are dropped: the error toast is shown and the
                        // screen closes without writing the cache.
                        Consts.getInstance().showToast(context, code, flag, http_code);
                        finish();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChange is never reset, so switching the checkbox off and back on still counts as a
        // change and triggers an upload.
        if (isChecked != isShowMyPhone) {
            isChange = true;
        }
        isShowMyPhone = isChecked;
        if (isShowMyPhone) {
            mSetPhone3.setClickable(true);
        } else {
            mSetPhone3.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_button:
                this.onBack();
                break;

            // Save and back share one path, so leaving the screen by either way uploads pending
            // edits.
            case R.id.save_btn:
                this.onBack();
                break;

            case R.id.p1: // p1对应电话号码输入框
                final AppDialog appDialog = new AppDialog(LookAroundSetPhoneActivity.this);
                String title = getString(R.string.set_phone);
                String inputMsg = mDatingPhoneNum;

                appDialog.createEditNumberDialog(LookAroundSetPhoneActivity.this, title, inputMsg,
                        new AppDialog.OnInputDialogListener() {
                            @Override
                            public void onRightButtonClick(String inputStr) {
                                // notSame treats a null old number as changed, so the first entry
                                // over an unset number always marks the data as changed.
                                if (notSame(mDatingPhoneNum, inputStr)) {
                                    isChange = true;
                                }
                                mDatingPhoneNum = inputStr;
                                mSetPhone1Value.setText(inputStr);
                            }

                            @Override
                            public void onLeftButtonClick() {

                            }
                        });

                appDialog.show();

                break;

            case R.id.p2:
                // Toggling the checkbox here also runs onCheckedChanged, which records the change
                // and updates the p3 row.
                if (mSetPhone2Value.isChecked()) {
                    mSetPhone2Value.setChecked(false);
                } else {
                    mSetPhone2Value.setChecked(true);
                }

                break;

            case R.id.p3: // p3仅当p2打开时是开启
                // The current amount is passed as text so the dialog can preselect the matching
                // array entry.
                createSetAmountDialog(mSetPhone3Value, R.array.amount, R.string.set_amount, String.valueOf(mAmount));

                break;

            default:
                break;
        }
    }

    private void createSetAmountDialog(final TextView view, final int arrayId, int titleId, String defaultText) {

        // The entry matching defaultText is preselected; if no entry matches, index 0 is used.
        String[] ch = getResources().getStringArray(arrayId);

        int index = indexOf(ch, defaultText);
        if (index == -1) {
            index = 0;
        }

        final AppDialog appDialog = new AppDialog(LookAroundSetPhoneActivity.this);

        appDialog.createRadioButtonDialog(LookAroundSetPhoneActivity.this, getString(titleId), index, ch,
                new AppDialog.OnRadioButtonDialogListener() {

                    @Override
                    public void onRightButtonClick(int selectIndex) {
                        // The label comes from the string array, but mAmount comes from the fixed
                        // switch below, e.g. index 2 gives 15; an index above 4 leaves 5.
                        String text = getResources().getStringArray(arrayId)[selectIndex];
                        view.setText(text);
                        if (arrayId == R.array.amount) {
                            int tmpAmount = 5;
                            switch (selectIndex) {

                                case 0:
                                    tmpAmount = 5;
                                    break;
                                case 1:
                                    tmpAmount = 10;
                                    break;
                                case 2:
                                    tmpAmount = 15;
                                    break;
                                case 3:
                                    tmpAmount = 20;
                                    break;
                                case 4:
                                    tmpAmount = 30;
                                    break;
                                default:
                                    break;
                            }
                            String oldValue = String.valueOf(mAmount);
                            // E.g. if mAmount was 5 and index 3 is picked, "5" differs from "20",
                            // so isChange becomes true.
                            if (notSame(oldValue, String.valueOf(tmpAmount))) {
                                isChange = true;
                            }

                            mAmount = tmpAmount;
                        }
                    }

                    @Override
                    public void onLeftButtonClick() {
                    }
                });
        appDialog.show();

    }

    /**
     * Linear search that returns the first exact match; a null target or no match gives -1.
     */
    static int indexOf(String[] ch, String target) {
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
     * With unsaved changes and an empty phone number, only a toast appears and the activity stays
     * open until a number is entered.
     */
    private void onBack() {
        if (isChange) {
            if (CommonUtils.isEmpty(mDatingPhoneNum)) {
                ToastManager.getInstance().show(context, context.getString(R.string.please_enter_phone));
            } else {
                showProgressDialog(R.string.please_wait);
                // The progress dialog shown above is dismissed in AfOnResult, which receives the
                // reply because this activity is passed as the listener.
                uploadProfile();
            }
        } else {
            finish();
        }
    }

    private void uploadProfile() {
        AfDatingInfo uploadDatingInfo = getUploadDatingInfo();
        mAfCorePalmchat.AfHttpUpdateDatingInfo(93, uploadDatingInfo,
                null, this);
    }

    /**
     * Builds a new AfDatingInfo holding only the three edited fields; all its other fields keep
     * their defaults.
     */
    private AfDatingInfo getUploadDatingInfo() {
        AfDatingInfo datingInfo = new AfDatingInfo();
        datingInfo.dating_phone = mDatingPhoneNum;
        datingInfo.is_show_dating_phone = isShowMyPhone;
        datingInfo.dating_phone_flower = mAmount;
        return datingInfo;

    }

    /**
     * True when t is null, even if s is null too, or when the two strings differ.
     */
    private boolean notSame(String t, String s) {
        return t == null || !t.equals(s);
    }

}
