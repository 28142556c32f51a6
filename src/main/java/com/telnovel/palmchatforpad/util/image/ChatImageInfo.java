/*
 * Describes a chat image stored on the device to the image loader: its key, URL and file name are
 * all the file path, nothing is downloaded, and loadBitmap decodes the file itself. Emotion images
 * are read whole; other images try two decoders, then fall back to a load-failed drawable, are
 * scaled to fit a 150dp box, and get rounded corners. The constructor derives url from getKey, so
 * filePath must be assigned before that call.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;

public class ChatImageInfo extends BaseImageInfo {
	public static final String TAG = ChatImageInfo.class.getCanonicalName();
	private String filePath;
	private boolean needCache = true;
	private boolean isEmotion;

	/**
	 * Both limits are converted from dp when the class loads, so the application object must
	 * already exist.
	 */
	private static final int MAXWIDTH = CommonUtils.dip2px(
			PalmchatApp.getApplication(),150);

	private static final int MAXHEIGHT = CommonUtils.dip2px(
			PalmchatApp.getApplication(),150);

	/**
	 * Defaults to -1 and is only stored and returned here.
	 */
	private int which_screen = -1;

	public ChatImageInfo(String filePath, boolean isEmotion) {
		this.filePath = filePath;
		this.isEmotion = isEmotion;
		PalmchatLogUtils.e(TAG, "----ChatImageInfo:"+filePath);
		// Null when filePath is null or empty.
		url = getKey();
		setCallback(new ImageViewCallBack());
	}

	@Override
	public Bitmap getDefaultBitmap() {

		return null;
	}

	@Override
	public String getKey() {
		return StringUtil.isNullOrEmpty(filePath) ? null : filePath;
	}

	@Override
	public String getUrl() {
		return getKey();
	}

	@Override
	public int getDefaultResourceID() {
		return R.color.white;
	}

	@Override
	public boolean needDownLoad() {

		return false;
	}

	@Override
	public ProgressBar getProgressBar() {

		return null;
	}

	@Override
	public boolean needCache() {

		return needCache;
	}

	@Override
	public Bitmap loadBitmap() {
		PalmchatLogUtils.e(TAG, "----ChatImageInfo:loadBitmap----");
		Bitmap bitmap = null;
		try {
			// Emotion images keep their decoded size and corners; only other images are resized
			// and rounded below.
			if (isEmotion) {
				bitmap = ImageUtil.readBigBitmap(filePath);
			} else {
				bitmap = ImageUtil.readBitMap(filePath);
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = ImageUtil.getBitmapFromFile(filePath, true);
				}
				// The failure drawable keeps the bubble from being empty, and it is resized like a
				// real image.
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = BitmapFactory.decodeResource(PalmchatApp.getApplication().getResources(),
							R.drawable.ic_loadfailed);
	    		}
    			int bWidth = bitmap.getWidth();
    			int bHeight = bitmap.getHeight();
    			int maxWidth = MAXWIDTH;
    			int maxHeight =  MAXHEIGHT;
    			// The longer side is set to 150dp and the other is scaled by the aspect ratio.
    			// Each side is then raised to at least half the other. For example, at a density
    			// where 150dp is 300px, a 600x100 bitmap gives 300x50, and the height is then
    			// raised to 150, giving 300x150.
    			if(bWidth > bHeight){
    				maxWidth = MAXWIDTH;
    				maxHeight = MAXWIDTH * bHeight / bWidth;
    			}else{
    				maxHeight = MAXHEIGHT;
    				maxWidth = MAXHEIGHT * bWidth / bHeight;
    			}
    			if (maxWidth < maxHeight / 2) {
    				maxWidth = maxHeight / 2;
    			}
    			if (maxHeight < maxWidth / 2) {
    				maxHeight = maxWidth / 2;
    			}
				bitmap = ImageUtil.getImageThumbnail(bitmap, maxWidth, maxHeight);
    			if(bitmap != null){
    				bitmap = ImageUtil.toRoundCorner2(bitmap, CommonUtils.dip2px(PalmchatApp.getApplication(), CommonUtils.getCorner(bitmap)));
    			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public String getFileName() {
		return filePath;
	}

	public int getWhich_screen() {
		return which_screen;
	}

	public void setWhich_screen(int which_screen) {
		this.which_screen = which_screen;
	}

}
