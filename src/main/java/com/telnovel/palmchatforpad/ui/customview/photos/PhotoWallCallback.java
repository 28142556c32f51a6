/*
 * Wall-level events by index: moving a photo between indexes, tapping one, and add and delete
 * actions.
 */
package com.telnovel.palmchatforpad.ui.customview.photos;

public interface PhotoWallCallback {

	void photoWallMovePhotoFromIndex(int fromIndex, int toIndex);
	void photoWallPhotoTaped(int index);
	void photoWallDeleteAction();
	void deleteAction();
	
	void photoWallDeleteFinish();
	void photoWallAddAction();
	
}
