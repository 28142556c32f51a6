/*
 * Describes a large image by afid, format and sn and keeps it as a file under the avatar cache.
 * The constructor builds the key, makes the format directory and sets savePath. loadBitmap returns
 * a 100 by 100 thumbnail from that file, or starts a LargeImageDownloadWorker through
 * ResourceDownloader and returns null so the image arrives later.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;

import java.io.File;

public class LargeImageInfo extends BaseImageInfo {
	public static final String TAG = LargeImageInfo.class.getCanonicalName();
	protected LargeImageCallback callback;
	protected String afid,savePath,sn,format,serverUrl;
	/**
	 * Stays -1 here and is passed as the index argument of the core download call.
	 */
	protected int index = -1;
	private boolean needCache = true;
	
	public LargeImageInfo( String afid,String sn,String format,String serverurl,LargeImageCallback callback) {
		this.afid = afid;
		this.sn = sn;
		this.format = format;
		this.callback = callback;
		this.serverUrl = serverurl;
		// url is set before initDir, but both come from getKey. When sn is empty the key is null,
		// and the worker then reports code 4096 without fetching.
		url = getKey();
		initDir();
		setCallback(new ImageViewCallBack());
	}
	
	
	private void initDir(){
		File avatarDir = new File(RequestConstant.AVATAR_CACHE + format);
		if (!avatarDir.exists()) {
			avatarDir.mkdirs(); // make path
		}
		// For example, afid a1, format jpg and sn 7 give the key a1jpg7 and the path AVATAR_CACHE
		// plus jpg/a1jpg7.
		this.savePath = RequestConstant.AVATAR_CACHE + format + File.separator + getKey();
	}

	@Override
	public String getKey() {
		// The key joins afid, format and sn with no separator, and it is null whenever sn is null
		// or empty.
		return  StringUtil.isNullOrEmpty(sn)?null:afid+format+sn;
	}
	@Override
	public int getDefaultResourceID() {
		return R.drawable.bg_gallery_downloadfailed;
	}
	@Override
	public boolean needCache() {
		return needCache;
	}
	@Override
	public Bitmap loadBitmap() { 
		Bitmap bitmap = ImageUtil.getImageThumbnail(savePath, 100, 100);
		if (bitmap == null || bitmap.isRecycled()) {
			// A missing, unreadable or recycled file starts a download, and null is returned for
			// now.
			loadImage();
			bitmap = null;
		}
		return bitmap;
	}
	
	public void loadImage() {
		setDownloading(true);
		LargeImageDownloadWorker worker = new LargeImageDownloadWorker(this);
		ResourceDownloader.singleton.download(worker);
	}

	
	@Override
	public String getFileName() {
		return null;
	}
	@Override
	public boolean needDownLoad() {
		// Returns false; the download for this type is started from loadBitmap instead.
		return false;
	}

	@Override
	public Bitmap getDefaultBitmap() {
		return null;
	}


	@Override
	public ProgressBar getProgressBar() {
		return null;
	}
}
