/*
 * Lets an ImageView be dragged and pinch-zoomed through its image matrix, and reports taps and
 * long presses to an Iimage_click listener. The fitted matrix from the first touch is kept as a
 * baseline, and a working copy is dragged or scaled while fingers move. On release the image snaps
 * back to the baseline if it was zoomed out past it; otherwise its edges are pulled back inside
 * the view. During drags an optional ViewPager is told whether it may take the gesture. Long
 * presses come from start_timer, which onTouch never calls; onTouch only cancels it.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class MulitPointTouchListener implements View.OnTouchListener {
	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a drag or pinch starts; moves and scales are applied to a copy of it, so
	 * they are measured from the start of the gesture.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * The fitted matrix from the first touch; release restores it when the image has become
	 * smaller than this.
	 */
	Matrix primitiveMatrix = new Matrix();
	Iimage_click iimage_click = null;

	/**
	 * Counted up by the timer task. A value above zero means the long press has already fired,
	 * which stops the release from counting as a click.
	 */
	public int longTime = 0;// 识别长按的变量

	// We can be in one of these 3 states
	public final static int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	float[] oldMatrixValue = new float[9];
	float[] matrixValue = new float[9];
	public int mode = NONE;

	/**
	 * Filled lazily on the first touch, once the view has a size.
	 */
	private int[] viewSize = new int[2];
	private int[] bitmapSize = new int[2];

	// Remember some things for zooming
	PointF start = new PointF();
	PointF last = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	// x1, y1表示手指按下的位置，x2、y2表示手指抬起来的位置
	float x1 = 0, y1 = 0, x2 = 0, y2 = 0;

    public boolean isOnclick;
    public boolean isOnLongClick;
    
    public TimerTask task;//Timer的子任务（用于在特定的时间内执行的任务）
    
    
    /**
     * When set, drags tell this pager whether it may intercept the touch stream.
     */
    ViewPager pager;
    Context context;
    
    public MulitPointTouchListener()
    {
    	
    }
    
    public MulitPointTouchListener(int bitampWidth,int bitmapHeight)
    {
    	
    }
  
    
    public MulitPointTouchListener(ViewPager pager,Context context)
    {
    	this.pager=pager;
    	this.context=context;
    }

    public boolean isOnclick() {
        return isOnclick;
    }
  
    public void setOnclick(boolean isOnclick) {
        this.isOnclick = isOnclick;
    }  

    public boolean isOnLongClick() {
        return isOnLongClick;
    }
    
    public void setOnLongClick(boolean isOnLongClick) {
        this.isOnLongClick = isOnLongClick;
    }
    
  
    
    public Timer timer;//（用于设置为多长时间后执行任务）
    /** The Looper of the thread that ran the long-press callback; quit by cancel_timer. */
    private volatile Looper timerLooper;
    
      
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// On the first touch the view switches to matrix scaling. The fitted matrix is kept as the
		// baseline, and its scale oldMatrixValue[Matrix.MSCALE_X] is the smallest zoom kept on release.
		if (!view.getScaleType().equals(ImageView.ScaleType.MATRIX)) {
			view.setScaleType(ImageView.ScaleType.MATRIX);
			primitiveMatrix.set(view.getImageMatrix());
			primitiveMatrix.getValues(oldMatrixValue);
		}
		if (viewSize[0] <= 0) {
			viewSize[0] = view.getWidth();
			viewSize[1] = view.getHeight();
			primitiveMatrix.getValues(matrixValue);
			// Assuming the fitted image is centred, its width is the view width minus twice the
			// left offset: an 800 px view with MTRANS_X 100 gives 600.
			bitmapSize[0] = (int) (bitmapSize[0] + (viewSize[0] - matrixValue[Matrix.MTRANS_X] * 2));
			bitmapSize[1] = (int) (bitmapSize[1] + (viewSize[1] - matrixValue[Matrix.MTRANS_Y] * 2));
		}
        
		
        //每次触发初始化状态为false，防止误操作
		setOnclick(false);
		setOnLongClick(false);


		// Masking drops the pointer index, so secondary-finger down and up events each map to one
		// case.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(view.getImageMatrix());
			matrix.set(savedMatrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			x1 = event.getX();
			y1 = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px give an unstable ratio, so the pinch starts only beyond
			// that; otherwise mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			 cancel_timer();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			matrix.set(view.getImageMatrix());
			matrix.getValues(matrixValue);
			// 当图片大小小于初始化大小时加人为产生拉回原来位置状态
			if (matrixValue[Matrix.MSCALE_X] < oldMatrixValue[Matrix.MSCALE_X]) {
				view.setImageMatrix(primitiveMatrix);
				return false;
			}
			// Zoom relative to the baseline: a baseline scale of 0.5 and a current scale of 1.0
			// give sx 2, so a 600 px fitted width becomes 1200.
			float sx = matrixValue[Matrix.MSCALE_X] / oldMatrixValue[Matrix.MSCALE_X];
			float imgW = bitmapSize[0] * sx;
			float imgH = bitmapSize[1] * sx;
			float xDiff = 0, yDiff = 0;

			//判断是单指触摸屏幕
			if(event.getPointerCount()==1){
				setOnclick(true);
				setOnLongClick(true);
			}
			
			// An image wider than the view must cover it, so MTRANS_X is kept between viewSize[0]
			// - imgW and 0. With an 800 px view and a 1200 px image the range is -400 to 0, and
			// MTRANS_X of -500 gives xDiff 100.
			if (viewSize[0] < imgW) {
				// 当x轴的偏移大于正确值时需要产生拉回正确位置的事件
				if (viewSize[0] - imgW > matrixValue[Matrix.MTRANS_X]) {
					xDiff = viewSize[0] - imgW - matrixValue[Matrix.MTRANS_X];
				} else if (0 < matrixValue[Matrix.MTRANS_X]) {// 或者当x轴的偏移小于正确值时也需要生拉回正确位置的事件
					xDiff = -matrixValue[Matrix.MTRANS_X];
				}
			} else {
				// An image narrower than the view must stay fully inside it, so MTRANS_X is kept
				// between 0 and startX.
				float startX = viewSize[0] - imgW;
				// 这种情况是需要图片不偏移，把图片重置在正确区域内
				if (matrixValue[Matrix.MTRANS_X] < 0) {
					xDiff = -matrixValue[Matrix.MTRANS_X];
				} else if (matrixValue[Matrix.MTRANS_X] > startX) {
					xDiff = startX - matrixValue[Matrix.MTRANS_X];
				}

			}

			if (viewSize[1] < imgH) {
				if (viewSize[1] - imgH > matrixValue[Matrix.MTRANS_Y]) {
					yDiff = viewSize[1] - imgH - matrixValue[Matrix.MTRANS_Y];
				} else if (0 < matrixValue[Matrix.MTRANS_Y]) {
					yDiff = -matrixValue[Matrix.MTRANS_Y];
				}
			} else {
				float startY = viewSize[1] - imgH;
				if (matrixValue[Matrix.MTRANS_Y] < 0) {
					yDiff = -matrixValue[Matrix.MTRANS_Y];
				} else if (matrixValue[Matrix.MTRANS_Y] > startY) {
					yDiff = startY - matrixValue[Matrix.MTRANS_Y];
				}
			}
			matrix.postTranslate(xDiff, yDiff);
			
			x2 = event.getX();
			y2 = event.getY();
			
			
			
			if (event.getPointerCount() == 1) {

				// 如果手指按下与抬起的x轴差小于5个单位，则认为是单击事件
				if (Math.abs(x1 - x2) < 5) {
					// 长按未触发时才视为单击
					if (longTime <= 0) {
					cancel_timer();
					setOnclick(true);
					if(iimage_click!=null)
					 iimage_click.onClick_Img(this.isOnclick());
				} else {
					cancel_timer();
				}
				}else {
				  cancel_timer();
			    	} 
			    }
			      
				 break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动
			if (mode == DRAG) {
				// Bounds are checked against the live matrix, while the step itself is measured
				// from last, the position of the previous event.
				matrix.set(view.getImageMatrix());
				matrix.getValues(matrixValue);
				float sxDrag = matrixValue[Matrix.MSCALE_X] / oldMatrixValue[Matrix.MSCALE_X];
				float imgWDrag = bitmapSize[0] * sxDrag;
				float xDragThres = event.getX() - last.x;
				float yDragThres = event.getY() - last.y;
				System.out.println(viewSize[0]+", "+imgWDrag);
				// Only an image wider than the view can pan horizontally; for a narrower one the
				// gesture is left to the pager.
				if (viewSize[0] < imgWDrag) {
					float borderX = imgWDrag - viewSize[0];
					// A step that would pull the image's right edge inside the view is clamped so
					// that MTRANS_X lands exactly on -borderX, and the pager may then take the
					// swipe.
					if (matrixValue[Matrix.MTRANS_X] + xDragThres < -borderX) {
						xDragThres = -borderX - matrixValue[Matrix.MTRANS_X];
						matrix.postTranslate(xDragThres, yDragThres);
						if(pager!=null) {
							pager.requestDisallowInterceptTouchEvent(false);
						}


					} else if (matrixValue[Matrix.MTRANS_X] + xDragThres > 0) {
						xDragThres = 0 - matrixValue[Matrix.MTRANS_X];
						matrix.postTranslate(xDragThres, yDragThres);
						 if(pager != null) {
						pager.requestDisallowInterceptTouchEvent(false);
						 }
					} else {
						// Within bounds, the whole offset since ACTION_DOWN is applied to
						// savedMatrix, and the pager is kept from intercepting.
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY()
								- start.y);
						if(pager != null) {
							pager.requestDisallowInterceptTouchEvent(true);
						}
					}
				} else {
					if(pager != null) {
					pager.requestDisallowInterceptTouchEvent(false);
					}
				}

			}
			// 双指缩放
			else if (mode == ZOOM) {
				//如果开始缩放，则不开始点击事件
				cancel_timer();
				float newDist = spacing(event);
				// 手指间的缩放间距大于10
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio to the starting spacing is applied to savedMatrix around the
					// initial midpoint: fingers moving from 100 to 150 px apart scale the image by
					// 1.5.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}

			}

			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			cancel_timer();
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			cancel_timer();
			break;


		}

		view.setImageMatrix(matrix);

		// Updated after every event so the next ACTION_MOVE measures its step from here.
		last.set(event.getX(), event.getY());
		return true;
	}

	// 两指之间的距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 两指的中点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);

	}
	public void setIimage_click(Iimage_click l){
            this.iimage_click = l;
    }

	/**
	 * 启动长按计时
	 */
