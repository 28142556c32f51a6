/*
 * EditText that ignores the Enter key, so it never inserts line breaks, and that records in the
 * shared CacheManager whether the delete key is currently held down.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.core.cache.CacheManager;

public class CutstomEditTextBanLineKey extends EditText {

	public CutstomEditTextBanLineKey(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only forwards to the superclass.
	 */
	public void setImeOptions(int imeOptions) {
		super.setImeOptions(imeOptions);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is set on key down and cleared on key up, so it is true only while delete is
		// pressed.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			CacheManager.getInstance().setEditTextDelete(true);
		}
		// Swallow Enter so no line break is inserted
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			CacheManager.getInstance().setEditTextDelete(false);
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	
}
