package com.telnovel.palmchatforpad.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.util.List;

/**
 * The frames of a GIF emoticon. Every frame is a BitmapDrawable; run() shows the next frame, so
 * the caller drives the animation.
 */
public class GifDrawalbe extends AnimationDrawable {
	private int mCurrentFrame;

	public GifDrawalbe(Resources res, List<Bitmap> frames, int frameDuration) {
		for (Bitmap frame : frames) {
			addFrame(new BitmapDrawable(res, frame), frameDuration);
		}
		setOneShot(false);
		if (getNumberOfFrames() > 0) {
			Bitmap first = frames.get(0);
			setBounds(0, 0, first.getWidth(), first.getHeight());
			selectDrawable(0);
		}
	}

	/** Moves to the next frame. */
	@Override
	public void run() {
		int count = getNumberOfFrames();
		if (count == 0) {
			return;
		}
		mCurrentFrame = (mCurrentFrame + 1) % count;
		selectDrawable(mCurrentFrame);
	}
}
