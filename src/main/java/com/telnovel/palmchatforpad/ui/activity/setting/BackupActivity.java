package com.telnovel.palmchatforpad.ui.activity.setting;

import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

/**
 * Backup: friends and groups are kept with the account by the core, so there is nothing to do on
 * the device; the screen says so.
 */
public class BackupActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.backup_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_backup);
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
