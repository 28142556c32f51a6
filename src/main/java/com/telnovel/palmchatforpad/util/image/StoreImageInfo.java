/*
 * Describes one store image, keyed by its download URL and cached on disk in CR_CACHE under the
 * MD5 of that URL. loadBitmap reads the cached file. When the file is missing or unusable, it
 * starts a StoreImageDownloadWorker through ResourceDownloader and returns null. The banner and
 * detail flags pick the decode size and the default drawable.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfPalmchat;

import java.io.File;

/**
 * <p>Description:BaseImageInfo subclass, used to download store pictures</p>
 */
public class StoreImageInfo extends BaseImageInfo {
	public static final String TAG = StoreImageInfo.class.getCanonicalName();
	public String content;
	public String sdIconPath;

	public static final int TYPE_URL = 8001;
	public static final float STORE_BANNER_RATE = 2.4f;
	protected String savePath;
	protected String downloadUrl;
	protected String format;
	protected String afid;
	protected String name;
	protected String serverUrl;
	protected String sn;
	protected String groupId;
	protected String md5;
	protected int index = -1;
	protected ImageViewCallBack.ZoomViewCallBack zoomCallBack;
	private boolean needCache = true;
	protected Handler handler;
	private boolean mIsDetail;

	protected ProgressBar mProgressBar;
	protected boolean mIsBanner;

	public StoreImageInfo(String url) {
		this.downloadUrl = url;
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		// The file name comes from the MD5 of the full URL, so each distinct URL gets its own
		// file; a null URL throws here.
		md5 = core.AfGetmd5(url.getBytes());
		this.url = getKey();
		initDir();
		setCallback(new ImageViewCallBack());
	}

	public StoreImageInfo(String url, Handler handler) {
		this.downloadUrl = url;
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		md5 = core.AfGetmd5(url.getBytes());
		this.url = getKey();
		this.handler = handler;
		initDir();
		setCallback(new ImageViewCallBack());
	}

	public StoreImageInfo(String url, boolean isBanner){
		this.downloadUrl = url;
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		md5 = core.AfGetmd5(url.getBytes());
		this.url = getKey();
		initDir();
		setCallback(new ImageViewCallBack());
		this.mIsBanner = isBanner;
	}

	public void setIsDetail(boolean isDetail) {
		mIsDetail = isDetail;
	}

	private void initDir() {
		File dir = new File(RequestConstant.CR_CACHE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// CR_CACHE is used as a plain prefix, so it must end with a separator for the file to land
		// inside the directory.
		savePath = RequestConstant.CR_CACHE + md5;
	}

	@Override
	public String getKey() {
		// Null or empty URLs give a null key, which getUrl and the worker's URL then share.
		if (StringUtil.isNullOrEmpty(downloadUrl)) {
			return null;
		}
		return downloadUrl;
	}

	@Override
	public String getUrl() {
		return getKey();
	}

	@Override
	public int getDefaultResourceID() {
		// The banner flag wins over the detail flag; detail picks the big emoji placeholder.
		return mIsBanner ? R.drawable.banner_default : (mIsDetail ? R.drawable.store_emoji_default_big : R.drawable.store_emoji_default);
	}

	@Override
	public boolean needCache() {
		return needCache;
	}

	@Override
	public Bitmap loadBitmap() {
		Bitmap bitmap;
		if (mIsBanner) {
			// Banner height follows the 2.4 width ratio, so a 720 wide display gives 300.
			int bannerHeight = (int) (ImageUtil.DISPLAYW/STORE_BANNER_RATE);
			bitmap = ImageUtil.getImageThumbnail2(
					savePath,
					ImageUtil.DISPLAYW, bannerHeight);
		} else {
			bitmap = ImageUtil.getBitmapFromFile(savePath);
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			// Even a decoded bitmap starts a download through the given handler;
			// ResourceDownloader drops it while that URL is still in flight.
			if(handler != null){
				loadImage(handler);
			}
		} else {
			// Null signals that there is no bitmap yet; the downloaded one arrives later through
			// the worker's notification.
			loadImage();
			return null;
		}
		return bitmap;
	}

	public void loadImage() {
		setDownloading(true);
		StoreImageDownloadWorker worker = new StoreImageDownloadWorker(this);
		ResourceDownloader.singleton.download(worker);
	}
	
	public void loadImage(Handler handler) {
		setDownloading(true);
		StoreImageDownloadWorker worker = new StoreImageDownloadWorker(this,handler);
		ResourceDownloader.singleton.download(worker);
	}

	@Override
	public String getFileName() {
		return savePath;
	}

	@Override
	public boolean needDownLoad() {
		return false;
	}

	@Override
	public Bitmap getDefaultBitmap() {

		String path = "";
		String size = "160x160";
		// The path is the 160x160 avatar folder plus afid, 160x160 and sn, so afid a1 and sn 3 end
		// in a1160x1603.
		path = RequestConstant.AVATAR_CACHE + size + File.separator + afid
				+ size + sn;
		return ImageUtil.getBitmapFromFile(path);
	}

	@Override
	public ProgressBar getProgressBar() {
		return this.mProgressBar;
	}

}
