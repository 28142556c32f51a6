/*
 * A TextView that swallows the finger-up of a press held long enough to be shown as pressed, and
 * logs gesture events. Each touch goes first to a GestureDetector whose callbacks only log, except
 * onShowPress. That callback sets the flag onTouchEvent checks on release. Setting the text also
 * picks its gravity by length.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyTextView extends TextView implements GestureDetector.OnGestureListener{
	
	private boolean isLongClick=false;
	
	private GestureDetector detector = new GestureDetector(this);

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// The detector sees every event before the flag is checked, so onShowPress has already run
		// by the time the release arrives.
		detector.onTouchEvent(event);
		printAction("onTouchEvent",event);
		
		if(event.getAction() == MotionEvent.ACTION_UP && this.isLongClick)
		{
			// 长按后的抬起不交给父类处理，只重置标记
			this.isLongClick = false;
			// Returning true without calling super means TextView never sees this release.
			return result;
		}
		else
		{
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {//系统调用
		Log.e("-----", "---: on Down");
		printAction("onDown", e);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {//系统调用
		Log.e("-----", "---: on ShowPress ");
		printAction("onShowPress", e);
		// onShowPress comes after a short still press, well before onLongPress, so even a moderate
		// hold sets the flag.
		isLongClick=true;// 显示按下时即标记为长按

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {//系统调用
		Log.e("-----", "---: on SingleTapUp");
		printAction("onSingleTapUp", e);
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {//系统调用
		Log.e("-----", "---: on Scroll");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {//系统调用
		Log.e("-----", "---: on Long");
		printAction("onLongPress", e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,//系统调用
			float velocityY) {
		Log.e("-----", "---: on fling");
		return false;
	}
	
	void printAction(String method,MotionEvent event){
		// getAction is not masked here, so secondary-pointer events fall into default and print
		// their raw code.
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:{
				Log.e("-----", "---: " + method + " ACTION_DOWN" );
				break;
			}
			case MotionEvent.ACTION_UP:{
				Log.e("-----", "---: " + method + " ACTION_UP" );
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				Log.e("-----", "---: " + method + " ACTION_MOVE" );
				break;
			}
			default:
				Log.e("-----", "---: " + method + " " + event.getAction());
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Empty or null text keeps the previous gravity; a single character is centred, and two or
		// more are aligned left.
		if(!TextUtils.isEmpty(text)){
			int len = text.length();
			if(len < 2){
				setGravity(Gravity.CENTER);
			}else{
				setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
		}
	}
}
