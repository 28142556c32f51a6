package com.telnovel.palmchatforpad.ui.activity.setting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request JSON objects. The session and IP variants start from makeBaseJson and return it
 * with no fields added.
 */
public class BaseJson {
	public static final int DEFAULT_LIMIT = 50;

	public JSONObject makeBaseJson() throws JSONException {
		JSONObject jsonReq = new JSONObject();
		return jsonReq;
	}

	public JSONObject makePBaseJson() throws JSONException {
		JSONObject jsonReq = new JSONObject();

		return null;
	}

	public JSONObject makePBaseSessionJson() throws JSONException {
		JSONObject jsonReq = makePBaseJson();

		return null;
	}

	public JSONObject makeBaseSessionJson() throws JSONException {
		JSONObject jsonReq = makeBaseJson();

		return jsonReq;
	}

	public JSONObject makeBaseSessionIpJson() throws JSONException {
		JSONObject jsonReq = makeBaseSessionJson();

		return jsonReq;
	}

	public JSONObject makeBaseIpJson() throws JSONException {
		JSONObject jsonReq = makeBaseJson();

		return jsonReq;
	}

}
