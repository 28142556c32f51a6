/*
 * Callback interface with a single method that receives an arbitrary object and a SpannableString.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.text.SpannableString;

public interface GifCallBack{

	void showImage(Object obj,SpannableString ss);
}
