/*
 * Fills one list from two sources that can answer in either order. ParseResponseData posts the
 * mutual-friend suggestions to mHandler with what 55, and the core's user search answers
 * AfOnResult with flag 35. Each source keeps its own list, and show() rebuilds the adapter from
 * both every time with the mutual suggestions first, so whichever result comes second never
 * discards the first.
 */
package com.telnovel.palmchatforpad.ui.activity.people;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfSearchUserParam;

import java.util.ArrayList;
import java.util.List;

/**
 * People you may know: the mutual-friend suggestions (ParseResponseData, type 55) followed by the
 * users the core's user search returns, without my friends and me. A row's head opens the profile.
 */
public class PeopleYouMayKnowOneFragment extends BaseFragment implements AfHttpResultListener {

	/**
	 * Upper bound on the number of users the search asks for.
	 */
	private static final int LIMIT = 50;

	private PeopleYouMayKnowTwoAdapter mAdapter;
	private List<AfFriendInfo> mMutual = new ArrayList<AfFriendInfo>();
	private List<AfFriendInfo> mPeople = new ArrayList<AfFriendInfo>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, since
			// show() needs the views.
			if (msg.what == 55 && isAdded()) {
				mMutual = (List<AfFriendInfo>) msg.obj;
				show();
			}
		}
	};

	public PeopleYouMayKnowOneFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.people_you_may_know_one_fragment);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_people_you_may_know);
		findViewById(R.id.back_button).setOnClickListener(this);
		mAdapter = new PeopleYouMayKnowTwoAdapter(context, null, new ListViewAddOn());
		((ListView) findViewById(R.id.screens_list)).setAdapter(mAdapter);

		// Both requests start here each time the view is created, so a re-created view asks again.
		new ParseResponseData(context, null, 55, mHandler).start();
		AfSearchUserParam param = new AfSearchUserParam();
		param.limit = LIMIT;
		mAfCorePalmchat.AfHttpSearchUser(param, 0, this);
		return mMainView;
	}

	private void show() {
		List<AfFriendInfo> all = new ArrayList<AfFriendInfo>(mMutual);
		all.addAll(mPeople);
		mAdapter.notifyFriendSetChanged(all);
		findViewById(R.id.screens_empty).setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// Only flag 35 is the user search; other flags, and any result after detachment, are
		// ignored.
		if (!isAdded() || flag != 35) {
			return;
		}
		if (code != 0) {
			// On an error the previous mPeople stays and show() still runs, so the mutual
			// suggestions are kept on screen.
			Consts.getInstance().showToast(context, code, flag, http_code);
		} else if (result != null) {
			String myAfid = CacheManager.getInstance().getMyProfile().afId;
			mPeople.clear();
			for (AfFriendInfo f : (AfFriendInfo[]) result) {
				// Drops me and anyone already in the cached friend list: of three results where
				// one is me and one is a friend, only one is kept.
				if (!f.afId.equals(myAfid) && CacheManager.getInstance().findAfFriendInfoByAfId(f.afId) == null) {
					mPeople.add(f);
				}
			}
		}
		show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			if (menu != null) {
				menu.showMenu();
			} else if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
