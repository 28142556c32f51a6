/*
 * Plain holder of a rectangle's origin and size as public floats; the empty constructor leaves all
 * four at zero.
 */
package com.telnovel.palmchatforpad.ui.customview.photos;

/**
 * A rectangle: origin and size.
 */
public class PPRect {
	public float x;
	public float y;
	public float width;
	public float height;

	public PPRect() {
	}

	public PPRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
