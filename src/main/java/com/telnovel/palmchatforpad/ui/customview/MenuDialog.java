/*
 * Shows a full-width dialog at the bottom of the screen whose grid lists the items of a MenuData,
 * one cell per icon. Callers set the column count and data before the dialog is first shown,
 * because onCreate reads both once when it builds the grid. Tapping a cell runs the matching
 * action and closes the dialog.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;

public class MenuDialog extends Dialog {
	public  GridView gridView;
	private Window mWindow;
	private int numColumns = 1;
	private MenuData data;
	private LayoutInflater mInflater;
	private Activity mContext;

	public MenuDialog(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		mContext = (Activity) context;
		mInflater = LayoutInflater.from(context);
		mWindow = getWindow();
	}

	public MenuDialog(Context context, int theme) {
		super(context, theme);
		mContext = (Activity) context;
		mInflater = LayoutInflater.from(context);
		mWindow = getWindow();
	}

	public MenuDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mInflater = LayoutInflater.from(context);
		mWindow = getWindow();
	}

	public int getNumColumns() {
		return numColumns;
	}

	/**
	 * 设置gridview的列数
	 * @param numColumns
	 */
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public MenuData getData() {
		return data;
	}

	public void setData(MenuData data) {
		this.data = data;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		gridView = (GridView) findViewById(R.id.menu_grid);
		// The column count is applied only here, so calling setNumColumns after the first show
		// does not change the grid.
		gridView.setNumColumns(numColumns);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (data != null) {
					if (data.action != null) {
						// A null action entry means the tap is ignored and the dialog stays open;
						// position must be within the action array.
						if (data.action[position] != null) {
							data.action[position].execute();
							dismiss();
						}
					}
				}
			}
		});
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		// Stretches the window across the screen width, and onWindowAttributesChanged pushes the
		// changed attributes back to the window.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		onWindowAttributesChanged(params);
		gridView.setAdapter(new MenuAdapter(data));

	}

	/**
	 * 显示到屏幕底端
	 */
	@Override
	public void show() {
		// Gravity is set before super.show so the window first appears at the bottom.
		mWindow.getAttributes().gravity = Gravity.BOTTOM;
		super.show();
	}

	/**
	 * 适配器
	 * 
	 */
	class MenuAdapter extends BaseAdapter {
		private MenuData data;

		public MenuAdapter(MenuData data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// The item count comes from the icon array, so icon must be non-null and text must be
			// at least as long.
			return data.icon.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell; convertView is not reused.
			View view = mInflater.inflate(R.layout.menu_grid_item, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.menu_item);
			img.setImageResource(data.icon[position]);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(data.text[position]);
			return view;
		}
	}
}
