// Stand-in for the Facebook Android SDK (com.facebook.widget.PickerFragment): a list fragment of Facebook data.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;

public class PickerFragment<T> extends Fragment {
	private TextView view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/** Loading needs a signed-in session; there is none, so the list stays empty. */
	public void loadData(boolean forceReload) {
		if (view != null && !Session.getActiveSession().isOpened()) view.setText("Not signed in to Facebook");
	}
}
