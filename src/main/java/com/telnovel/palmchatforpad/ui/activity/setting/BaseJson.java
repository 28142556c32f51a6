/*
 * Builds request JSON objects: makeBaseJson returns a new empty JSONObject, and the session, IP
 * and session-IP variants delegate down to it. The two P-prefixed methods return null instead.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJson {
	public static final int DEFAULT_LIMIT = 50;

	public JSONObject makeBaseJson() throws JSONException {
		return new JSONObject();
	}

	public JSONObject makePBaseJson() throws JSONException {
		return null;
	}

	public JSONObject makePBaseSessionJson() throws JSONException {
		JSONObject jsonReq = makePBaseJson();

		return null;
	}

	public JSONObject makeBaseSessionJson() throws JSONException {
		return makeBaseJson();
	}

	public JSONObject makeBaseSessionIpJson() throws JSONException {
		return makeBaseSessionJson();
	}

	public JSONObject makeBaseIpJson() throws JSONException {
		return makeBaseJson();
	}

}
