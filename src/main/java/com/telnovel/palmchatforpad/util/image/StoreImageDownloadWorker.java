/*
 * Downloads one store image into the info's save path through the core HTTP store download, then
 * decodes the saved file and hands the bitmap to the caller. The worker registers its URL with
 * ImageLoader when it is built. ResourceDownloader runs download(), and the core's result callback
 * AfOnResult frees the URL for later requests.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;

/**
 * <p>Description: Download pictures, request handle download address, save address</p>
 */
public class StoreImageDownloadWorker extends DownloadWorker<Bitmap> implements
		AfHttpResultListener, AfHttpProgressListener {
	private static String TAG = StoreImageDownloadWorker.class
			.getCanonicalName();
	private StoreImageInfo imageInfo;
	private Bitmap bitmap;

	public StoreImageDownloadWorker(StoreImageInfo imageInfo) {
		// Uses ImageLoader's shared handler when none is given.
		this(imageInfo, ImageLoader.getInstance().getHandler());
	}

	public StoreImageDownloadWorker(StoreImageInfo imageInfo, Handler handler) {
		super(imageInfo.getUrl(), handler);
		this.imageInfo = imageInfo;
		ImageLoader.getInstance().registerUrl(url, imageInfo);
	}

	@Override
	public void AfOnProgress(int httpHandle, int flag, int persent,
			Object user_data) {
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		PalmchatLogUtils.e(TAG,"----Download--store----" + "Flag:" + flag + "----Code:" + code+"----ImageInfo:"+imageInfo.getKey()+"----handler:"+httpHandle);
		imageInfo.setDownloading(false);
		if (code == 0) {
			if (imageInfo.mIsBanner) {
				// Banners are decoded as a thumbnail bounded by DISPLAYH wide and a third of that
				// high, so 1200 gives 400.
				bitmap = ImageUtil.getImageThumbnail2(
						imageInfo.savePath,
						ImageUtil.DISPLAYH, ImageUtil.DISPLAYH / 3);
			} else {
				bitmap = ImageUtil
						.getBitmapFromFile(imageInfo.savePath);
			}
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		} else if (code ==  -83) {
			// Every branch frees the URL and notifies, so a failed image can be requested again;
			// on failure the bitmap field is still null unless an earlier decode set it.
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		}else{
			// Any other failure: report it to the caller
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		}
	}

	@Override
	protected Bitmap download() {
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		core.AfHttpStoreDownload(imageInfo.downloadUrl, null,CacheManager.getInstance().getScreenType(),
				imageInfo.savePath, false, null, this, null);
		// Returns the field as it stands when the call returns; the decoded result reaches the
		// caller through notifyCaller in AfOnResult.
		return bitmap;
	}
}
