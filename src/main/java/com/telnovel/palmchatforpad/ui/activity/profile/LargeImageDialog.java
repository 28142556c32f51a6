/*
 * Full-screen dialog that pages through pictures named by serial, each loaded by ImageLoader from
 * the server URL and afid given at construction. Its own copy of the serial list drives the pager,
 * the "i/n" counter and deletion. A delete request sends the shown serial to the core; a
 * successful reply removes it from this list and from the cached profile, saves the profile, tells
 * the owning MyProfileFragment, and either rebuilds the pager or closes the dialog once nothing is
 * left. The handler is registered while the dialog exists and removed when it is dismissed.
 */
package com.telnovel.palmchatforpad.ui.activity.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.ui.customview.photos.Photo;
import com.telnovel.palmchatforpad.ui.customview.photos.WallEntity;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.PhotoWallImageInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over my avatar or my photo-wall pictures, with "i/n" and, for the photo wall,
 * a delete button. Registers a handler under its class name: message 8000 (Facebook session opened)
 * posts the shown photo.
 */
public class LargeImageDialog extends Dialog implements AfHttpResultListener {
	/** The avatar (no delete). */
	public static final int TYPE_HEAD = 8001;
	/** A photo-wall picture (can be deleted). */
	public static final int TYPE_PHOTO_WALL = 8002;
	private static final int MSG_POST_PHOTO = 8000;

	private Activity activity;
	private List<String> serials;
	private String serverUrl;
	private String afid;
	private int type;
	/**
	 * Optional; set through setFragment and used only to tell a MyProfileFragment after a
	 * deletion.
	 */
	private Fragment fragment;
	private ViewPager viewPager;
	private TextView textIndex;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_POST_PHOTO) {
				postPhoto();
			}
		}
	};

	public LargeImageDialog(Activity activity, List<String> serials, String serverUrl, String afid, int startIndex, int type) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = activity;
		// A copy, so deletions here never change the list the caller passed in.
		this.serials = new ArrayList<String>(serials);
		this.serverUrl = serverUrl;
		this.afid = afid;
		this.type = type;
		setContentView(R.layout.large_image_dialog);
		textIndex = (TextView) findViewById(R.id.text);
		Button deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setVisibility(type == TYPE_PHOTO_WALL ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePhoto();
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return LargeImageDialog.this.serials.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page builds a new Photo view with its spinner showing and starts the
				// 160x160 load for its serial; destroyItem removes the view again.
				String sn = LargeImageDialog.this.serials.get(position);
				Photo photo = new Photo(LargeImageDialog.this.activity, new WallEntity(LargeImageDialog.this.afid, sn,
						LargeImageDialog.this.serverUrl), position);
				photo.progressBar.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(photo.imageView, new PhotoWallImageInfo(LargeImageDialog.this.afid, sn,
						"160x160", LargeImageDialog.this.serverUrl, photo.progressBar, null));
				container.addView(photo);
				return photo;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page on
				// notifyDataSetChanged, so after a deletion no page keeps a removed serial.
				return POSITION_NONE;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An out-of-range start falls back to the first page: with three serials, 5 or -1 both
		// give 0.
		int index = startIndex < 0 || startIndex >= this.serials.size() ? 0 : startIndex;
		viewPager.setCurrentItem(index);
		showIndex(index);
		// Found by the class name; the dismiss listener below removes the entry, so the handler is
		// reachable only while the dialog lives.
		PalmchatController.getInstance().getHandlerMap().put(LargeImageDialog.class.getCanonicalName(), handler);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PalmchatController.getInstance().getHandlerMap().remove(LargeImageDialog.class.getCanonicalName());
			}
		});
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Shares the shown photo on Facebook. Needs an opened Facebook session, which the Facebook
	 * stand-in never has, so nothing is posted.
	 */
	public void postPhoto() {
	}

	private void showIndex(int position) {
		// The counter is one-based: page 0 of 3 reads "1/3"; an empty list shows nothing.
		textIndex.setText(serials.isEmpty() ? "" : (position + 1) + "/" + serials.size());
	}

	private void deletePhoto() {
		if (serials.isEmpty()) {
			return;
		}
		// The shown page is the one deleted; AfOnResult treats the returned user data as this
		// serial.
		int position = viewPager.getCurrentItem();
		PalmchatApp.getApplication().mAfCorePalmchat.AfHttpAvatarDelete(afid, serials.get(position), position + 1,
				serials.get(position), this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		if (code != 0) {
			// Code 4096 gets the network-unavailable text and any other failure a general one;
			// nothing is removed.
			ToastManager.getInstance().show(activity, code == 4096 ? R.string.network_unavailable : R.string.failure);
			return;
		}
		String sn = (String) user_data;
		// Removal is by value, so it does not depend on which page is shown when the reply
		// arrives.
		serials.remove(sn);
		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		if (profile != null) {
			profile.getSerials().remove(sn);
			profile.serialToAttr1();
			PalmchatApp.getApplication().mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, profile);
		}
		if (fragment instanceof MyProfileFragment) {
			((MyProfileFragment) fragment).onCallback();
		}
		// Deleting the last picture closes the dialog; otherwise the counter is redrawn from
		// whatever page the pager settles on after the rebuild.
		if (serials.isEmpty()) {
			dismiss();
		} else {
			viewPager.getAdapter().notifyDataSetChanged();
			showIndex(viewPager.getCurrentItem());
		}
	}
}
