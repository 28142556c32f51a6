/*
 * Collects a prepaid card number and password and submits them through AfHttpPaymentGTRecharge,
 * with this activity as the result listener, while a progress dialog is shown. When AfOnResult
 * reports success for flag 160, it records an analytics event chosen by the from_tag extra. It
 * then reads the new balance and the recharged coin count from the result and shows a confirmation
 * dialog. The dialog's right button, cancel and back key each broadcast the balance and finish the
 * activity. Failures show a toast, and the back button or back key records a cancel event before
 * finishing.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfPalmchat;
import com.core.AfPaystoreCommon;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

public class PaymentGtRechargingActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {
    private static final String TAG = "PaymentGtRechargingActivity";
    private AfPalmchat mAfCorePalmchat;
    private EditText mEditNum;
    private EditText mEditPwd;

    /**
     * This default holds when no from_tag extra is present; findViews overwrites it on creation.
     */
    int mFromTag = RechargingActivity.TAG_FROM_ACCOUNT_CENTER;

    @Override
    public void findViews() {
        mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;

        setContentView(R.layout.payment_gt_recharging);
        TextView txv = (TextView) findViewById(R.id.title_text);
        txv.setText(R.string.recharging_prepaid_card);
        findViewById(R.id.back_button).setOnClickListener(this);

        mEditNum = (EditText) findViewById(R.id.enter_card_num);
        mEditPwd = (EditText) findViewById(R.id.enter_card_pwd);

        findViewById(R.id.payment_gt_recharging_btn_ok).setOnClickListener(this);

        // from_tag decides which success event AfOnResult records; the account-center tag is the
        // fallback.
        mFromTag = getIntent().getIntExtra("from_tag", RechargingActivity.TAG_FROM_ACCOUNT_CENTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void init() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            // Back is consumed, so it always goes through onBack and its cancel event.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        // The same key is stored locally through ReadyConfigXML and also sent to MobclickAgent.
        new ReadyConfigXML().saveReadyInt("rcg_card_cancel");
        MobclickAgent.onEvent(this, "rcg_card_cancel");


        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBack();
                break;

            case R.id.payment_gt_recharging_btn_ok:
                String cardNum = mEditNum.getText().toString();
                String pwd = mEditPwd.getText().toString();

                // Both fields must be non-empty; otherwise no request is sent and only a hint
                // toast appears.
                if (!TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(pwd)) {
                    // The reply arrives later in AfOnResult, which dismisses the progress dialog
                    // shown on the next line.
                    mAfCorePalmchat.AfHttpPaymentGTRecharge(cardNum, pwd, 7, null, this);
                    showProgressDialog(R.string.please_wait);
                } else {
                    ToastManager.getInstance().show(context, R.string.enter_card_pwd_note);
                }
                break;

        }
    }

    private void createSuccessDialog(final int balance, int pcoin) {
        // Guards against building a dialog on an activity that is already closing.
        if (!isFinishing()) {
            String str = getResources().getString(R.string.recharge_success);
            // The {$xxx} placeholder is replaced by the recharged coin count, so pcoin 50 puts 50
            // in the message; balance is carried only to the broadcast.
            str = str.replace("{$xxx}", String.valueOf(pcoin));
            AppDialog dialog = new AppDialog(context);
            dialog.createOKDialog(context, str, new AppDialog.OnConfirmButtonDialogListener() {

                @Override
                public void onRightButtonClick() {
                    sendSuccessBroadcast(balance);
                }

                @Override
                public void onLeftButtonClick() {

                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    sendSuccessBroadcast(balance);
                }
            });
            // Back with repeat count 0 is consumed here and triggers the broadcast; any other key
            // returns false and is left to the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    boolean bl = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        sendSuccessBroadcast(balance);
                        bl = true;
                    }
                    return bl;
                }
            });
            dialog.show();

        }
    }

    /**
     * Puts the new balance in the refresh_pcoin_balance broadcast, then finishes, so every dialog
     * exit that reaches here also ends this screen.
     */
    private void sendSuccessBroadcast(int balance) {
        Intent intent = new Intent("com.telnovel.palmchat.refresh_pcoin_balance");
        intent.putExtra("balance", balance);
        sendBroadcast(intent);

        finish();
    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
        PalmchatLogUtils.println("PaymentGtRechargingActivity: flag = " + flag + " code=" + code + " result= " + result);

        // The progress dialog is dismissed before any branch, so it closes on success, on failure
        // and for unhandled flags alike.
        dismissProgressDialog();

        // A code of 0 is success, and only flag 160 is handled; success with any other flag does
        // nothing further.
        if (code == 0) {
            switch (flag) {
                case 160:
                    if (mFromTag == RechargingActivity.TAG_FROM_ACCOUNT_CENTER) {
                        new ReadyConfigXML().saveReadyInt("rcg_card_succ");
                        MobclickAgent.onEvent(this, "rcg_card_succ");

                    } else {
                        new ReadyConfigXML().saveReadyInt("buy_em_card");
                        MobclickAgent.onEvent(this, "buy_em_card");
                    }

                    PalmchatLogUtils.println("gt card recharging success");
                    // The result is cast to AfPaystoreCommon, and its obj field to
                    // AfPaymentGTRecharge, which supplies balance and recharge_coin.
                    AfPaystoreCommon comm = (AfPaystoreCommon) result;
                    AfPaystoreCommon.AfPaymentGTRecharge gt = (AfPaystoreCommon.AfPaymentGTRecharge) comm.obj;

                    if (!isFinishing()) {
                        createSuccessDialog(gt.balance, gt.recharge_coin);
                    }
                    break;
            }
        } else {
            // The failure event is recorded only for flag 160, but the failure toast appears for
            // any nonzero code while the activity is not finishing.
            if (flag == 160) {

                new ReadyConfigXML().saveReadyInt("rcg_card_fail");
                MobclickAgent.onEvent(this, "rcg_card_fail");

            }

            if(!isFinishing()) {
				showToast(R.string.recharging_failed);
			}

        }
    }

}
