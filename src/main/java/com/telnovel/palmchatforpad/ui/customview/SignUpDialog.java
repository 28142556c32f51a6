/*
 * Shows a sign-up choice dialog anchored to the bottom of the screen, with one choice button and a
 * cancel button. The constructor inflates the layout, wires both buttons, sets the choice label
 * from the mode and sets the window position. The view is attached only in onCreate. Each click
 * sends an int code to the optional OnItemClick listener and then cancels the dialog.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.listener.OnItemClick;

public class SignUpDialog extends Dialog {

    public static final int BTN_CANCEL = 3;
    public static final int BTN_PHONE_NUMBER = 1;
    public static final int BTN_EMAIL = 2;

    private LinearLayout dialogView;
    private Context mContext;

    private Button btn_phoneNumber;
    private Button btn_cancel;

    private OnItemClick itemClick;

    public OnItemClick getItemClick() {
        return itemClick;
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * loginMode 0 labels the choice button with the email string and 1 with the phone number
     * string; any other value leaves the label from the layout.
     */
    public SignUpDialog(Context context, int loginMode) {
        super(context, R.style.LoginDialogTheme);
        this.mContext = context;
        init(loginMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void init(int signUpMode) {

        dialogView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.dialog_sign_up, null);

        btn_phoneNumber = (Button) dialogView.findViewById(R.id.btn_phoneNumber);
        btn_phoneNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code sent depends on the button's current label, not on the constructor's
                // mode. If the label matches neither string, nothing is sent and the dialog stays
                // open.
                if (mContext.getString(R.string.email).equals(btn_phoneNumber.getText().toString())) {
                    btnOnClick(BTN_EMAIL);
                } else if (mContext.getString(R.string.phone_number).equals(btn_phoneNumber.getText().toString())) {
                    btnOnClick(BTN_PHONE_NUMBER);
                }
            }
        });
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnClick(BTN_CANCEL);
            }
        });

        resetText(signUpMode);

        // Bottom gravity with this y offset sets where the window sits; the large minimum width
        // makes the content try to fill the window's width.
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;

        dialogView.setMinimumWidth(10000);
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

    }

    private void resetText(int loginMode) {
        switch (loginMode) {
            case 0:
                btn_phoneNumber.setText(mContext
                        .getString(R.string.email));
                break;
            case 1:
                btn_phoneNumber.setText(mContext
                        .getString(R.string.phone_number));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attaches the view built in init, which the constructor has already run.
        setContentView(dialogView);
    }

    /**
     * The listener is called before cancel, so it runs while the dialog is still showing. With no
     * listener set, the dialog still closes.
     */
    private void btnOnClick(int item) {
        if (itemClick != null) {
            itemClick.onItemClick(item);
        }
        this.cancel();
    }

}
