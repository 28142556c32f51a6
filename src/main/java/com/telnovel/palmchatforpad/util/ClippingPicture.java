package com.telnovel.palmchatforpad.util;

/**
 * Names for the pictures taken by the camera or picked for clipping.
 */
public class ClippingPicture {

	private static long lastTime;

	/**
	 * A new file name on each call, built from the current time, e.g. "IMG_1400000000000.jpg".
	 */
	public static synchronized String getCurrentFilename() {
		long now = System.currentTimeMillis();
		if (now <= lastTime) {
			now = lastTime + 1;
		}
		lastTime = now;
		return "IMG_" + now + ".jpg";
	}
}
