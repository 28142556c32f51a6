package com.telnovel.palmchatforpad.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telnovel.palmchatforpad.R;

/**
 * Picks a city of a country. The item handed back reads "city,province".
 */
public class CityDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnItemSelected {
		void onItemClick(String city);
	}

	private OnItemSelected mItemSelected;
	private String[] mCities;

	public CityDialog(Context context, String country) {
		super(context);
		setTitle(country);
		// Only the cities of Nigeria are known (the prize address country is fixed to Nigeria).
		mCities = context.getResources().getStringArray(R.array.city_dialog_nigeria);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mCities));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public void setItemClick(OnItemSelected itemSelected) {
		mItemSelected = itemSelected;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (mItemSelected != null) {
			mItemSelected.onItemClick(mCities[position]);
		}
	}
}
