/*
 * Lays out photo child views as a grid with number cells per row, each sized from the screen
 * width, and receives per-photo tap, delete and move events through PhotoCallback. onMeasure pads
 * each child by its grid position, measures it to a square cell and sums one height per row.
 * onLayout then places children left to right, starting a new row every number children. Both
 * passes read the same number field, so changing it changes both the column count and the cell
 * size.
 */
package com.telnovel.palmchatforpad.ui.customview.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmchatforpad.util.AppUtils;

import java.util.List;

public class CustomLayout extends ViewGroup implements PhotoCallback {
	/**
	 * 每一行摆放的number
	 */
	private int number = 4;
	private int padding = 4;
	float kPhotoWallMarginTop=12.0f;;
	float kPhotoWallMarginLeft=8.0f;;
	
	public CustomLayout(Context context) {
		super(context);
	}
	 

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	
	PPRect frame;

	boolean isEditModel;
	boolean isShowLabel;
	boolean isShake;
	byte showType;//PhotoType
	
	/** 照片墙相关变量 */
	int numColumns = number;	//每一列显示数
	List<Photo> arrayPhotos;
	PhotoWallCallback wallCallback;	//实现接口，点击每个photo时候，启动相应的回调		
	
 
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 Log.i("View", "onMeasure");
		 int count = getChildCount();
		 int totalHeight = 0;
		 
		 for (int i = 0; i < count; i++) {
		     View child = getChildAt(i);
		     
		     int l = padding;
		     int t = padding;
		     // isLine marks the first row and isColumn the first column. Inner cells drop their
		     // left and top padding so neighbours don't double the gap; with 4 columns, index 5
		     // gets (0, 0, 4, 4).
		     boolean isLine = (i / numColumns) <= 0;
		     boolean isColumn = (i % numColumns) == 0 ;
		     if (isLine && isColumn) {
		    	 child.setPadding(l, t, l, t);
		    	 
		     } else if (isLine) {	//第一行非首列没有左侧间距
		    	 child.setPadding(0, t, l, t);

		     } else if (isColumn) {
		    	 child.setPadding(l, 0, l, t);

		     } else {
		    	 child.setPadding(0, 0, l, t);
		     }

		     
			int layoutWidth = getLayoutParams().width;
			int layoutHeight = getLayoutParams().height;
			Log.i("View", "width="+layoutWidth+",height="+layoutHeight+",w="+getWidth()+",h="+getHeight());
		    // Each child is offered a square of screen width / number pixels, bounded by this
		    // view's own spec through getChildMeasureSpec.
		    child.measure(getChildMeasureSpec(widthMeasureSpec, 0, AppUtils.getWidth(getContext())/ number),
		    		getChildMeasureSpec(heightMeasureSpec, 0, AppUtils.getWidth(getContext()) / number));
		    int childHeight = child.getMeasuredHeight();
		    // Height is added once per row, taken from that row's first child, so each row counts
		    // as tall as its first cell.
		    if ((i % number == 0)) {//首个布局左侧子节点时，增加高度
		    	 totalHeight += resolveSize(childHeight, heightMeasureSpec);
		    }
	    }
		    
		 setMeasuredDimension(resolveSize(getMeasuredWidth(), widthMeasureSpec), totalHeight);
	 }
	
	/**
	 * Static helper that hides View.resolveSize with the same rules: a suggested 200 against
	 * AT_MOST 300 gives 200, and against EXACTLY 300 gives 300.
	 */
	public static int resolveSize(int suggestedSize, int measureSpec) {
		   int result = suggestedSize;  
		    int specMode = View.MeasureSpec.getMode(measureSpec);  
		    
		    int specSize = View.MeasureSpec.getSize(measureSpec);  
		    
		    switch (specMode) {  
		    case View.MeasureSpec.AT_MOST: {  
		        result = Math.min(suggestedSize, specSize);  
		        break;  
		    }  
		    case View.MeasureSpec.UNSPECIFIED: {  
		        result = suggestedSize;  
		        break;  
		    }  
		    case MeasureSpec.EXACTLY: {  
		        result = specSize;  
		        break;  
		    }  
		    default:  
		        break;  
		    }  
		   
		   return result;
		  }
	 
	 /**
	  * True while the layout holds fewer than eight children.
	  */
	 public boolean isAttach(){
		 return getChildCount()<8;
	 }
	 
	 @Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 Log.i("View", "onLayout");
		 // Children are repositioned on every layout pass.
		 {
			 int continuousTop = 0;			//总top 
			 int continuicLeft = 0;			//总left
			 int count = getChildCount();

			 for (int i = 0; i < count; i++) {
				 View childView = getChildAt(i);
				 if (childView.getVisibility() == View.GONE) {
					 continue;
				 }
				 // Row breaks are keyed on the child index, so a GONE child that would start a row
				 // is skipped without moving down. Otherwise top advances by this child's height
				 // and left resets to zero.
				 if ((i % number == 0) && (i != 0)) {
					 int childHeight = childView.getMeasuredHeight();
					 continuousTop = continuousTop + childHeight;
					 continuicLeft = 0; 
					 childView.layout(continuicLeft, continuousTop, 
							 childView.getMeasuredWidth() + continuicLeft, continuousTop + childHeight);
					 continuicLeft = continuicLeft + childView.getMeasuredWidth();
				 } else {
					 int childWidth = childView.getMeasuredWidth();
					 childView.layout(continuicLeft, continuousTop, childWidth + continuicLeft,
						childView.getMeasuredHeight() + continuousTop);
					 continuicLeft += childWidth;
				 }
			 }
		 }
	 }

	 public void reflash(){
		 Log.i("CustomLayout", "reflash");
		 // A height spec of 0 decodes as UNSPECIFIED mode with size 0, so only the width of 240 is
		 // fixed.
		 measure(MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY)	, 0);
		 layout(0, 0, 0, 0);
	 }
	 
	 /*
	  * 接口方法
	  */
	@Override
	public void photoTaped(Photo photo) {

		
	}
	
	/**
	 * 点击删除photo的回调
	 */
	@Override
	public void deleteTaped(Photo photo) {
		
	}

	
	@Override
	public void photoMoveFinished(Photo photo) {
		
		
	}
}
