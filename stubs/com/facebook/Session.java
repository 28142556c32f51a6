// Stand-in for the Facebook Android SDK (com.facebook.Session): nobody is ever signed in; opening ends in CLOSED_LOGIN_FAILED.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final Session active = new Session();
	private SessionState state = SessionState.CLOSED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions = new ArrayList<String>();

		public NewPermissionsRequest(android.support.v4.app.Fragment fragment, String... permissions) {
			for (String p : permissions) this.permissions.add(p);
		}
	}

	/** What a sign-in is for. */
	public static class OpenRequest {
		public OpenRequest(android.app.Activity activity) {
		}
	}

	/** A sign-in: nobody can sign in here, so it ends in CLOSED_LOGIN_FAILED. */
	public final void openForRead(OpenRequest request) {
		state = SessionState.CLOSED_LOGIN_FAILED;
	}

	public static Session getActiveSession() {
		return active;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	/** The permissions granted: none, as the session never opens. */
	public List<String> getPermissions() {
		return new ArrayList<String>();
	}

	/** Asking for permissions needs a sign-in, which fails. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		state = SessionState.CLOSED_LOGIN_FAILED;
	}
}
