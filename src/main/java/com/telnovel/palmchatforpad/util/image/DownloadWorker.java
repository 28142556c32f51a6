/*
 * Base class for workers that fetch the resource for one url. notifyCaller posts the result to the
 * handler as a DOWNLOAD_FINISHED message, carrying a Pair of url and result.
 */
package com.telnovel.palmchatforpad.util.image;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

public abstract class DownloadWorker<T> {
	private static String TAG = "DownloadWorker";
	protected String url;
	private Handler handler;

	public DownloadWorker(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public String getUrl() {
		return url;
	}

	protected void notifyCaller(T result) {
		Message message = new Message();
		message.what = ResourceDownloader.DOWNLOAD_FINISHED;
		message.obj = new Pair<String, T>(url, result);
		
		// The handler passed at construction must be non-null.
		handler.sendMessage(message);
	}

	protected abstract T download();
}
