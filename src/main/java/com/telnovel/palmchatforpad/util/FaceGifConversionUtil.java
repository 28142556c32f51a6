package com.telnovel.palmchatforpad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.telnovel.palmchatforpad.util.image.StoreImageInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Turns a store emoticon (a GIF file on the SD card) into text that shows its animated frames.
 */
public class FaceGifConversionUtil {
	private static final int FRAME_MS = 100;
	private static FaceGifConversionUtil instance;

	private FaceGifConversionUtil() {
	}

	public static synchronized FaceGifConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceGifConversionUtil();
		}
		return instance;
	}

	/**
	 * The text of the emoticon (info.content) with the emoticon's GIF over it. The GIF is taken from
	 * cache when there, else read from its file and put in cache; it is added to out, whose frames
	 * the caller advances. Without a file the plain text comes back.
	 */
	public SpannableString getExpressionStringBySDcard(Context context, StoreImageInfo info,
			HashMap<String, SoftReference<GifDrawalbe>> cache, Vector<GifDrawalbe> out) {
		String content = info.content == null ? "" : info.content;
		SpannableString spannable = new SpannableString(content);
		String path = getPath(context, info);
		if (path == null || content.length() == 0) {
			return spannable;
		}
		GifDrawalbe gif = null;
		SoftReference<GifDrawalbe> ref = cache == null ? null : cache.get(path);
		if (ref != null) {
			gif = ref.get();
		}
		if (gif == null) {
			gif = decode(context, path);
			if (gif == null) {
				return spannable;
			}
			if (cache != null) {
				cache.put(path, new SoftReference<GifDrawalbe>(gif));
			}
		}
		if (out != null) {
			out.add(gif);
		}
		spannable.setSpan(new ImageSpan(gif), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	static String getPath(Context context, StoreImageInfo info) {
		String path = null;
		if (info.content != null) {
			path = EmojiParser.getInstance(context).getEmojjGif().get(info.content);
		}
		if (path == null) {
			path = info.sdIconPath;
		}
		if (path == null) {
			path = info.getFileName();
		}
		return path != null && new File(path).exists() ? path : null;
	}

	/** The frames of a GIF file, or its only picture for other images; null if unreadable. */
	static GifDrawalbe decode(Context context, String path) {
		List<Bitmap> frames = new ArrayList<Bitmap>();
		Movie movie = Movie.decodeFile(path);
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			int duration = movie.duration() > 0 ? movie.duration() : FRAME_MS;
			for (int t = 0; t < duration; t += FRAME_MS) {
				Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
				movie.setTime(t);
				movie.draw(new Canvas(frame), 0, 0);
				frames.add(frame);
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return null;
			}
			frames.add(bitmap);
		}
		return new GifDrawalbe(context.getResources(), frames, FRAME_MS);
	}
}
