package com.telnovel.palmchatforpad.util.image;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.util.CommonUtils;

/**
 * Define the image scope
 */
public class ImageDecorator {

	/**
	 * Shared default bounds of 50dp square with radius 10. It is computed at class load, so the
	 * application must already exist.
	 */
	public final static ImageDecorator ImageDecorator = new ImageDecorator(CommonUtils.dip2px(PalmchatApp.getApplication(), 50), CommonUtils.dip2px(PalmchatApp.getApplication(), 50), 10);
	private int width;
	private int height;
	private int radius;

	public ImageDecorator(int width, int height, int radius) {
		this.width = width;
		this.height = height;
		this.radius = radius;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRadius() {
		return radius;
	}

}
