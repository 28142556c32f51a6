/*
 * Shows one public account passed as a serialized AfFriendInfo under "Info". findViews sets the
 * layout, the title and the back button. init then fills the name, afid and signature views. When
 * the extra is missing, init returns early and those views keep their layout text.
 */
package com.telnovel.palmchatforpad.ui.activity.invitefriends;

import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.core.AfFriendInfo;

/**
 * A public account, as carried by the "Info" extra.
 */
public class ActivityPublicAccountDetails extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.activity_public_account_details);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_public_account);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	@Override
	public void init() {
		AfFriendInfo info = (AfFriendInfo) getIntent().getSerializableExtra("Info");
		if (info == null) {
			return;
		}
		((TextView) findViewById(R.id.public_account_name)).setText(CommonUtils.getRealDisplayName(info));
		((TextView) findViewById(R.id.public_account_afid)).setText(info.afId);
		((TextView) findViewById(R.id.public_account_signature)).setText(info.signature);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			// Back only closes this screen; nothing is returned to the caller.
			finish();
		}
	}
}
