package com.telnovel.palmchatforpad.ui.activity.store;

import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

/**
 * Detail of a store emoticon: the one whose id comes in the extra "item_id".
 */
public class ActivityStoreFaceDetail extends BaseActivity {

	@Override
	public void findViews() {
		setContentView(R.layout.activity_store_face_detail);
		((TextView) findViewById(R.id.title_text)).setText(R.string.store_face_detail);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void init() {
		String itemId = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("item_id");
		((TextView) findViewById(R.id.face_item_id)).setText(itemId);
	}
}
