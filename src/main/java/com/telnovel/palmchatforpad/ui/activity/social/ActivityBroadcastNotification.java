package com.telnovel.palmchatforpad.ui.activity.social;

import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

/**
 * Broadcast notifications (likes and comments), opened from the notification. The core keeps
 * none to read back, so the screen shows that there are none.
 */
public class ActivityBroadcastNotification extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.activity_broadcast_notification);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_broadcast_notifications);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
