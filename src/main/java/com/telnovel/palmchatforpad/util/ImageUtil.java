package com.telnovel.palmchatforpad.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnovel.palmchatforpad.util.image.ImageDecorator;

import java.io.File;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling and shaping. Every decoder returns null when the file is missing or
 * cannot be decoded.
 */
public class ImageUtil {

	/** Screen size in pixels; the application sets them again at start. */
	public static int DISPLAYW = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int DISPLAYH = Resources.getSystem().getDisplayMetrics().heightPixels;

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static Bitmap getBitmapFromFile(String path) {
		return getBitmapFromFile(path, false);
	}

	/**
	 * @param fitScreen true decodes a smaller copy when the image is larger than the screen
	 */
	public static Bitmap getBitmapFromFile(String path, boolean fitScreen) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (fitScreen) {
				opts.inSampleSize = sampleSize(path, DISPLAYW, DISPLAYH);
			}
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes with the 16-bit colour format, which halves the memory used. */
	public static Bitmap readBitMap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path, rgb565());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap readBitMap(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(is, null, rgb565());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** Decodes a possibly large image at no more than screen size. */
	public static Bitmap readBigBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = rgb565();
			opts.inSampleSize = sampleSize(path, DISPLAYW, DISPLAYH);
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A thumbnail of exactly width x height, cut from the centre of the image. */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height, null);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** A thumbnail of exactly width x height, cut from the centre; the source is kept. */
	public static Bitmap getImageThumbnail(Bitmap bitmap, int width, int height) {
		if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
			return null;
		}
		try {
			return ThumbnailUtils.extractThumbnail(bitmap, width, height);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The whole image, decoded at a size that still covers width x height (aspect kept). */
	public static Bitmap getImageThumbnail2(String path, int width, int height) {
		return decodeSampled(path, width, height, null);
	}

	/** Like getImageThumbnail, in the 16-bit colour format (for grids of many images). */
	public static Bitmap getImageThumbnail3(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height, Bitmap.Config.RGB_565);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** The image scaled down to the screen width, aspect kept; smaller images stay as they are. */
	public static Bitmap getThumbnailToSceenWidth(String path) {
		Bitmap bitmap = decodeSampled(path, DISPLAYW, 1, null);
		if (bitmap == null || bitmap.getWidth() <= DISPLAYW || DISPLAYW <= 0) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * DISPLAYW / bitmap.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, DISPLAYW, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** A round (circular) copy of the bitmap, for avatars. */
	public static Bitmap decorateBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = ThumbnailUtils.extractThumbnail(bitmap, size, size);
		Bitmap round = toRoundCorner2(square, size / 2);
		if (square != bitmap && square != round) {
			square.recycle();
		}
		return round;
	}

	/** A copy scaled to the decorator's size with corners of its radius. */
	public static Bitmap decorateBitmap(Bitmap bitmap, ImageDecorator decorator) {
		if (bitmap == null || bitmap.isRecycled() || decorator == null) {
			return bitmap;
		}
		Bitmap scaled = ThumbnailUtils.extractThumbnail(bitmap, decorator.getWidth(), decorator.getHeight());
		Bitmap round = toRoundCorner2(scaled, decorator.getRadius());
		if (scaled != bitmap && scaled != round) {
			scaled.recycle();
		}
		return round;
	}

	/** A copy with fully rounded corners (a circle for a square image). */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}
		return toRoundCorner2(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
	}

	/** A copy with corners of the given radius in pixels. */
	public static Bitmap toRoundCorner2(Bitmap bitmap, int radius) {
		if (bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}
	}

	/** Moves a file to its final name, replacing an older file there. */
	public static boolean renameFile(String from, String to) {
		File src = new File(from);
		File dest = new File(to);
		if (!src.exists()) {
			// nothing to move: the final file may already be in place
			return dest.exists();
		}
		if (dest.exists()) {
			dest.delete();
		}
		return src.renameTo(dest);
	}

	/** Sizes the view to the bitmap, at most the screen width (aspect kept), and shows it. */
	public static void setNewImageLayoutParams(ImageView imageView, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (DISPLAYW > 0 && width > DISPLAYW) {
			height = height * DISPLAYW / width;
			width = DISPLAYW;
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			imageView.setLayoutParams(params);
		}
		imageView.setImageBitmap(bitmap);
	}

	private static BitmapFactory.Options rgb565() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return opts;
	}

	/** The largest power of two that keeps the decoded image at least width x height. */
	private static int sampleSize(String path, int width, int height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		if (width > 0 && height > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
			while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static Bitmap decodeSampled(String path, int width, int height, Bitmap.Config config) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize(path, width, height);
			if (config != null) {
				opts.inPreferredConfig = config;
			}
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
