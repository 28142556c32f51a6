package com.telnovel.palmchatforpad.ui.customview;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * A copy of an AnimationDrawable's frames and one-shot flag that calls onAnimationEnd() once the
 * frames have run through (for a one-shot animation).
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {
	private Handler mHandler = new Handler();
	private Runnable mEnd = new Runnable() {
		@Override
		public void run() {
			onAnimationEnd();
		}
	};

	public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
		for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
			addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
		}
		setOneShot(aniDrawable.isOneShot());
	}

	@Override
	public void start() {
		super.start();
		mHandler.removeCallbacks(mEnd);
		if (isOneShot()) {
			mHandler.postDelayed(mEnd, framesDuration());
		}
	}

	@Override
	public void stop() {
		mHandler.removeCallbacks(mEnd);
		super.stop();
	}

	private int framesDuration() {
		int duration = 0;
		for (int i = 0; i < getNumberOfFrames(); i++) {
			duration += getDuration(i);
		}
		return duration;
	}

	public abstract void onAnimationEnd();
}
