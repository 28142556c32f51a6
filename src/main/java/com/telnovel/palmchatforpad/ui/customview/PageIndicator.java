package com.telnovel.palmchatforpad.ui.customview;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager that also receives the pager's page-change events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener{
    
    public void setViewPager(ViewPager view);
    
    /**
     * initialPosition selects the page shown first.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);
    /**
     * Set a page change listener which will receive forwarded events.
     * 监听viewpager的切换
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     * 更新指示点
     */
    public void notifyDataSetChanged();
}
