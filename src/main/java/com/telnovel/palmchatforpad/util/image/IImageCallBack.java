/*
 * Callbacks for putting a loaded bitmap, or the default image, onto a view.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;

public interface IImageCallBack {
	public static final String SET_BACKGROUND_TAG = "true";
	public void showImage(Object imageView, Bitmap bitmap, IImageInfo info);
	public void showDefaultImage(Object imageView, IImageInfo info);
	
}
