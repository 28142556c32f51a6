package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

/**
 * Describes one image to load: its cache key, file, default image and download state. getKey,
 * getFileName and loadBitmap are expected to refer to the same image.
 */
public interface IImageInfo {

	/**
	 * the key of the cache.
	 * @return
	 */
	public String getKey();

	/**
	 * bitmap from file
	 * @return
	 */
	public Bitmap loadBitmap();

	/**
	 * get the file name in SDcard
	 * @return
	 */
	public String getFileName();

	/**
	 * get Default resource id
	 * @return
	 */
	public int getDefaultResourceID();

	/**
	 * judge whether need download
	 * @return
	 */
	public boolean needDownLoad();

	/**
	 * whether the image is download
	 * @return
	 */
	public boolean isDownloading();

	/**
	 * set the downloading state
	 * @param flag
	 */
	public void setDownloading(boolean flag);

	/**
	 * down load the images cache
	 * @return
	 */
	public boolean needCache();

	/**
	 * Image loading default bitmap
	 * @return
	 */
	public Bitmap getDefaultBitmap();

	/**
	 * the callback for the ImageView
	 * @return
	 */
	public IImageCallBack getCallback();

	/**
	 * the image bound
	 * @return
	 */
	public ImageDecorator getDecorator();
	
	/**
	 * whether find images by url
	 * @return
	 */
	public boolean needFindImage();
	
	/**
	 * 是否需要根据设置的大小对图片进行缩放处理。如果返回0，则进行缩放处理。
	 * 默认为0。
	 * 
	 * @return
	 */
	public int getMaxSize();
	
	/**
	 * get Progress bar
	 * @return
	 */
	public ProgressBar getProgressBar();

}
