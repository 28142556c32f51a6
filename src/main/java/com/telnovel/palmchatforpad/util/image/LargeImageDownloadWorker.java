/*
 * Loads one large image for a LargeImageInfo and hands a 100 by 100 thumbnail to the caller. The
 * constructor registers the URL with ImageLoader. download() then takes one of three paths: it
 * treats a decodable file already at savePath as a finished download, asks the core library to
 * fetch the image, or reports code 4096 at once when sn is empty. Each path ends in AfOnResult,
 * which releases the URL in ResourceDownloader and calls notifyCaller.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfPalmchat;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;

/**
 * 大图的download worker
 */
public class LargeImageDownloadWorker extends DownloadWorker<Bitmap> implements AfHttpResultListener, AfHttpProgressListener {
	private static String TAG = LargeImageDownloadWorker.class.getCanonicalName();
	private LargeImageInfo imageInfo;
	private Bitmap bitmap;

	public LargeImageDownloadWorker(LargeImageInfo imageInfo) {
			this(imageInfo, ImageLoader.getInstance().getHandler());
	}
	public LargeImageDownloadWorker(LargeImageInfo imageInfo, Handler handler) {
		super(imageInfo.getUrl(), handler);
		this.imageInfo = imageInfo;
		ImageLoader.getInstance().registerUrl(url, imageInfo);
	}

	@Override
	protected Bitmap download() {
		if (!StringUtil.isNullOrEmpty(imageInfo.sn)) {
			// The whole file is decoded only to prove it is readable. That copy is recycled
			// straight away, and AfOnResult decodes the thumbnail later.
			Bitmap localBitmap = ImageUtil.getBitmapFromFile(imageInfo.savePath);
			if (FileUtils.fileIsExists(imageInfo.savePath) && localBitmap != null) {
				// 本地已有文件，直接按下载成功处理
				localBitmap.recycle();
				// Called directly with handle -1 so a local hit takes the same path as a finished
				// download; bitmap is therefore already set when download() returns.
				AfOnResult(-1, 154, 0, -1, this, imageInfo.savePath);
			} else {
				AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
				// The core gets savePath plus _tmp as its first path and savePath again later.
				// This worker is passed as both the result listener and the progress listener.
				int httpHandle = core.AfHttpAvatarDownload(imageInfo.afid, imageInfo.savePath + "_tmp", null, imageInfo.format, imageInfo.index, imageInfo.serverUrl, false,
						imageInfo.savePath, this, this);
				PalmchatLogUtils.e(TAG, "----Download--PhotoWall----Key:" + imageInfo.getKey() + "----handler:" + httpHandle);
			}
		} else {
			AfOnResult(-1, 154, 4096, -1, this, imageInfo.savePath);
		}
		// On the network path this returns whatever the field holds at this moment; the thumbnail
		// itself reaches the caller through notifyCaller in AfOnResult.
		return bitmap;
	}

	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress, Object user_data) {

	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.e(TAG, "----Download--Large----Flag:" + flag + "----Code:" + code + "----ImageInfo:" + imageInfo.getKey() + "----handler:" + httpHandle);
		if (code == 0) {
			// Only code 0 decodes the file, reading a 100 by 100 thumbnail from savePath.
			bitmap = ImageUtil.getImageThumbnail(imageInfo.savePath, 100, 100);
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		} else if (code == -83) {
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		} else if (code == -84) {
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		} else {
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		}
	}

}