public void start_timer(){
	
	
	
		// Only one timer is pending at a time; a second call before cancel_timer does nothing.
		if(timer==null&&task==null)
        {
			
			// Runs once, 600 ms after scheduling, on the Timer's daemon thread rather than the UI
			// thread, so onLongClick_Img is called on that thread.
			task=new TimerTask()
			{		
	            @Override
	            public void run() {
	            	longTime++;
	            		// The callback runs on the Timer thread. prepare gives that thread a
	            		// Looper, and loop() then blocks it until cancel_timer quits the Looper.
	            		Looper.prepare();
	            		timerLooper = Looper.myLooper();
	            		setOnLongClick(true);
	            		if(iimage_click!=null&&longTime>0)
	             	    iimage_click.onLongClick_Img(isOnLongClick());

	            	
	            	Looper.loop();
	             }
	                
	        };
	        timer = new Timer(true);
	         // 600毫秒后执行一次task
	       timer.schedule( task,600);
        }
	
}

	
	public void cancel_timer(){
        if(timer!=null&&task!=null)
        {
        	// Resetting longTime lets the next release count as a click again.
        	longTime=0;
	        timer.cancel();
	        task.cancel();
            timer=null;
            task=null;
            // Quitting the Looper ends the loop() call and releases the timer thread that ran the
            // task.
            if (timerLooper != null) {
            	timerLooper.quit();
            	timerLooper = null;
            }
        }
      }
	
	public interface Iimage_click{
		/**
		 * 点击方法
		 */
		public void onClick_Img(boolean isonClick);
		/**
		 * 长按方法
		 */
		public void onLongClick_Img(boolean isOnLongClick);
	}
}
