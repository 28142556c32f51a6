// Stand-in for the maker's native core library (com.core): request constants and the failure toast.
package com.core;

import android.content.Context;
import android.widget.Toast;

import com.telnovel.palmchatforpad.listener.ReqCodeListener;
import com.telnovel.palmchatforpad.util.ToastManager;

public class Consts {
	public static final int REQ_REG_BY_PHONE = 7;
	public static final int REQ_LONGIN_1 = 207;

	private static final Consts instance = new Consts();

	public static Consts getInstance() {
		return instance;
	}

	/** Shows the failure toast for a request's code (4096 = no network); a screen that listens for codes then gets the code, and its own message replaces the generic one. */
	public void showToast(Context ctx, int code, int flag, int http_code) {
		if (ctx == null || code == 0) return;
		boolean offline = code == AfPalmchat.CODE_NO_NETWORK;
		String name = offline ? "network_unavailable" : "req_failed";
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		String text = (id != 0 ? ctx.getString(id) : (offline ? "Network unavailable" : "Request failed")) + " (" + code + ")";
		if (offline) {
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			return;
		}
		ToastManager.getInstance().show(ctx, text);
		if (ctx instanceof ReqCodeListener) ((ReqCodeListener) ctx).reqCode(code, flag);
	}
}
