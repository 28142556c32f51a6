package com.telnovel.palmchatforpad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.telnovel.palmchatforpad.constant.RequestConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a taken or picked photo into the square head picture that is uploaded.
 */
public class UploadPictureUtils {

	/** Side of the clipped head picture, in pixels. */
	private static final int CLIP_SIZE = 300;
	/** Longest side of the photo decoded for clipping, in pixels. */
	private static final int SMALL_SIZE = 640;

	private static UploadPictureUtils instance;

	/**
	 * Told the path and file name of the saved clip, or that the user gave it up.
	 */
	public interface IUploadHead {
		void onUploadHead(String path, String fileName);

		void onCancelUpload();
	}

	public static synchronized UploadPictureUtils getInit() {
		if (instance == null) {
			instance = new UploadPictureUtils();
		}
		return instance;
	}

	/** The file behind a file or media-store URI, or null when it has none. */
	public File getFileFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null) {
					return new File(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** The photo decoded at no more than SMALL_SIZE pixels a side and turned upright; null if none. */
	public Bitmap smallImage(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		String path = file.getAbsolutePath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= SMALL_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		int degree = BitmapUtils.readBitmapDegree(path);
		if (bitmap != null && degree != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (turned != bitmap) {
				bitmap.recycle();
			}
			bitmap = turned;
		}
		return bitmap;
	}

	/**
	 * Shows the square clip from the middle of the photo. On confirmation it is saved as
	 * CAMERA_CACHE/fileName and handed to callback.onUploadHead; otherwise onCancelUpload is called.
	 * A null photo is given up at once.
	 */
	public void showClipPhoto(Bitmap bm, View anchor, Activity activity, final String fileName, final IUploadHead callback) {
		if (bm == null || activity == null || activity.isFinishing()) {
			callback.onCancelUpload();
			return;
		}
		final Bitmap clip = ThumbnailUtils.extractThumbnail(bm, CLIP_SIZE, CLIP_SIZE);
		ImageView preview = new ImageView(activity);
		preview.setImageBitmap(clip);
		preview.setAdjustViewBounds(true);

		new AlertDialog.Builder(activity)
				.setView(preview)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String path = saveClip(clip, fileName);
						if (path != null) {
							callback.onUploadHead(path, fileName);
						} else {
							callback.onCancelUpload();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onCancelUpload();
					}
				})
				.show();
	}

	private String saveClip(Bitmap clip, String fileName) {
		File dir = new File(RequestConstant.CAMERA_CACHE);
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
