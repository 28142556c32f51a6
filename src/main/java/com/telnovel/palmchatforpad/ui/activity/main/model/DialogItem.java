package com.telnovel.palmchatforpad.ui.activity.main.model;

/**
 * One row of a ListDialog: the text shown and the layout it is shown in.
 */
public class DialogItem {

	private int textId;
	private int viewId;

	public DialogItem(int textId, int viewId) {
		this.textId = textId;
		this.viewId = viewId;
	}

	public int getTextId() {
		return textId;
	}

	public int getViewId() {
		return viewId;
	}
}
