/*
 * Holds one process-wide controller for shared UI state: a current fragment, a map of named
 * Handlers, the make-friend and sort-interests fragments, and a login flag. Callers reach it
 * through getInstance() and use its getters and setters. exit() drops these references and the
 * instance, so the next getInstance() builds a fresh controller with an empty map and the flag
 * false.
 */
package com.telnovel.palmchatforpad.logic;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.telnovel.palmchatforpad.ui.activity.people.SortInterestsFragment;
import com.telnovel.palmchatforpad.ui.activity.social.MakeFriendFragment;

import java.util.HashMap;
import java.util.Map;

public class PalmchatController {

	private Fragment fragment;
	/**
	 * getHandlerMap() returns this map itself, so callers add or remove handlers in it directly.
	 */
	private Map<String, Handler> handlerMap = new HashMap<String, Handler>();
	private static PalmchatController instance;
	private MakeFriendFragment makeFriendFragment;
	private SortInterestsFragment sortInterestsFragment;
	private boolean isLoginSuccess;

	private PalmchatController() {
	}

	public static PalmchatController getInstance() {
		// The class lock ensures that concurrent first calls create only one instance.
		synchronized (PalmchatController.class) {
			if (instance == null) {
				instance = new PalmchatController();
			}
		}
		return instance;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public Map<String, Handler> getHandlerMap() {
		return handlerMap;
	}

	public void setHandlerMap(Map<String, Handler> handlerMap) {
		this.handlerMap = handlerMap;
	}

	public MakeFriendFragment getMakeFriendFragment() {
		return makeFriendFragment;
	}

	public void setMakeFriendFragment(MakeFriendFragment makeFriendFragment) {
		this.makeFriendFragment = makeFriendFragment;
	}

	public SortInterestsFragment getSortInterestsFragment() {
		return sortInterestsFragment;
	}

	public void setSortInterestsFragment(SortInterestsFragment sortInterestsFragment) {
		this.sortInterestsFragment = sortInterestsFragment;
	}

	public void exit() {
		handlerMap = null;
		makeFriendFragment = null;
		sortInterestsFragment = null;
		instance = null;
	}

	public boolean isLoginSuccess() {
		return isLoginSuccess;
	}

	public void setLoginSuccess(boolean isLoginSuccess) {
		this.isLoginSuccess = isLoginSuccess;
	}

}
