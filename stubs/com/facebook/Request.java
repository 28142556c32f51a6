// Stand-in for the Facebook Android SDK (com.facebook.Request): without a signed-in session every request fails.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class Request {
	static final int ERROR_NOT_SIGNED_IN = 190;

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final Callback callback;

	private Request(Session session, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, callback);
	}

	/** Answers on the main thread: an error unless the session is open (it never is). */
	public Request executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) callback.onCompleted(new Response(session != null && session.isOpened() ? null : new Response.Error(ERROR_NOT_SIGNED_IN)));
			}
		});
		return this;
	}
}
