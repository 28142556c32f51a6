/*
 * Gives an empty body to every ImageLoadingListener callback, so a subclass can override only the
 * loading events it needs.
 */
package com.telnovel.palmchatforpad.network.task;

import android.graphics.Bitmap;
import android.view.View;

public class ImageLoadingAdapter implements ImageLoadingListener {

	@Override
	public void onLoadingStarted( String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed( String imageUri, View view, String failReason) {
		
	}

	@Override
	public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage) {
		
	}

	@Override
	public void onLoadingCancelled( String imageUri, View view) {
		
	}

}
