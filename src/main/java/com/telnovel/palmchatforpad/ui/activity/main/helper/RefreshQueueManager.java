package com.telnovel.palmchatforpad.ui.activity.main.helper;

import java.util.LinkedList;

/**
 * Runs queued refreshes one after the other: a listener added here waits until the refresh before
 * it has finished (nextRefresh), then its startRefresh is called once.
 */
public class RefreshQueueManager {

	public interface RefreshListener {
		void startRefresh();
	}

	private static RefreshQueueManager instance;

	private final LinkedList<RefreshListener> queue = new LinkedList<RefreshListener>();

	private RefreshQueueManager() {
	}

	public static synchronized RefreshQueueManager getInstence() {
		if (instance == null) {
			instance = new RefreshQueueManager();
		}
		return instance;
	}

	public synchronized void addListener(RefreshListener listener) {
		if (listener != null && !queue.contains(listener)) {
			queue.add(listener);
		}
	}

	public synchronized void removeListener(RefreshListener listener) {
		queue.remove(listener);
	}

	/**
	 * Called when a refresh has finished; starts the next waiting one, if any.
	 */
	public void nextRefresh() {
		RefreshListener next;
		synchronized (this) {
			next = queue.poll();
		}
		if (next != null) {
			next.startRefresh();
		}
	}
}
