/*
 * Turns the result broadcasts of outgoing SMS into calls on the listener returned by
 * PalmchatApp.getSmsSendReceiver. The "result" extra picks the case: "send" reports success only
 * when the result code is Activity.RESULT_OK, "deliver" always reports success, and any other
 * non-null value reports failure. Intents without "result" are ignored, and an exception reports
 * failure. Each call passes back the "send_content" and "c_action" extras so the listener can
 * match the report to its request.
 */
package com.telnovel.palmchatforpad.broadcasts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

/**
 * Receives the send and delivery results of outgoing SMS messages and reports
 * them to the application's SMSRandomCodeListener.
 */
public class SmsSendReceiver extends BroadcastReceiver {
    private String recoveryVerify;

    public String getRecoveryVerify() {
        return recoveryVerify;
    }

    public void setRecoveryVerify(String recoveryVerify) {
        this.recoveryVerify = recoveryVerify;
    }
    /**
     * Kept between broadcasts, so the catch block logs and reports whatever values were read last,
     * which may come from an earlier intent.
     */
    String address = null;
    String send_content = null;
    String action = null;
    private SMSRandomCodeListener randomCodeListener;

    public interface SMSRandomCodeListener{
        public void isSend(boolean isSend, String send_content, String c_action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Looked up again on every broadcast, so a listener set or cleared in PalmchatApp
            // applies to the next result; with none set, results are only logged.
            randomCodeListener = ((PalmchatApp)context.getApplicationContext()).getSmsSendReceiver();
            if(intent.getStringExtra("result") != null){
                address = intent.getStringExtra("address");
                send_content = intent.getStringExtra("send_content");
                action = intent.getStringExtra("c_action");
                if("send".equals(intent.getStringExtra("result"))) {
                    // Holds the code the platform set on the sent PendingIntent; any code other
                    // than RESULT_OK counts as a failed send.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            PalmchatLogUtils.println("address: " + address + "  send success. ");
                            if(randomCodeListener !=null){
                                randomCodeListener.isSend(true, send_content, action);
                            }
                            break;
                        default:
                            PalmchatLogUtils.println("address: " + address + "  send failure. ");
                            if(randomCodeListener !=null){
                                randomCodeListener.isSend(false, send_content, action);
                            }
                            break;
                    }
                } else if("deliver".equals(intent.getStringExtra("result"))){
                    PalmchatLogUtils.println("deliver  address: " + address + "  send success. ");
                    if(randomCodeListener !=null){
                        randomCodeListener.isSend(true, send_content, action);
                    }
                } else {
                    PalmchatLogUtils.println("else address: " + address + "  send failure. ");
                    if(randomCodeListener !=null){
                        randomCodeListener.isSend(false, send_content, action);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PalmchatLogUtils.println("SmsSendReceiver onReceive: address " + address + "  Exception: " + e.getMessage());
            if(randomCodeListener != null){
                randomCodeListener.isSend(false, send_content, action);
            }

        }
    }
}
