/*
 * Listens to the accelerometer only while resumed, registering in onResume and unregistering in
 * onPause. A reading past the threshold on any axis, coming at least SHAKE_INTERVAL after the last
 * accepted one, sends a user search of limit 50. AfOnResult keeps the results not found in the
 * friend cache and picks one of them at random into mFound, which decides whether the result view
 * or the empty view shows. Tapping the result opens ProfileActivity for mFound; back shows the
 * menu or finishes the activity.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfFriendInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfSearchUserParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shake to meet someone: a shake asks the core for users and shows one, picked at random among
 * those who are not yet friends; tapping it opens that user's profile.
 */
public class ShakeFrag extends BaseFragment implements SensorEventListener, AfHttpResultListener {

	/** Acceleration (m/s2, any axis) that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 15f;
	/** Shakes closer together than this (ms) count once. */
	private static final long SHAKE_INTERVAL = 2000;

	private SensorManager mSensorManager;
	/**
	 * Time of the last accepted shake; starting at 0 lets the first shake through.
	 */
	private long mLastShake;
	/**
	 * The user currently shown; null when the last search found no stranger.
	 */
	private AfFriendInfo mFound;
	private final Random mRandom = new Random();

	public ShakeFrag() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.shake_frag);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_shake);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.shake_result).setOnClickListener(this);
		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched on every resume. Without an accelerometer nothing is registered and shakes are
		// never seen.
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause, so no readings arrive while paused.
		stopShakeListener();
		super.onPause();
	}

	public void stopShakeListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// All three axes below the threshold means no shake. For example, values 3, 9.8 and 16
		// count as a shake because the third axis exceeds 15.
		if (Math.abs(v[0]) < SHAKE_THRESHOLD && Math.abs(v[1]) < SHAKE_THRESHOLD && Math.abs(v[2]) < SHAKE_THRESHOLD) {
			return;
		}
		long now = System.currentTimeMillis();
		// For example, a shake at 1000 ms after one at 0 is ignored and mLastShake stays 0, so the
		// wait is measured from the accepted shake.
		if (now - mLastShake < SHAKE_INTERVAL) {
			return;
		}
		mLastShake = now;
		AfSearchUserParam param = new AfSearchUserParam();
		// Only limit is set on the search; each accepted shake sends a new one.
		param.limit = 50;
		mAfCorePalmchat.AfHttpSearchUser(param, 0, this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// Replies that arrive after the fragment is detached, or that carry any other flag, are
		// ignored, so no view is touched.
		if (!isAdded() || flag != 35) {
			return;
		}
		if (code != 0) {
			Consts.getInstance().showToast(context, code, flag, http_code);
			return;
		}
		List<AfFriendInfo> strangers = new ArrayList<AfFriendInfo>();
		if (result != null) {
			for (AfFriendInfo f : (AfFriendInfo[]) result) {
				// Anyone already found in the friend cache is dropped.
				if (CacheManager.getInstance().findAfFriendInfoByAfId(f.afId) == null) {
					strangers.add(f);
				}
			}
		}
		// nextInt(size) picks evenly among the strangers. An empty list sets mFound to null, so an
		// older result is not kept.
		mFound = strangers.isEmpty() ? null : strangers.get(mRandom.nextInt(strangers.size()));
		// Exactly one of the result view and the empty view is visible after each reply.
		findViewById(R.id.shake_result).setVisibility(mFound == null ? View.GONE : View.VISIBLE);
		findViewById(R.id.screens_empty).setVisibility(mFound == null ? View.VISIBLE : View.GONE);
		if (mFound != null) {
			((TextView) findViewById(R.id.shake_result_name)).setText(StringUtil.isNullOrEmpty(mFound.name) ? mFound.afId : mFound.name);
			((TextView) findViewById(R.id.shake_result_detail)).setText(mFound.age + "  " + (mFound.region == null ? "" : mFound.region));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// When there is a sliding menu, back opens it; otherwise the activity closes.
			if (menu != null) {
				menu.showMenu();
			} else if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		case R.id.shake_result:
			// Taps before any result, or after an empty one, do nothing.
			if (mFound != null) {
				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, AfFriendInfo.friendToProfile(mFound));
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, mFound.afId);
				startActivity(intent);
			}
			break;
		}
	}
}
