/*
 * Shows a user's pictures in a full-screen pager. The intent supplies an afid, a list sns whose
 * entries are each passed to LargeImageInfo to fetch one picture, and the entry sn to open first.
 * initImages inflates one page per sns entry, requests a "64x64" picture for every page at once
 * and a "320x320" one for the opening page, then hands the prebuilt pages to a ViewPager. When a
 * page is selected, MyOnPageChangeListener requests the large picture if that page is not yet
 * flagged and updates the "n/total" counter. flags, views and imageList share the positions of sns
 * and are rebuilt together whenever initImages runs.
 */
package com.telnovel.palmchatforpad.ui.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.LargeImageCallback;
import com.telnovel.palmchatforpad.util.image.LargeImageInfo;

import java.text.NumberFormat;
import java.util.ArrayList;

public class LargeHeadActivity extends BaseActivity {

	public final static String TAG = "LargeHeadActivity";
	private ViewPager mViewPager;
	private int currIndex = 0;
    String afid;
	private ImageView mPageImg;
	String sn;
	private TextView textView;
	/**
	 * Has one entry per sns position and becomes true once a "320x320" load has been requested for
	 * that page, so onPageSelected asks for it only once.
	 */
	ArrayList<Boolean> flags;
	ArrayList<Boolean> smallFlags;
	ArrayList<String> sns;
	/**
	 * Holds the prebuilt pages in sns order; the adapter adds and removes these same objects and
	 * never inflates new ones.
	 */
	ArrayList<View> views;
	/**
	 * Holds the icon view of each page, at the same positions as views, so set() can target a page
	 * by position.
	 */
	private ArrayList<ImageView> imageList;
	NumberFormat nf = NumberFormat.getPercentInstance();
	boolean isHead;
	LayoutInflater mLi;
	View viewBack;
	int index;

	private void drawText(final int index) {
		if (textView == null) {
			textView = (TextView) findViewById(R.id.text);
		}
		// Java adds index + 1 before joining the string, so index 0 with three entries shows
		// "1/3", not "01/3".
		textView.setText(index + 1 + "/" + sns.size());
	}

	/**
	 * Shows the picture of the given size; only the "320x320" type sets the position's flag.
	 */
	private void set(final ImageView imageView, final int position, final String type) {
		// The callback draws only a non-null, unrecycled bitmap, so a failed or recycled load
		// leaves the current picture in place.
		ImageLoader.getInstance().displayImage(imageView, new LargeImageInfo(afid, sns.get(position), type, null,
				new LargeImageCallback() {
					@Override
					public void callback(Bitmap bitmap) {
						if (bitmap != null && !bitmap.isRecycled()) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}));
		// The flag is set as soon as the large load is requested, not when the bitmap arrives, so
		// a page is not requested again even if its load never delivered a bitmap.
		if ("320x320".equals(type)) {
			flags.set(position, true);
		}
	}

	// 初始化加载标记
	private void initFlags(final int size) {
		// Both lists start all false with one entry per position; flags.set in set() needs that
		// size or it throws IndexOutOfBoundsException.
		flags = new ArrayList<Boolean>();
		smallFlags = new ArrayList<Boolean>();
		for (int i = 0; i < size; i++) {
			flags.add(false);
			smallFlags.add(false);
		}
	}

	private void hiddenOptions() {
		viewBack.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image);
		viewBack = findViewById(R.id.op_layout);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				LargeHeadActivity.this.finish();
			}
		});		
		((TextView)findViewById(R.id.title_text)).setText("album");
		// The op_layout options bar is hidden before any page is built.
		hiddenOptions();
		initImages();
		View back_button = findViewById(R.id.back_button);
	
		// This replaces the listener set earlier in onCreate; both only finish the activity.
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				LargeHeadActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(final int keyCode,final KeyEvent event) {
		// Back finishes the activity, but false is returned for every key, so the event is still
		// reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private void initImages() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		afid = getIntent().getStringExtra(JsonConstant.KEY_AFID);
		isHead = getIntent().getBooleanExtra(JsonConstant.KEY_HEAD, true);
		sns = getIntent().getStringArrayListExtra("sns");
		// Drops one "add" entry so it gets no page; the sizes and positions below use the list
		// after removal.
		if (sns.contains("add")) {
			sns.remove("add");
		}
		initFlags(sns != null ? sns.size() : 0);
		sn = getIntent().getStringExtra("sn");
		index = sns.indexOf(sn);
		// A missing or unknown sn gives -1, which falls back to the first page; with sns [a, b, c]
		// and sn "b", the pager opens at 1.
		index = (index == -1) ? 0 : index;
		drawText(index);
		mLi = LayoutInflater.from(this);
		views = new ArrayList<View>();
		imageList = new ArrayList<ImageView>();
		// Every page gets a small picture request up front, and only the opening page also gets
		// the large one right away.
		for (int i = 0; i < sns.size(); i++) {
			View view = mLi.inflate(R.layout.larger_image_item, null);
			views.add(view);
			ImageView image = (ImageView) view.findViewById(R.id.icon);
			imageList.add(image);
			set(image, i, "64x64");
		}
		set(imageList.get(index), index, "320x320");
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			public boolean isViewFromObject(final View view, final Object object) {
				// instantiateItem returns the page view itself, so an identity check matches a
				// page to its key.
				return view == object;
			}

			public int getCount() {
				return views.size();
			}

			// The view is only detached; it stays in views and is added again when the pager
			// instantiates that position.
			public void destroyItem(final View container, final int position, final Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			public Object instantiateItem(final View container, final int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

			public void finishUpdate(final View container) {
			}

			public Parcelable saveState() {
				// Returning null means the adapter keeps no state across a save.
				return null;
			}

			public void restoreState(final Parcelable state, final ClassLoader loader) {
			}

			public void startUpdate(final View container) {
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		// Starts on sn's page, whose large picture and flag were already set above.
		mViewPager.setCurrentItem(index);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(final int arg0) {
		}

		@Override
		public void onPageScrolled(final int arg0,final float arg1,final int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {// 目前的page的index
			// Only the page equal to position is acted on; it is flagged the first time it is
			// selected.
			for (int i = 0; i < views.size(); i++) {
				if (i == position) {
					if (!flags.get(position)) {
						set(imageList.get(position), position, "320x320");
						Log.e(TAG, "\ufffd\ufffd\ufffd\u02ce\u05f4\ufffd?");
					}
					break;
				}
			}
			currIndex = position;
			// The counter follows the selected page, so position 2 of 5 shows "3/5".
			drawText(position);
		}

	}

	@Override
	public void findViews() {
		
	}

	@Override
	public void init() {
		
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode,final KeyEvent event) {
		// Dialog key events are never consumed here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change rebuilds everything from the intent: new pages, reset flags, a
		// new adapter and fresh picture requests, and the pager returns to sn's page rather than
		// the one being viewed.
		initImages();
	}
}
