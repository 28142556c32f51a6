package com.telnovel.palmchatforpad.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Small view animations for the home screen.
 */
public class AnimationController {

	/**
	 * Shows the view and fades it from transparent to opaque.
	 */
	public void fadeIn(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		animation.setFillAfter(true);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}
}
