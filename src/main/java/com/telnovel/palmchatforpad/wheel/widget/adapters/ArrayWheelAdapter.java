/*
 * Supplies wheel items from an array: the count is the array length, and each index shows its
 * element's toString, with null elements shown as empty text.
 */
package com.telnovel.palmchatforpad.wheel.widget.adapters;

import android.content.Context;

/**
 * A wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			return item == null ? "" : item.toString();
		}
		// Out-of-range indexes give null here; the base adapter checks the range first and shows
		// empty text for them.
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
