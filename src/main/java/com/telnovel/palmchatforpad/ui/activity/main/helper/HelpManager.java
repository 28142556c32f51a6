package com.telnovel.palmchatforpad.ui.activity.main.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnovel.palmchatforpad.ui.activity.groupchat.EditGroupActivity;

/**
 * Opens screens for the home screen and its adapters.
 */
public class HelpManager {

	private final Context context;

	public HelpManager(Context context) {
		this.context = context;
	}

	public static HelpManager getInstance(Context context) {
		return new HelpManager(context);
	}

	/**
	 * Opens the group screen with no room, that is, for a new group.
	 */
	public void createGroup() {
		Bundle bundle = new Bundle();
		bundle.putString("come_page", "create_group");
		jumpToPage(EditGroupActivity.class, bundle, false, 0, false);
	}

	/**
	 * @param target      the activity to open
	 * @param extras      its extras, or null
	 * @param finishSelf  finish the calling activity afterwards
	 * @param requestCode the request code when forResult is set
	 * @param forResult   start it for a result
	 */
	public void jumpToPage(Class<?> target, Bundle extras, boolean finishSelf, int requestCode, boolean forResult) {
		Intent intent = new Intent(context, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (forResult) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
			if (finishSelf) {
				activity.finish();
			}
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
