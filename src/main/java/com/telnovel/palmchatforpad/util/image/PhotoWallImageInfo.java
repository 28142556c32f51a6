/*
 * Describes one photo wall image by afid, format and sn, stored as a file under the avatar cache
 * in a folder named by format. The constructor derives the key, makes the directory and fixes
 * savePath. loadBitmap returns a 160 dp thumbnail from that file, or starts a
 * PhotoWallImageDownloadWorker and returns null so the image arrives through the worker. The
 * caller's progress bar is kept and handed back by getProgressBar.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;

import java.io.File;

/**
 * PhotoWall 上显示图片的controller
 */
public class PhotoWallImageInfo extends BaseImageInfo {
	public static final String TAG = PhotoWallImageInfo.class.getCanonicalName();
	protected ProgressBar mProgressBar;
	protected String afid,savePath,sn,format,serverUrl;
	/**
	 * Stays -1 and is passed as the index argument of the direct download call.
	 */
	protected int index = -1;
	private boolean needCache = true;
	
	public PhotoWallImageInfo( String afid,String sn,String format,String serverUrl,ProgressBar mProgressBar,ImageViewCallBack.ZoomViewCallBack zoomCallBack) {
		this.afid = afid;
		this.sn = sn;
		this.format = format;
		this.serverUrl = serverUrl;
		this.mProgressBar = mProgressBar;
		
		// Both url and savePath come from getKey. An empty sn makes the key null, and the worker
		// then answers with code 4096 instead of downloading.
		url = getKey();
		initDir();
		setCallback(new ImageViewCallBack());
	}
	
	
	private void initDir(){
		File avatarDir = new File(RequestConstant.AVATAR_CACHE + format);
		if (!avatarDir.exists()) {
			avatarDir.mkdirs(); // make path
		}
		// For example, afid a1, format jpg and sn 7 give the path AVATAR_CACHE plus jpg/a1jpg7.
		this.savePath = RequestConstant.AVATAR_CACHE + format + File.separator + getKey();
	}
	
	public String getgSavePath() {
		return savePath;
	}
	
	
	@Override
	public String getKey() {
		// The key joins afid, format and sn with no separator, and it is null when sn is null or
		// empty.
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
		// The 160 dp sides match the size the worker decodes after a download, so cached and fresh
		// thumbnails agree.
		Bitmap bitmap = ImageUtil.getImageThumbnail2(savePath, CommonUtils.dip2px(PalmchatApp.getApplication(), 160), CommonUtils.dip2px(PalmchatApp.getApplication(), 160));
		if (bitmap == null || bitmap.isRecycled()) {
			// A missing, unreadable or recycled file triggers a download, and the method returns
			// null meanwhile.
			loadImage();
			bitmap = null;
		}
		return bitmap;
	}
	
	public void loadImage() {
		setDownloading(true);
		PhotoWallImageDownloadWorker worker = new PhotoWallImageDownloadWorker(this);
		ResourceDownloader.singleton.download(worker);
	}

	
	@Override
	public String getFileName() {
		return null;
	}
	@Override
	public boolean needDownLoad() {
		// Returns false because loadBitmap starts the download on its own.
		return false;
	}

	@Override
	public Bitmap getDefaultBitmap() {
		return null;
	}


	@Override
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
}
