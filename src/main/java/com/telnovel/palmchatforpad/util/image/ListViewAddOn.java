/*
 * Holds one flag, set by setSlipState and read by isSlipping, recording whether the list is being
 * swiped by finger.
 */
package com.telnovel.palmchatforpad.util.image;

/**
 * ListView 滚动动作时控制图片加载状态和处理参数
 */
public class ListViewAddOn{

	private boolean isSlipping;// 手指滑动时记录状态

	
	/**
	 * 是否是手动滑动轮
	 */
	public  boolean isSlipping() {
		return isSlipping;
	}
	
	public void setSlipState(boolean isSlipping) {
		this.isSlipping = isSlipping;
	}



}
