/*
 * Fetches the image for a CommonImageInfo through the AfPalmchat core and posts the decoded bitmap
 * to the handler. Construction registers the info with ImageLoader under its url. download either
 * reuses an existing avatar file, starts an avatar download, or starts a plain file download,
 * always writing into savePath plus "_tmp". The core reports back through AfOnResult, which clears
 * the info's downloading flag, renames the temp file on success, removes url from
 * ResourceDownloader and notifies the caller. download returns the bitmap field, which only
 * AfOnResult assigns.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfPalmchat;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;

public class CommonImageDownloadWorker extends DownloadWorker<Bitmap> implements AfHttpResultListener,AfHttpProgressListener {
	
	private static String TAG=CommonImageDownloadWorker.class.getCanonicalName();
	private CommonImageInfo imageInfo;
	private Bitmap bitmap;
	
	public CommonImageDownloadWorker(CommonImageInfo imageInfo) {
		// Uses ImageLoader's handler, so results are delivered wherever that handler's looper
		// runs.
		this(imageInfo, ImageLoader.getInstance().getHandler());
	}
	
	public CommonImageDownloadWorker(CommonImageInfo imageInfo, Handler handler) {
		super(imageInfo.getUrl(), handler);
		this.imageInfo = imageInfo;
		ImageLoader.getInstance().registerUrl(url, imageInfo);
	}
	
	@Override
	protected Bitmap download(){
		if(imageInfo.type == CommonImageInfo.TYPE_SN){
			if(!StringUtil.isNullOrEmpty(imageInfo.sn)) {
				// The file is decoded only to prove it is readable; the decoded bitmap is recycled
				// at once.
				Bitmap localBitmap = ImageUtil.getBitmapFromFile(imageInfo.savePath);
    			if (FileUtils.fileIsExists(imageInfo.savePath)&&localBitmap!=null) {
    				localBitmap.recycle();
    				// Reports a result directly through AfOnResult with code 0, so no network
    				// request is made.
    				AfOnResult(-1, 154, 0, -1, this, imageInfo.savePath);
    			} else {
    				AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
    				// The worker passes itself as both result and progress listener. It downloads
    				// into the temp path, and the result handler renames that file to savePath.
    				int handle = core.AfHttpAvatarDownloadDirect(imageInfo.afid, imageInfo.savePath + "_tmp", imageInfo.sn, imageInfo.format, imageInfo.index, imageInfo.serverUrl, true, imageInfo.savePath, this, this);
    				PalmchatLogUtils.e(TAG, "----Download--Common----Key:"+imageInfo.getKey()+"----handler:"+handle);
    			}
			} else {
				// The nonzero code takes AfOnResult's final branch, which removes url without
				// notifying the caller.
				AfOnResult(-1, 154, 4096, -1, this, imageInfo.savePath);
			}
		} else {
			AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
			// Only a result listener is passed for plain URL downloads.
			core.AfHttpDownloadFile(imageInfo.downloadUrl, imageInfo.savePath + "_tmp", null, this, null);
		}
		return bitmap;
	}

	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress, Object user_data) {
		
		
	}

	@Override
	public void AfOnResult(int handle, int flag, int code, int http_code,Object result, Object user_data) {
		PalmchatLogUtils.e(TAG, "----Download--Common----Flag:"+flag+"----Code:"+code+"----ImageInfo:"+imageInfo.getKey()+"----handler:"+handle);
		// The flag is cleared before the code is checked, so every outcome ends the downloading
		// state set by loadImage.
		imageInfo.setDownloading(false);
		if (code == 0) {
			// The bitmap is decoded only if the temp file was renamed to savePath. Otherwise the
			// caller is notified with the current field value.
			if (ImageUtil.renameFile(imageInfo.savePath + "_tmp", imageInfo.savePath)) {
				bitmap = ImageUtil.getBitmapFromFile(imageInfo.savePath, false);
			}
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		}else if(code==-83){
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		}else if(code==-84){
			ResourceDownloader.singleton.removeUrl(url);
			notifyCaller(bitmap);
		} else {
			ResourceDownloader.singleton.removeUrl(url);
			if (imageInfo != null&&!CommonUtils.isNetworkAvailable(PalmchatApp.getApplication())) {
				if (imageInfo.getProgressBar() != null) {
					imageInfo.getProgressBar().setVisibility(View.GONE);
					ToastManager.getInstance().show(PalmchatApp.getApplication(), R.string.network_unavailable);
				}	
			}
		}	
	}
}
