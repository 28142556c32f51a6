/*
 * Turns a list of WallEntity items into Photo cells and lays them out as equal squares, four per
 * row, with a density-scaled gap between them. setData rebuilds every cell, loads pictures through
 * ImageLoader, gives the add cell a fixed drawable, and routes each click to photoTaped.
 * photoTaped does nothing until both setData and setMyProfileFragment have been called.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.profile.LargeImageDialog;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.customview.photos.Photo;
import com.telnovel.palmchatforpad.ui.customview.photos.PhotoCallback;
import com.telnovel.palmchatforpad.ui.customview.photos.WallEntity;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.PhotoWallImageInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo wall of my profile: square cells, four per row. A picture opens the large-image dialog
 * (which can delete it); the "add" cell starts the camera/gallery menu of MyProfileFragment.
 */
public class PhotoWallView extends ViewGroup implements PhotoCallback {
	private static final int COLUMNS = 4;
	private static final int GAP_DP = 4;
	public LargeImageDialog largeImageDialog;
	private Activity activity;
	/**
	 * This is the caller's own list. removeAddPhoto removes entries from it, and photoTaped reads
	 * it to build the picture order.
	 */
	private List<WallEntity> entities;
	private MyProfileFragment myProfileFragment;

	public PhotoWallView(Context context) {
		super(context);
	}

	public PhotoWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(Activity activity, List<WallEntity> entities, AfProfileInfo profileInfo) {
		this.activity = activity;
		this.entities = entities;
		removeAllViews();
		if (entities == null) {
			return;
		}
		for (int i = 0; i < entities.size(); i++) {
			final Photo photo = new Photo(getContext(), entities.get(i), i);
			WallEntity entity = photo.entity;
			if (entity.type == PhotoTypeAdd) {
				photo.imageView.setImageResource(R.drawable.album_add_btn_selector);
			} else {
				photo.progressBar.setVisibility(View.VISIBLE);
				PhotoWallImageInfo info = new PhotoWallImageInfo(entity.afid, entity.sn, "160x160", entity.serverUrl,
						photo.progressBar, null);
				ImageLoader.getInstance().displayImage(photo.imageView, info);
			}
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					photoTaped(photo);
				}
			});
			addView(photo);
		}
		requestLayout();
	}

	public void setMyProfileFragment(MyProfileFragment fragment) {
		myProfileFragment = fragment;
	}

	/** Drops the "add" cell (the wall is full). */
	public void removeAddPhoto() {
		// Walks from the last child down, so removing a cell does not shift the indices still to
		// be visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Photo photo = (Photo) getChildAt(i);
			if (photo.entity.type == PhotoTypeAdd) {
				removeViewAt(i);
				if (entities != null) {
					entities.remove(photo.entity);
				}
			}
		}
	}

	private int gap() {
		return (int) (GAP_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width spec can report a size of zero, which would make the cell size
		// negative, so the screen width is used instead.
		if (width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// Five gaps span four columns: one on each side and three between. For example, a width of
		// 1000px at density 2 gives a gap of 8 and a cell of (1000 - 40) / 4 = 240.
		int cell = (width - gap() * (COLUMNS + 1)) / COLUMNS;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		}
		// Rows round up: 6 cells give (6 + 3) / 4 = 2 rows. With the example above, the height is
		// 2 * 248 + 8 = 504.
		int rows = (count + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, rows * (cell + gap()) + gap());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int gap = gap();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cell = child.getMeasuredWidth();
			// The column is i % 4 and the row is i / 4. In the example, cell 5 sits at column 1,
			// row 1, so left = top = 8 + 248 = 256.
			int left = gap + (i % COLUMNS) * (cell + gap);
			int top = gap + (i / COLUMNS) * (cell + gap);
			child.layout(left, top, left + cell, top + cell);
		}
	}

	@Override
	public void photoTaped(Photo photo) {
		if (myProfileFragment == null || activity == null) {
			return;
		}
		if (photo.entity.type == PhotoTypeAdd) {
			// A wall picture needs an avatar first.
			AfProfileInfo me = CacheManager.getInstance().getMyProfile();
			// Without a head serial the user is asked to set an avatar. Otherwise the photo-wall
			// action is recorded on the fragment and in the cache before the menu opens.
			if (me == null || StringUtil.isNullOrEmpty(me.getSerialFromHead())) {
				myProfileFragment.showSetPhotoWallDialog();
			} else {
				myProfileFragment.currentAction = MyProfileFragment.AF_ACTION_PHOTO_WALL;
				CacheManager.getInstance().setCurAction(myProfileFragment.currentAction);
				myProfileFragment.alertMenu();
			}
		} else {
			// The dialog's list holds only real pictures, so the start index comes from the tapped
			// cell's sn in that list, not from its cell position.
			List<String> sns = new ArrayList<String>();
			for (WallEntity entity : entities) {
				if (entity.type != PhotoTypeAdd) {
					sns.add(entity.sn);
				}
			}
			largeImageDialog = new LargeImageDialog(activity, sns, photo.entity.serverUrl, photo.entity.afid,
					sns.indexOf(photo.entity.sn), LargeImageDialog.TYPE_PHOTO_WALL);
			largeImageDialog.setFragment(myProfileFragment);
			largeImageDialog.show();
		}
	}

	@Override
	public void deleteTaped(Photo photo) {
	}

	@Override
	public void photoMoveFinished(Photo photo) {
	}
}
