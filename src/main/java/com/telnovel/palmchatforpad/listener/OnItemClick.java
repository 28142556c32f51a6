/*
 * Callback that receives the position of a clicked list item.
 */
package com.telnovel.palmchatforpad.listener;

public interface OnItemClick {
	public void onItemClick(int position);
}
