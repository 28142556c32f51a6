package com.telnovel.palmchatforpad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.telnovel.palmchatforpad.ui.customview.MyTextViewEx;
import com.telnovel.palmchatforpad.util.image.StoreImageInfo;

import java.io.File;

/**
 * Shows store emoticons (files on the SD card) in text views.
 */
public class FaceConversionUtil {
	private static FaceConversionUtil instance;

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * str is an emoticon key; when its file is on the SD card the text shows the (still) picture,
	 * else the key as text.
	 */
	public SpannableString getExpressionStringBySDcardToGetDrawable(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		if (str == null || str.length() == 0) {
			return spannable;
		}
		String path = EmojiParser.getInstance(context).getEmojjGif().get(str);
		if (path == null || !new File(path).exists()) {
			return spannable;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return spannable;
		}
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		spannable.setSpan(new ImageSpan(drawable), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** Shows the animated emoticon of info (its key in info.content) in the view. */
	public void showGif(MyTextViewEx view, StoreImageInfo info) {
		view.insertGif(view, info);
	}
}
