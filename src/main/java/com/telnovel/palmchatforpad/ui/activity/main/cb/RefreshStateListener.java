package com.telnovel.palmchatforpad.ui.activity.main.cb;

/**
 * Told by the home chat adapters that their data changed and the chat list must be rebuilt.
 */
public interface RefreshStateListener {

	void onRefreshState();
}
