// Stand-in for the Facebook Android SDK (com.facebook.SessionState): the states of a session.
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
