// Stand-in for the social sign-in library (com.telnovel.asn.lib): answer of a sign-in.
package com.telnovel.asn.lib.listener;

public interface OnLoginCompleteListener {
	void onLoginSuccess(int socialNetworkID);

	void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
