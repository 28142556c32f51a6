package com.telnovel.palmchatforpad;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Keeps the open screens: the base activities add themselves when created and remove
 * themselves when destroyed; the base fragments do the same.
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();
	private final List<Fragment> fragmentStack = new ArrayList<Fragment>();

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getScreenManager() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/** A copy of the open activities, oldest first; callers may pop while going through it. */
	public static List<Activity> getActivityStack() {
		MyActivityManager manager = getScreenManager();
		synchronized (manager) {
			return new ArrayList<Activity>(manager.activityStack);
		}
	}

	public synchronized void pushActivity(Activity activity) {
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/** Forgets the activity without finishing it (it is being destroyed). */
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes the activity and forgets it. */
	public void popActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		removeActivity(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public synchronized void pushFragment(Fragment fragment) {
		fragmentStack.remove(fragment);
		fragmentStack.add(fragment);
	}

	public synchronized void popFragment(Fragment fragment) {
		fragmentStack.remove(fragment);
	}

	/** The newest open BaseFragmentActivity, or null. */
	public synchronized BaseFragmentActivity getCurrentBaseFragmentActivity() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity instanceof BaseFragmentActivity) {
				return (BaseFragmentActivity) activity;
			}
		}
		return null;
	}

	/** Finishes every open activity (logout). */
	public void clear() {
		for (Activity activity : getActivityStack()) {
			popActivity(activity);
		}
		synchronized (this) {
			fragmentStack.clear();
		}
	}
}
