/*
 * Shows a view for about five seconds by re-posting itself every second on one static Handler
 * shared by all instances, then hides the view and notifies the listener. startTimer only creates
 * the timer and stores it as the view's tag; the caller must post it to start the ticks. stopTimer
 * relies on that tag to cancel.
 */
package com.telnovel.palmchatforpad.util;

import android.os.Handler;
import android.view.View;

import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

public class PredictStartTimer implements Runnable{
	final int countTimer = 5000;//5秒
	int elapsedMillis = 0;
	private View viewShowFrame;
	public static final android.os.Handler timerHandler = new android.os.Handler();
	StopPrecitStartTimer stopprecitstarttimer;

	public interface StopPrecitStartTimer
	{
		public void onStopPrecictTimer();
	}
	public static PredictStartTimer startTimer(View view, StopPrecitStartTimer stopprecitstarttimer)
	{
		PredictStartTimer timer = new PredictStartTimer(view, stopprecitstarttimer);
		view.setTag(timer);
		return timer;
	}
	
	public PredictStartTimer(View view, StopPrecitStartTimer stopprecitstarttimer) {
		viewShowFrame = view;
		this.stopprecitstarttimer = stopprecitstarttimer;
	}

	@Override
	public void run() {
		PalmchatLogUtils.e("privateTimer", elapsedMillis+"->"+elapsedMillis);
		// elapsedMillis goes 0, 1000, … 4000 across five visible ticks; the sixth run sees 5000,
		// resets to 0, stops and hides the view.
		if (elapsedMillis < countTimer) {
			viewShowFrame.setVisibility(View.VISIBLE);
			elapsedMillis += 1000;
			timerHandler.postDelayed(this, 1000);
		}else {
			elapsedMillis = 0;
			stopTimer(viewShowFrame);
			viewShowFrame.setVisibility(View.GONE);
		}
	}
	
	public void stopTimer(View viewShowFrame) {		
		// This cancels whatever Runnable is held in the view's tag, which startTimer sets to this
		// timer, so tagging the view with something else changes what gets removed.
		timerHandler.removeCallbacks((Runnable)viewShowFrame.getTag());
		if (stopprecitstarttimer!=null) {
			stopprecitstarttimer.onStopPrecictTimer();
		}
	}
	
}
