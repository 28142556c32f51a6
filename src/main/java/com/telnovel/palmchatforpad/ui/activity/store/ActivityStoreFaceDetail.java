/*
 * init reads the product id from the intent and asks the core for the whole store product list,
 * with this activity as listener. AfOnResult walks that list and, for the entry whose id matches,
 * shows its name and its picture, whose address is the list's addr followed by the image path.
 * findViews sets the layout and a back button that closes the activity.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.AfStoreProdList;
import com.core.Consts;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.StoreImageInfo;

/**
 * Detail of a store emoticon: the name and picture of the product whose id comes in the extra
 * "item_id", looked up in the server's product list.
 */
public class ActivityStoreFaceDetail extends BaseActivity implements AfHttpResultListener {
	private String mItemId;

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
		// Without extras the id stays null and no product matches.
		mItemId = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("item_id");
		mAfCorePalmchat.AfHttpStoreGetProdList(null, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		if (code != 0) {
			Consts.getInstance().showToast(this, code, flag, http_code);
			return;
		}
		AfStoreProdList list = (AfStoreProdList) result;
		for (AfStoreProdList.AfProdInfo p : list.prod_list) {
			// Every matching entry is drawn into the same views, so the last match is the one left
			// showing.
			if (p.id.equals(mItemId)) {
				((TextView) findViewById(R.id.face_name)).setText(p.name);
				// The picture address is addr joined directly to image_path, with no separator
				// added.
				StoreImageInfo picture = new StoreImageInfo(list.addr + p.image_path);
				picture.setIsDetail(true);
				ImageLoader.getInstance().displayImage((ImageView) findViewById(R.id.face_picture), picture);
			}
		}
	}
}
