package com.telnovel.palmchatforpad.ui.customview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of an EditText within maxLen characters. The cut is made in onTextChanged,
 * so subclasses may override afterTextChanged freely.
 */
public class LimitTextWatcher implements TextWatcher {

	private EditText editText;
	private int maxLen;

	public LimitTextWatcher(EditText editText, int maxLen) {
		this.editText = editText;
		this.maxLen = maxLen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > maxLen) {
			editText.setText(s.subSequence(0, maxLen));
			editText.setSelection(maxLen);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
