package com.telnovel.palmchatforpad.ui.activity.main.building;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.AfPalmchat;
import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.MyActivityManager;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.customview.SlidingMenu;

/**
 * Base of the app's fragments. onAttach sets context, fragmentActivity, menu, app and
 * mAfCorePalmchat; subclasses call setContentView(layout) in onCreateView after
 * super.onCreateView and return mMainView.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected Activity context;
	/** The host; null when the host is not a BaseFragmentActivity. */
	protected BaseFragmentActivity fragmentActivity;
	/** The main screen's sliding menu; null in other hosts. */
	protected SlidingMenu menu;
	protected AfPalmchat mAfCorePalmchat;
	protected PalmchatApp app;
	protected View mMainView;
	/** True between onResume and onPause. */
	protected boolean mFragmentVisible;

	private LayoutInflater mInflater;
	private ViewGroup mContainer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		if (activity instanceof BaseFragmentActivity) {
			fragmentActivity = (BaseFragmentActivity) activity;
			menu = fragmentActivity.getSlidingMenu();
		}
		app = (PalmchatApp) activity.getApplication();
		mAfCorePalmchat = app.mAfCorePalmchat;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getScreenManager().pushFragment(this);
	}

	/** Keeps the inflater and container for setContentView; returns mMainView. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContainer = container;
		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mFragmentVisible = true;
	}

	@Override
	public void onPause() {
		mFragmentVisible = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MyActivityManager.getScreenManager().popFragment(this);
		super.onDestroy();
	}

	/** Inflates the layout into mMainView. */
	public void setContentView(int layoutResId) {
		LayoutInflater inflater = mInflater != null ? mInflater : LayoutInflater.from(context);
		mMainView = inflater.inflate(layoutResId, mContainer, false);
	}

	public View findViewById(int id) {
		return mMainView == null ? null : mMainView.findViewById(id);
	}

	/** A string that can be read also while the fragment is detached. */
	public String getFragString(int resId) {
		if (context != null) {
			return context.getString(resId);
		}
		return PalmchatApp.getApplication().getString(resId);
	}

	/** Shows f in the host's container with the given id. */
	public void replaceFragment(int containerId, Fragment f) {
		if (getActivity() == null) {
			return;
		}
		getActivity().getSupportFragmentManager().beginTransaction().replace(containerId, f).commitAllowingStateLoss();
	}

	public void showProgressDialog() {
		if (fragmentActivity != null) {
			fragmentActivity.showProgressDialog(R.string.please_wait);
		}
	}

	public void dismissProgressDialog() {
		if (fragmentActivity != null) {
			fragmentActivity.dismissProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
