/*
 * Draws a row of page-indicator dots for a ViewPager and moves the highlight as pages change.
 * initImageView builds one ImageView per page in pageLayout. It must run before onPageSelected,
 * which recolours those children by index.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.CommonUtils;

import java.util.ArrayList;

/**
 * viewpage滑动监听
 * 
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
	private Context context;
	/**
	 * Number of pages, and so the number of dots.
	 */
	private int screen = 0;
	private LinearLayout pageLayout;
	
	public MyOnPageChangeListener(Context context,int screen,LinearLayout pageLayout){
		this.context = context;
		this.screen = screen;
		this.pageLayout = pageLayout;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// pageLayout must hold at least screen ImageView children, as initImageView creates them.
		// Index position gets the current-page image.
		for(int i=0;i<screen;i++){
			if(position==i)
				((ImageView)pageLayout.getChildAt(i)).setImageResource(R.drawable.page_now); /*当前页*/
			else
				((ImageView)pageLayout.getChildAt(i)).setImageResource(R.drawable.page);/* 其他页*/	
		}
	}
	/**
	 * 初始化切换按钮
	 * @param curScreen
	 * @param imageViews
	 */
	public void initImageView(int curScreen,ArrayList<ImageView> imageViews){
		// Clearing first keeps repeated calls from stacking dots, though imageViews is only ever
		// appended to.
		pageLayout.removeAllViews();//清空pages图片
		LinearLayout.LayoutParams lp;
		for(int i=0;i<screen;i++) {
			ImageView imageView=new ImageView(context);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		     // Margins are given in dip and converted to pixels for the current screen density.
		     lp.topMargin = CommonUtils.dip2px(context, 6);
		     lp.bottomMargin = CommonUtils.dip2px(context, 6);
		     lp.leftMargin = CommonUtils.dip2px(context, 9);
		     imageView.setLayoutParams(lp);

			if(curScreen==i){
				imageView.setImageResource(R.drawable.page_now);
			}else{
				imageView.setImageResource(R.drawable.page);
			}
			// Adding at index i keeps each child's index equal to its page index, which
			// onPageSelected relies on.
			pageLayout.addView(imageView,i);
			imageViews.add(imageView);
		} 
	}

}
