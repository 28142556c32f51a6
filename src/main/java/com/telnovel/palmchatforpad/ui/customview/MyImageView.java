/*
 * Draws like a plain ImageView until its drawable is a BitmapDrawable whose bitmap has been
 * recycled. Then it draws nothing and calls the callback given to the two-argument
 * setImageDrawable, which is expected to supply a new picture.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that asks its callback for the picture again when the shown bitmap has been recycled.
 */
public class MyImageView extends ImageView {
	private IRecycleCallBack recycleCallBack;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageDrawable(Drawable drawable, IRecycleCallBack callBack) {
		recycleCallBack = callBack;
		setImageDrawable(drawable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Canvas throws when asked to draw a recycled bitmap, so super.onDraw is skipped for
			// this frame.
			if (bitmap != null && bitmap.isRecycled()) {
				if (recycleCallBack != null) {
					recycleCallBack.onResetShowPicture();
				}
				return;
			}
		}
		super.onDraw(canvas);
	}

	public interface IRecycleCallBack {
		void onResetShowPicture();
	}
}
