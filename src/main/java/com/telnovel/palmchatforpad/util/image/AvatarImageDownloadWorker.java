/*
 * Fetches one contact's avatar for the shared downloader and hands the decoded bitmap back through
 * notifyCaller. download() reuses an avatar already saved at savePath, starts an asynchronous core
 * HTTP download into savePath + "_tmp", or fails at once when there is no sn. Each branch reaches
 * AfOnResult, either directly or as the core's callback. AfOnResult moves the temp file into
 * place, decodes it, removes the URL from ResourceDownloader and notifies. The worker and its
 * AvatarImageInfo share the downloading flag and the save paths.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;

public class AvatarImageDownloadWorker extends DownloadWorker<Bitmap> implements AfHttpResultListener, AfHttpProgressListener {

	private AvatarImageInfo imageInfo;
	private Bitmap bitmap;
	private static String TAG = AvatarImageDownloadWorker.class.getCanonicalName();
	public AvatarImageDownloadWorker(AvatarImageInfo info)
	{
		this(info, ImageLoader.getInstance().getHandler());
	}

	public AvatarImageDownloadWorker(AvatarImageInfo info,Handler handler) {
		super(info.getUrl(), handler);
		this.imageInfo=info;
		// The key is registered with ImageLoader and is the same value later passed to removeUrl,
		// so both must use this string; for an avatar, getUrl and getKey both return afid + format
		// + sn.
		url=info.getKey();
		ImageLoader.getInstance().registerUrl(url, info);
	}

	@Override
	protected Bitmap download() {
		// Without an sn the info has no key, so no request is made.
		if(!StringUtil.isNullOrEmpty(imageInfo.sn))
        {
            Bitmap localBitmap = ImageUtil.getBitmapFromFile(imageInfo.savePath, false);
	        if(FileUtils.fileIsExists(imageInfo.savePath) && localBitmap != null)
	    	{
                localBitmap.recycle();
	    		// A saved file that decodes is reported as success with code 0 and no HTTP handle
	    		// (-1); the probe bitmap is recycled because AfOnResult does its own decoding.
	    		AfOnResult(-1, 154,0, 200, this, imageInfo.savePath);
	    	}else
		    {
		    	AfPalmchat core=PalmchatApp.getApplication().mAfCorePalmchat;
				// The core writes to savePath + "_tmp" and calls this worker back for both
				// progress and result; the returned handle is only logged.
				int httpHandle=core.AfHttpAvatarDownload(imageInfo.afid, imageInfo.savePath + "_tmp",null, imageInfo.format, imageInfo.index, imageInfo.serverUrl, false, imageInfo.savePath, this, this);
				
				PalmchatLogUtils.e(TAG, "----Download--Avatar----Key:"+imageInfo.getKey()+"----handler:"+httpHandle);
		    }
        }
		else
		{
			// Code 4096 is nonzero, so AfOnResult takes the failure branch: the URL is removed and
			// the caller is notified with whatever bitmap holds.
			AfOnResult(-1, 154,4096, 200, this, imageInfo.savePath);
		}
		// Returns the field as it stands when download() ends; the asynchronous branch sets it
		// only when the core later calls AfOnResult.
		return bitmap;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	@Override
	public void AfOnProgress(int http_handle, int flag,int rate, Object user_data) {
		
	}

	@Override
	public void AfOnResult(int httpHandle,int flag, int code,int http_code, Object result, Object user_data) {
		
		PalmchatLogUtils.e(TAG, "----Download--Avatar----Flag:"+flag+"----Code:"+code+"----ImageInfo:"+imageInfo.getKey()+"----handler:"+httpHandle);
		
		// Cleared on every outcome, success or failure, before the caller is notified.
		imageInfo.setDownloading(false);
		if(code==0)
		{
			// The bitmap is decoded only if the temp file is renamed onto savePath; otherwise the
			// field keeps its previous value, null on a first result.
			if(ImageUtil.renameFile(imageInfo.savePath+"_tmp", imageInfo.savePath))
		     {
		    	 bitmap=ImageUtil.getBitmapFromFile(imageInfo.savePath, false);
		     }
		     
		     ResourceDownloader.singleton.removeUrl(url);
			 notifyCaller(bitmap);
		}else
		{
			PalmchatLogUtils.d("WXL","error###########"+imageInfo.savePath+" _____" +"----Code:"+code);
			AfPalmchat core=PalmchatApp.getApplication().mAfCorePalmchat;
			if (code == -83 || code == -84) {//clear the stored head image path for these codes
				core.AfDbSetHeadImagePath(imageInfo.afid, null);
				
				AfFriendInfo friend =CacheManager.getInstance().searchAllFriendInfo(imageInfo.afid);
				if(friend != null)
				{
					friend.head_img_path = null;
				}
				
				ResourceDownloader.singleton.removeUrl(url);
				
				notifyCaller(bitmap);

			}else {
				ResourceDownloader.singleton.removeUrl(url);
				notifyCaller(bitmap);
			}
		}			
	}

}
