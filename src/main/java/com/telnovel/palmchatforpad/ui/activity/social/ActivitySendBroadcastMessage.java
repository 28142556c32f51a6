package com.telnovel.palmchatforpad.ui.activity.social;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.core.AfResponseComm.AfMFileInfo;

import java.util.ArrayList;

/**
 * Compose screen of a broadcast message: the text and the grid of attached media (starting with
 * the "add" cell).
 */
public class ActivitySendBroadcastMessage extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.activity_send_broadcast_message);
		((TextView) findViewById(R.id.title_text)).setText(R.string.broadcast_messages);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	@Override
	public void init() {
		ArrayList<AfMFileInfo> files = new ArrayList<AfMFileInfo>();
		AfMFileInfo add = new AfMFileInfo();
		add.is_add = true;
		files.add(add);
		GridView grid = (GridView) findViewById(R.id.gridview_images);
		grid.setAdapter(new AdapterSendBroadcastMessages(this, files));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
