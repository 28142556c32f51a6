/*
 * Per-photo events for a grid, plus byte codes for a photo cell, an add cell and a delete cell.
 */
package com.telnovel.palmchatforpad.ui.customview.photos;

public interface PhotoCallback {

	byte PhotoTypePhoto = 0;
	byte PhotoTypeAdd = 1;
	byte PhotoTypeDelete = 2;
	
	
	
	
	void photoTaped(Photo photo);	

	/**
	 * 点击删除photo的回调
	 */
	void deleteTaped(Photo photo);
	void photoMoveFinished(Photo photo);
}
