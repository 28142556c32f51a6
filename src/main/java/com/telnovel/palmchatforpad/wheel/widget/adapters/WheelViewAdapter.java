package com.telnovel.palmchatforpad.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items shown by a WheelView.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/** The view of the item at index; convertView may be reused. */
	View getItem(int index, View convertView, ViewGroup parent);
}
