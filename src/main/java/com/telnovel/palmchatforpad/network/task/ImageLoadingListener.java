package com.telnovel.palmchatforpad.network.task;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {

	/**
	 * Callbacks for one image load; ImageLoadingAdapter supplies empty versions of all four.
	 */
	public void onLoadingStarted( String imageUri, View view);

	/**
	 * 加载失败时回调
	 * @param imageUri
	 * @param view
	 * @param failReason
	 */
	public void onLoadingFailed( String imageUri, View view, String failReason);

	/**
	 * 加载完成时回调
	 * @param imageUri
	 * @param view
	 * @param loadedBitmap
	 */
	public void onLoadingComplete( String imageUri, View view, Bitmap loadedBitmap);
	
	/**
	 * 加载取消时回调
	 * @param imageUri
	 * @param view
	 */
	public void onLoadingCancelled( String imageUri, View view);
	
}
