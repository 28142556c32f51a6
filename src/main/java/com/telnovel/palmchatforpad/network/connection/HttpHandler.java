/*
 * Handler that turns request-status messages into feedback on a BaseActivity. Code 0 shows a
 * please-wait dialog. Code 2 dismisses it and passes msg.obj to succeed(). Code 1 dismisses it,
 * logs the Exception in msg.obj and shows a network-unavailable toast. Subclasses can override the
 * protected hooks.
 */
package com.telnovel.palmchatforpad.network.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.ToastManager;

import org.json.JSONObject;

public class HttpHandler extends Handler {

	/**
	 * Must be a BaseActivity, because each dialog call casts it and would throw ClassCastException
	 * otherwise.
	 */
	private Context context;

	public HttpHandler(Context context) {
		this.context = context;
	}

	protected void start() {
		((BaseActivity) context).showProgressDialog(R.string.please_wait);
	}

	protected void succeed(Object data) {
		((BaseActivity) context).dismissProgressDialog();
	}

	protected void failed(JSONObject jObject) {
		((BaseActivity) context).dismissProgressDialog();
	}

	protected void otherHandleMessage(Message msg) {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// request started
		case 0:
			start();
			break;
		// request succeeded
		case 2:
			((BaseActivity) context).dismissProgressDialog();
			succeed(msg.obj);
			break;
		// connection failed
		case 1:
			((BaseActivity) context).dismissProgressDialog();
			Exception e = (Exception) msg.obj;
			e.printStackTrace();
			PalmchatLogUtils.e(context.getClass().getSimpleName(),
					"connection fail." + e.getMessage());
			ToastManager.getInstance().show(context,context.getString(R.string.network_unavailable));
			break;
		}
		// Runs after every message, including codes the switch ignores, so a subclass can react to
		// any code.
		otherHandleMessage(msg);
	}
}
