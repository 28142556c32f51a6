/*
 * Callback that receives a request code paired with a result code.
 */
package com.telnovel.palmchatforpad.listener;

public interface ReqCodeListener {
	public void reqCode(int reqCode, int resultCode);
}
