package com.telnovel.palmchatforpad.ui.activity.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.cb.RefreshStateListener;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list of the home hub in list mode: one chat per row. A row is bound as a cell of the
 * grid mode (MyGridViewHeaderAdapter); an entry without a message (the list ends with one) shows
 * the "no chats" row.
 */
public class MyGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private MyGridViewHeaderAdapter cells;
	private ArrayList<MainAfFriendInfo> list = new ArrayList<MainAfFriendInfo>();

	public MyGridViewAdapter(Context context, ListViewAddOn listViewAddOn) {
		inflater = LayoutInflater.from(context);
		cells = new MyGridViewHeaderAdapter(context, null, listViewAddOn);
	}

	/**
	 * Copies the entries; null leaves the list empty.
	 */
	public void setAdapterData(List<MainAfFriendInfo> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
	}

	public void setOnFreshListener(RefreshStateListener listener) {
		cells.setOnFreshListener(listener);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MainAfFriendInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_grid_view_adapter_item, null);
			convertView.setTag(cells.newColumnHolder(convertView));
		}
		cells.getColView((MyGridViewHeaderAdapter.ViewHolder) convertView.getTag(), list.get(position));
		return convertView;
	}
}
