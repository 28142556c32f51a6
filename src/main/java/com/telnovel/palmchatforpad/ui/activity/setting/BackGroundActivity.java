/*
 * Shows a four-column grid of eight bundled background images and hands the tapped one back to the
 * caller as the activity result code, then closes. findViews sets the layout, the title and the
 * rounded panel backgrounds, and wires the back button. init builds one map per image, holding its
 * drawable id and a two-digit name, and attaches BackgroundAdapter, whose constructor sets the
 * grid's spacing, margins and column width from the screen width. The back key or back button
 * finish without calling setResult, so the caller gets the default cancelled result.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackGroundActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView gridView;
	private LinearLayout viewSystem, viewDownload;
	float[] outerR = { 12, 12, 12, 12, 0, 0, 0, 0 };
	RectF inset = new RectF(6, 6, 6, 6);
	float[] innerR = { 12, 12, 0, 0, 12, 12, 0, 0 };
	/**
	 * One map per grid cell, passed by reference to the adapter, so grid position i shows entry i.
	 */
	private List<Map<String, Object>> entities;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_background);
		((TextView) findViewById(R.id.title_text)).setText(R.string.background);

		viewSystem = (LinearLayout) findViewById(R.id.background_system_view);
		viewSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_round));

		viewDownload = (LinearLayout) findViewById(R.id.background_download_view);
		viewDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_round));

		View backView = findViewById(R.id.back_button);
		// Without a back button in the layout, only the back key closes the screen.
		if (backView != null) {
			backView.setOnClickListener(this);
		}
	}

	/**
	 * The drawable id is stored as an Integer under the literal key "res", which both getView and
	 * the click handler read back by that same key.
	 */
	private Map<String, Object> createMap(int res, String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("res", res);
		map.put(JsonConstant.KEY_NAME, name);

		return map;
	}

	@Override
	public void init() {
		entities = new ArrayList<Map<String, Object>>();
		entities.add(createMap(R.drawable.pic_store01, "01"));
		entities.add(createMap(R.drawable.pic_store02, "02"));
		entities.add(createMap(R.drawable.pic_store03, "03"));
		entities.add(createMap(R.drawable.pic_store04, "04"));
		entities.add(createMap(R.drawable.pic_store05, "05"));
		entities.add(createMap(R.drawable.pic_store06, "06"));
		entities.add(createMap(R.drawable.pic_store07, "07"));
		entities.add(createMap(R.drawable.pic_store08, "08"));

		// This lookup relies on findViews having already called setContentView.
		gridView = (GridView) findViewById(R.id.gridview_system);

		BackgroundAdapter adapter = new BackgroundAdapter(this, entities,
				gridView);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BackgroundAdapter adapter = (BackgroundAdapter) parent
						.getAdapter();
				Map<String, Object> entity = adapter.getItem(position);

				// Every map built in init has "res"; the check stops a missing entry from reaching
				// the cast and setResult.
				if (null != entity && entity.containsKey("res")) {
					Integer res = (Integer) entity.get("res");

					// the chosen drawable id is returned as the result code
					setResult(res);
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Closes this screen when the back key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// False is returned for every key, back included, so the event is always reported as
		// unhandled even after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_layout:
		case R.id.back_button:
			finish();
			break;
		}

	}

	class BackgroundAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> mList;
		private LayoutInflater mInflater;
		private int width;
		private GridView gridView;
		int numColumns = 4;
		private int columnWidth;

		int kPhotoWallMarginTop;
		int kPhotoWallMarginLeft;

		public BackgroundAdapter(Context context,
				List<Map<String, Object>> list, GridView gridView) {
			kPhotoWallMarginTop = AppUtils.dpToPx(context, 12);
			kPhotoWallMarginLeft = AppUtils.dpToPx(context, 12);

			this.gridView = gridView;
			mContext = context;
			mList = list;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			width = AppUtils.getWidth(context);

			// reset runs only here, so the spacing, margins and column width are fixed once, when
			// the adapter is built.
			reset();
		}

		private void reset() {
			if (gridView != null) {
				gridView.setVerticalSpacing(kPhotoWallMarginTop);
				gridView.setHorizontalSpacing(kPhotoWallMarginLeft);
				gridView.setNumColumns(numColumns);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView
						.getLayoutParams();
				lp.setMargins(kPhotoWallMarginLeft, kPhotoWallMarginTop,
						kPhotoWallMarginLeft, kPhotoWallMarginTop);
				gridView.setLayoutParams(lp);

				// Four columns share the screen width minus five 12 dp gaps and two 16 dp side
				// insets; e.g. at 800 px with 18 px and 24 px conversions, (800 - (90 + 48)) / 4 =
				// 165 with integer division.
				columnWidth = (AppUtils.getWidth(mContext) - (kPhotoWallMarginLeft * (numColumns + 1) + AppUtils
						.dpToPx(mContext, 16) * 2)) / numColumns;
				gridView.setColumnWidth(columnWidth);
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every item id is 0, so the click handler finds the item by position instead.
			return 0;
		}

		class ViewHolder {
			public LinearLayout view;
			public ImageView photoView;
			public TextView nameView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PalmchatLogUtils.i("PhotoWallAdapter", "getView");
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.photo_items, null);
				viewHolder.view = (LinearLayout) convertView
						.findViewById(R.id.photo_item_view);
				viewHolder.photoView = (ImageView) convertView
						.findViewById(R.id.photo_view);

				// The shared width field is overwritten with the item layout's width and is used
				// only when columnWidth came out as 0.
				if (viewHolder.view.getLayoutParams() != null) {
					width = viewHolder.view.getLayoutParams().width;
				}

				// Photos are square, with width and height both taken from the same column size.
				viewHolder.photoView.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth != 0 ? columnWidth : width / numColumns,
						columnWidth != 0 ? columnWidth : width / numColumns));
				viewHolder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				viewHolder.nameView = (TextView) convertView	.findViewById(R.id.photo_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> entity = getItem(position);

			Object obj = entity.get("res");
			if (obj instanceof Integer) {
				viewHolder.photoView.setImageResource((Integer) obj);
			}

			// The name label is hidden for every cell, so the two-digit names are never shown.
			viewHolder.nameView.setVisibility(View.GONE);
			return convertView;
		}
	}
}
