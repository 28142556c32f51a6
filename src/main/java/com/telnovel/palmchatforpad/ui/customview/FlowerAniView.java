/*
 * Runs a highlight over a row of numbers, one cell per tick on the main-thread Handler, and stops
 * it on the won value. startPlayPredict sets the numbers, the target index and a step count, then
 * posts mStep. mStep advances mCurrent and redraws until the count is spent. mEnd then hides the
 * view and calls the listener once, and stopPlayPredict cancels both runnables and drops the
 * listener.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The daily draw: the prize points are laid out in a row, a highlight runs over them and stops
 * on the won points. The view shows itself while it plays, hides itself after, and then calls
 * AnimationChangeListener.animationStoped().
 */
public class FlowerAniView extends View {

	public interface AnimationChangeListener {
		void animationStoped();
	}

	private static final int STEP_MS = 100;
	private static final int MIN_STEPS = 20;
	private static final int HOLD_MS = 1000;

	private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler mHandler = new Handler();
	private AnimationChangeListener mListener;
	private int[] mNumbers;
	private int mWinIndex;
	private int mCurrent = -1;
	private int mStepsLeft;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mStepsLeft > 0) {
				mStepsLeft--;
				mCurrent = (mCurrent + 1) % mNumbers.length;
				invalidate();
				mHandler.postDelayed(this, STEP_MS);
			} else {
				// After the last step the highlight stays on the won cell for HOLD_MS before the
				// view hides.
				mHandler.postDelayed(mEnd, HOLD_MS);
			}
		}
	};

	private final Runnable mEnd = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
			// The listener is cleared before it is called, so it fires once, and a new
			// startPlayPredict made from inside the callback keeps its own listener.
			AnimationChangeListener listener = mListener;
			mListener = null;
			if (listener != null) {
				listener.animationStoped();
			}
		}
	};

	public FlowerAniView(Context context) {
		super(context);
		init();
	}

	public FlowerAniView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
		setVisibility(View.GONE);
	}

	public void startPlayPredict(AnimationChangeListener listener, int[] lotteryNumbers, int winPoints) {
		mHandler.removeCallbacks(mStep);
		mHandler.removeCallbacks(mEnd);
		mListener = listener;
		mNumbers = lotteryNumbers;
		// A null or empty row becomes a single cell holding winPoints.
		if (mNumbers == null || mNumbers.length == 0) {
			mNumbers = new int[] { winPoints };
		}
		// If winPoints is not in the row, the run stops on the last cell.
		mWinIndex = mNumbers.length - 1;
		for (int i = 0; i < mNumbers.length; i++) {
			if (mNumbers[i] == winPoints) {
				mWinIndex = i;
				break;
			}
		}
		mCurrent = -1;
		// Enough steps to run the row at least twice and stop on the won points.
		int rounds = (MIN_STEPS + mNumbers.length - 1) / mNumbers.length;
		// mCurrent starts at -1 and the k-th step sets it to (k-1) mod n, so the final step lands
		// on mWinIndex. With 6 numbers and the win at index 2, rounds is 4, and 27 steps end at 26
		// mod 6 = 2.
		mStepsLeft = rounds * mNumbers.length + mWinIndex + 1;
		setVisibility(View.VISIBLE);
		invalidate();
		mHandler.post(mStep);
	}

	/**
	 * The view keeps its visibility and last highlight, and no end callback follows.
	 */
	public void stopPlayPredict() {
		mHandler.removeCallbacks(mStep);
		mHandler.removeCallbacks(mEnd);
		mListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mNumbers == null) {
			return;
		}
		canvas.drawColor(0x99000000);
		int n = mNumbers.length;
		// Each number gets an equal slice of the width, and its box is 80% of the smaller of the
		// slice width and the view height.
		float cellW = getWidth() / (float) n;
		float size = Math.min(cellW, getHeight()) * 0.8f;
		float top = (getHeight() - size) / 2;
		for (int i = 0; i < n; i++) {
			float cx = cellW * i + cellW / 2;
			RectF box = new RectF(cx - size / 2, top, cx + size / 2, top + size);
			mBoxPaint.setColor(i == mCurrent ? Color.rgb(255, 193, 7) : Color.WHITE);
			canvas.drawRoundRect(box, size / 8, size / 8, mBoxPaint);
			mTextPaint.setColor(Color.BLACK);
			// Offsetting the baseline by half of descent plus ascent centres the text vertically
			// in the box.
			canvas.drawText(String.valueOf(mNumbers[i]), cx,
					box.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
	}
}
