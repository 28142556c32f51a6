package com.telnovel.palmchatforpad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers: the rotation stored in a photo, and the compressed copy uploaded to the photo wall.
 */
public class BitmapUtils {

	/** Longest side of a photo-wall upload, in pixels. */
	private static final int PHOTOWALL_MAX_SIDE = 960;

	/** The rotation (0, 90, 180 or 270) written by the camera into the photo's EXIF data. */
	public static int readBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Writes src as a JPEG of at most PHOTOWALL_MAX_SIDE pixels, turned upright, to dest.
	 * 
	 * @return true when dest was written
	 */
	public static boolean imageCompressionAndSavePhotowall(String src, String dest) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > PHOTOWALL_MAX_SIDE * 2) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(src, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		}
		if (bitmap == null) {
			return false;
		}
		float scale = Math.min(1f, (float) PHOTOWALL_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(readBitmapDegree(src));
		Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		File file = new File(dest);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			return out.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (out != bitmap) {
				out.recycle();
			}
			bitmap.recycle();
		}
	}
}
