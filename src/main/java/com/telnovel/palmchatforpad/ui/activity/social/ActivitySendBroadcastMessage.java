/*
 * Composes and sends a broadcast made of text, local pictures and a chosen tag. files backs the
 * picture grid and always ends with one "add" cell. A tap on that cell opens the gallery, and each
 * picked image is inserted just before it. Send collects the text and the picture paths, refuses
 * when both are empty, reads the saved position and starts the core's send call with a progress
 * dialog. AfOnResult closes the dialog and either finishes or shows the error.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.UploadPictureUtils;
import com.core.AfResponseComm.AfMFileInfo;
import com.core.Consts;
import com.core.listener.AfHttpResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Compose screen of a broadcast message: the text, the grid of attached pictures (ending with the
 * "add" cell, which picks one from the gallery) and the tags. Send posts them with the position
 * saved by Look Around; an empty broadcast is not sent.
 */
public class ActivitySendBroadcastMessage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AfHttpResultListener {

	/**
	 * Request code for the gallery pick, checked in onActivityResult.
	 */
	private static final int PICK_PICTURE = 1;
	/**
	 * Shared with the grid adapter. The entry with is_add set stays last, and real pictures sit
	 * before it.
	 */
	private final ArrayList<AfMFileInfo> files = new ArrayList<AfMFileInfo>();
	private AdapterSendBroadcastMessages adapter;
	private AdapterTags tagsAdapter;
	private EditText edit;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_send_broadcast_message);
		((TextView) findViewById(R.id.title_text)).setText(R.string.broadcast_messages);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.send_button).setOnClickListener(this);
		edit = (EditText) findViewById(R.id.edit_message);
	}

	@Override
	public void init() {
		// The "add" placeholder is put in first, so the grid starts with one cell and new pictures
		// are inserted ahead of it.
		AfMFileInfo add = new AfMFileInfo();
		add.is_add = true;
		files.add(add);
		GridView grid = (GridView) findViewById(R.id.gridview_images);
		adapter = new AdapterSendBroadcastMessages(this, files);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		tagsAdapter = new AdapterTags(this, Arrays.asList(getResources().getStringArray(R.array.broadcast_tags)));
		((GridView) findViewById(R.id.gridview_tags)).setAdapter(tagsAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the "add" cell reacts. Taps on pictures already attached do nothing.
		if (files.get(position).is_add) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
			// A URI that gives no file is ignored, and the grid is left as it was.
			File file = UploadPictureUtils.getInit().getFileFromUri(data.getData(), this);
			if (file != null) {
				AfMFileInfo picture = new AfMFileInfo();
				picture.type = 1;
				picture.local_img_path = file.getAbsolutePath();
				picture.local_thumb_path = picture.local_img_path;
				// Inserting at size - 1 keeps the add cell last: [add] becomes [pic, add], then
				// [pic, pic2, add].
				files.add(files.size() - 1, picture);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		} else if (v.getId() == R.id.send_button) {
			String text = edit.getText().toString().trim();
			ArrayList<String> pictures = new ArrayList<String>();
			// The add cell is skipped, so pictures holds only real local image paths, in grid
			// order.
			for (AfMFileInfo f : files) {
				if (!f.is_add) {
					pictures.add(f.local_img_path);
				}
			}
			// Text is trimmed first, so whitespace alone with no pictures counts as empty and is
			// not sent.
			if (text.length() == 0 && pictures.isEmpty()) {
				ToastManager.getInstance().show(this, R.string.broadcast_empty);
				return;
			}
			// The position saved in preferences is sent along with the broadcast.
			double lat = Double.valueOf(SharePreferenceUtils.getInstance(this).getLat());
			double lng = Double.valueOf(SharePreferenceUtils.getInstance(this).getLng());
			// The dialog opened here is dismissed in AfOnResult, on success and on failure.
			showProgressDialog(R.string.Sending);
			// The result comes back to this activity through AfOnResult. The user data argument is
			// null.
			mAfCorePalmchat.AfHttpBcSend(text, tagsAdapter.getSelectedTag(), pictures, lat, lng, null, this);
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		dismissProgressDialog();
		// Code 0 is success and closes the screen. Any other code keeps the draft and shows the
		// core's message for that code, flag and HTTP status.
		if (code == 0) {
			finish();
		} else {
			Consts.getInstance().showToast(this, code, flag, http_code);
		}
	}
}
