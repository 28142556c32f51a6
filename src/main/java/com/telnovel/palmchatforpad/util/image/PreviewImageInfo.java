/*
 * Decodes a local image file for preview, with no download step. The key prefixes the path with
 * larger: or preview:, so the full-width and 100 by 100 versions of one file are cached apart.
 * loadBitmap picks the decode by flags: a face image is read whole, and other images are scaled
 * and then turned upright using the rotation read from the file.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.BitmapUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;

/**
 * 图片预览 controller
 */
public class PreviewImageInfo extends BaseImageInfo {
	public static final String TAG = PreviewImageInfo.class.getCanonicalName();
	private boolean needCache = true, isLarger, isFace = false;
	private String filePath;
	public PreviewImageInfo( String filePath,boolean isLarger) {
		this.filePath = filePath;
		this.isLarger = isLarger;
		PalmchatLogUtils.e(TAG, "----PreviewImageInfo:" + filePath);
		// getKey needs filePath and isLarger set first, so this assignment must follow them.
		url = getKey();
		setCallback(new ImageViewCallBack());
	}
	public PreviewImageInfo( String filePath,boolean isLarger,boolean isFace) {
		this.filePath = filePath;
		this.isLarger = isLarger;
		this.isFace = isFace;
		PalmchatLogUtils.e(TAG, "----PreviewImageInfo:" + filePath);
		url = getKey();
		setCallback(new ImageViewCallBack());
	}
	
	@Override
	public String getUrl() {
		return getKey();
	}

	@Override
	public String getKey() {
		// For example, /sdcard/a.jpg gives larger:/sdcard/a.jpg or preview:/sdcard/a.jpg, and an
		// empty path gives null.
		return  StringUtil.isNullOrEmpty(filePath) ? null : isLarger ? "larger:" + filePath : "preview:"+filePath;
	}
	@Override
	public int getDefaultResourceID() {
		// Face images fall back to the sticker load-failed drawable, and all others to the normal
		// picture drawable.
		return isFace ?  R.drawable.ic_chatting_sticker_loadfailed : R.drawable.picture_normel;
	}
	@Override
	public boolean needCache() {
		return needCache;
	}
	@Override
	public Bitmap loadBitmap() { 
		Bitmap bitmap = null;
		if (isFace) {
			// Face images are decoded at full size and are never rotated.
			bitmap = ImageUtil.getBitmapFromFile(filePath);
			if (bitmap == null ||bitmap.isRecycled()) {
				bitmap = null;
			}
		}else{
			if (isLarger) {
				bitmap = ImageUtil.getThumbnailToSceenWidth(filePath);
			} else {
				bitmap = ImageUtil.getImageThumbnail(filePath, 100, 100);
			}
			
			if (bitmap != null && !bitmap.isRecycled()){
				// 按图片的旋转角度纠正方向
				int degree = BitmapUtils.readBitmapDegree(filePath);
				if (degree != 0){
					Matrix matrix = new Matrix(); 
					matrix.setRotate(degree);
					return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}else {
				// A failed or recycled decode returns null, and no download is tried.
				bitmap = null;
			}
		}
		return bitmap;
	}

	
	@Override
	public String getFileName() {
		return filePath;
	}
	@Override
	public boolean needDownLoad() {
		// Returns false because the image is always read from the local filePath.
		return false;
	}

	@Override
	public Bitmap getDefaultBitmap() {
		return null;
	}


	@Override
	public ProgressBar getProgressBar() {
		return null;
	}
}
