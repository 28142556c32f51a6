/*
 * A frame cell for one photo-wall entry. It holds an image view that fills the frame with centre
 * cropping, and a centred progress bar that starts hidden. The entity and index are kept as given
 * for callers to read.
 */
package com.telnovel.palmchatforpad.ui.customview.photos;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.ui.customview.MyImageView;

/**
 * A photo-wall cell: the picture and a progress bar shown while it loads.
 */
public class Photo extends FrameLayout {
	public WallEntity entity;
	public int index;
	public MyImageView imageView;
	public ProgressBar progressBar;

	public Photo(Context context, WallEntity entity, int index) {
		super(context);
		this.entity = entity;
		this.index = index;
		imageView = new MyImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		// Added after the image view, so the FrameLayout draws it on top.
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
