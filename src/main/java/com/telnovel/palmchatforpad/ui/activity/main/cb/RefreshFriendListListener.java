package com.telnovel.palmchatforpad.ui.activity.main.cb;

/**
 * Told by the contacts adapter that the friend list must be shown again from the start.
 */
public interface RefreshFriendListListener {

	void onRefreshFriendList();
}
