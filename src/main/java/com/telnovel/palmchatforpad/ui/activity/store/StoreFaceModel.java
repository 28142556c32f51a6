/*
 * Callback that shows an already built spannable string in a view; the view must be a
 * MyTextViewEx, or the cast throws.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.text.SpannableString;

import com.telnovel.palmchatforpad.ui.customview.MyTextViewEx;

public class StoreFaceModel implements GifCallBack {
	public String content;
	public String sdIconPath;
	
	

	@Override
	public void showImage(Object view, final SpannableString spannableString) {
		final MyTextViewEx myTextViewEx = (MyTextViewEx)view;
		myTextViewEx.setText(spannableString);
	}
}
