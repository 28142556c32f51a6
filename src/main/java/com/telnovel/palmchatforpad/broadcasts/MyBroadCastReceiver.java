/*
 * Reads incoming SMS broadcasts. Each PDU in the "pdus" extra becomes an SmsMessage, and every
 * body is appended to the shared PalmchatApp.recoveryVerify string. A body equal to the sent
 * content stored by SharePreferenceUtils is kept in this instance's recoveryVerify, and the
 * ordered broadcast is stopped.
 */
package com.telnovel.palmchatforpad.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;

/**
 * 监听短信广播
 */
public class MyBroadCastReceiver extends BroadcastReceiver {
    private String recoveryVerify;

    public String getRecoveryVerify() {
        return recoveryVerify;
    }

    public void setRecoveryVerify(String recoveryVerify) {
        this.recoveryVerify = recoveryVerify;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PalmchatLogUtils.println("MyBroadcaseReceive...............");
        Bundle bundle = intent.getExtras();

        if (null != bundle) {
            Object[] pdus = (Object[])bundle.get( "pdus" );
            SmsMessage[] messages = new SmsMessage[pdus.length];

            for(int i = 0; i < pdus.length; i++) {
                // All PDUs are converted before any body is read, so the array holds one message
                // per PDU in broadcast order.
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            if (messages != null) {
                for (SmsMessage message : messages) {
                    if (message != null) {
                        String content = message.getMessageBody();
                        PalmchatLogUtils.e("MyBroadCastReceiver","Message Content received");
                        // Bodies build up across messages and broadcasts with no separator, so
                        // messages "12" and then "34" add "1234".
                        PalmchatApp.recoveryVerify += content;
                        PalmchatLogUtils.e("MyBroadCastReceiver","PalmchatApp.recoveryVerify updated");
                        if (content.equals(SharePreferenceUtils.getInstance(context).getSendContent())) {
                            PalmchatLogUtils.e("MyBroadCastReceiver","Message Content->equal");
                            recoveryVerify= content;
                            // Stops the ordered broadcast, so lower-priority receivers do not get
                            // the message that matched the sent content.
                            abortBroadcast();
                        }
                    }
                }
            }
        }
    }
}
