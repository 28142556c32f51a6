/*
 * Callback for a long-pressed item, given its position, id, name and type byte.
 */
package com.telnovel.palmchatforpad.listener;

public interface OnItemLongClick {
	public void onItemClick(int position,String id, String name,byte type);
}
