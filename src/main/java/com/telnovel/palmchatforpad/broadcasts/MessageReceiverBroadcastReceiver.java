/*
 * Unpacks an AfMessageInfo serialized under the "af_message" extra and hands it to the
 * PalmchatApp.MessageReceiver given at construction; an instance made with the no-argument
 * constructor only logs each message.
 */
package com.telnovel.palmchatforpad.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.core.AfMessageInfo;

/**
 * Passes the message carried by the broadcast on to the registered message handler.
 *
 */
public class MessageReceiverBroadcastReceiver extends BroadcastReceiver {

    public MessageReceiverBroadcastReceiver(
            PalmchatApp.MessageReceiver messageReceiver) {
        this.messageHandle = messageReceiver;
    }
    private PalmchatApp.MessageReceiver messageHandle;

    public MessageReceiverBroadcastReceiver() {
    }

    public void onReceive(Context context, Intent intent) {

        AfMessageInfo afMessageInfo =
                (AfMessageInfo) intent.getSerializableExtra("af_message");
        PalmchatLogUtils.println("MessageReceiverBroadcastReceiver  onReceive  afMessageInfo  "+afMessageInfo);
        // Needed for instances built by the no-argument constructor, which leave the handler
        // unset.
        if (null != messageHandle ) {
            messageHandle.handleMessageFromServer(afMessageInfo);
        }
    }

}
