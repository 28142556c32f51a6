package com.telnovel.palmchatforpad.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.ui.activity.social.ActivityBroadcastNotification;
import com.core.cache.CacheManager;

/**
 * This class is used to receiver broadcast notification, when user click the
 * ActiveNotification, then i should start ActivityBroadcastNotification to
 * show the content user want.
 */
public class BroadcastNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        /**
         * when user click this notification, then we should clean the records
         * in database for "New broadcast notifications!"
         */
        PalmchatApp.getApplication().mAfCorePalmchat.AfDBBCNotifyDeleteByStatus(
                CacheManager.getInstance().getMyProfile().afId,
                1);
        PalmchatApp.getApplication().mAfCorePalmchat.AfDBBCNotifyUpdataAllStatus(
                CacheManager.getInstance().getMyProfile().afId,
                0, 1);

        // start the ActivityBroadcastNotification intent
        Intent activityBroadcastNotification = new Intent(context, ActivityBroadcastNotification.class);
        activityBroadcastNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityBroadcastNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(activityBroadcastNotification);

    }

}
