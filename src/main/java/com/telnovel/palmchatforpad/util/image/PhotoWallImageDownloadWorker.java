/*
 * Loads one photo wall image for a PhotoWallImageInfo and hands the caller a thumbnail sized 160
 * dp square. The constructor logs the URL and registers it with ImageLoader. download() then uses
 * a decodable file already at savePath, calls the core's direct avatar download, or reports code
 * 4096 at once when sn is empty. All paths end in AfOnResult, which releases the URL in
 * ResourceDownloader and calls notifyCaller.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfPalmchat;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;

/**
 * PhotoWall的图片显示下载worker
 */
public class PhotoWallImageDownloadWorker extends DownloadWorker<Bitmap> implements AfHttpResultListener, AfHttpProgressListener {
	private static String TAG = PhotoWallImageDownloadWorker.class.getCanonicalName();
	private PhotoWallImageInfo imageInfo;
	private Bitmap bitmap;

	public PhotoWallImageDownloadWorker(PhotoWallImageInfo imageInfo) {
			this(imageInfo, ImageLoader.getInstance().getHandler());
	}
	public PhotoWallImageDownloadWorker(PhotoWallImageInfo imageInfo, Handler handler) {
		super(imageInfo.getUrl(), handler);
		this.imageInfo = imageInfo;
		PalmchatLogUtils.e("---------PhotoWall---------------", imageInfo.getUrl());
		ImageLoader.getInstance().registerUrl(url, imageInfo);
	}

	@Override
	protected Bitmap download() {
		if (!StringUtil.isNullOrEmpty(imageInfo.sn)) {
			// Decoding the whole file only checks that it is readable; that copy is recycled
			// straight away.
			Bitmap localBitmap = ImageUtil.getBitmapFromFile(imageInfo.savePath);
			if (FileUtils.fileIsExists(imageInfo.savePath) && localBitmap != null) {
				// 本地已有文件，直接按下载成功处理
				localBitmap.recycle();
				// Handle -1 routes a local hit through the same success handling as a network
				// result, so bitmap is set before download() returns.
				AfOnResult(-1, 154, 0, -1, this, imageInfo.savePath);
			} else {
				AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
				// This call passes savePath itself as the target, with no _tmp suffix, along with
				// sn and a true flag. The worker listens for both result and progress.
				int httpHandle = core.AfHttpAvatarDownloadDirect(imageInfo.afid, imageInfo.savePath, imageInfo.sn, imageInfo.format, imageInfo.index, imageInfo.serverUrl, true,
						imageInfo.savePath, this, this);
				PalmchatLogUtils.e(TAG, "----Download--PhotoWall----Key:" + imageInfo.getKey() + "----handler:" + httpHandle);
			}
		} else {
			AfOnResult(-1, 154, 4096, -1, this, imageInfo.savePath);
		}
		// After a network request this returns the field as it stands; the decoded thumbnail is
		// delivered later through notifyCaller.
		return bitmap;
	}

	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress, Object user_data) {

	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.e("---------PhotoWall---------------", imageInfo.getUrl());
		PalmchatLogUtils.e(TAG, "----Download--PhotoWall----Flag:" + flag + "----Code:" + code + "----ImageInfo:" + imageInfo.getKey() + "----handler:" + httpHandle);
		if (code == 0) {
			// The 160 dp size is converted to pixels for the current screen density, so the
			// thumbnail size in pixels varies by device.
			bitmap = ImageUtil.getImageThumbnail2(imageInfo.savePath, CommonUtils.dip2px(PalmchatApp.getApplication(), 160), CommonUtils.dip2px(PalmchatApp.getApplication(), 160));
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
