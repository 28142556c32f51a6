/*
 * Plain holder of public fields for a text value, its length and a delete flag.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

public class EditListener {
	public CharSequence edittext_string;
	public int edittext_length;
	public boolean isDelete;
}
