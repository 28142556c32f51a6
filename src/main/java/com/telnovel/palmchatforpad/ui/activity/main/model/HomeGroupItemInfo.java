package com.telnovel.palmchatforpad.ui.activity.main.model;

/**
 * One row of the left menu: its label, its icon and whether it is the selected row (type 1).
 */
public class HomeGroupItemInfo {
	public String title;
	public int icon_id;
	public int type;
}
