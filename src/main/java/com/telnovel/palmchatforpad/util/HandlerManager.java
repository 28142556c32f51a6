package com.telnovel.palmchatforpad.util;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of handlers by id. Several handlers may share one id (29 is used by the
 * contacts pane and by the make-friend screen), and each of them gets its own copy of a message.
 */
public class HandlerManager {

	private static final SparseArray<List<Handler>> handlers = new SparseArray<List<Handler>>();

	public static void registerHandler(int id, Handler handler) {
		synchronized (handlers) {
			List<Handler> list = handlers.get(id);
			if (list == null) {
				list = new ArrayList<Handler>();
				handlers.put(id, list);
			}
			if (!list.contains(handler)) {
				list.add(handler);
			}
		}
	}

	public static void unregisterHandler(int id, Handler handler) {
		synchronized (handlers) {
			List<Handler> list = handlers.get(id);
			if (list != null) {
				list.remove(handler);
			}
		}
	}

	public static void notifyMessage(int id, Message msg) {
		List<Handler> targets;
		synchronized (handlers) {
			List<Handler> list = handlers.get(id);
			if (list == null) {
				return;
			}
			targets = new ArrayList<Handler>(list);
		}
		for (Handler handler : targets) {
			Message copy = Message.obtain(msg);
			copy.setTarget(handler);
			copy.sendToTarget();
		}
	}

	public static void notifyMessage(int id, int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		notifyMessage(id, msg);
	}
}
