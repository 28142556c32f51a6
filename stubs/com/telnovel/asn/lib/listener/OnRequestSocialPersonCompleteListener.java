// Stand-in for the social sign-in library (com.telnovel.asn.lib): answer of a person request.
package com.telnovel.asn.lib.listener;

import com.telnovel.asn.lib.SocialPerson;

public interface OnRequestSocialPersonCompleteListener {
	void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson person);

	void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
