/*
 * Describes a network image to the image loader, in one of two addressing modes. TYPE_SN images
 * are keyed by afid, format and sn, and are stored under AVATAR_CACHE plus format. Every other
 * type is keyed by the download URL and stored under CR_CACHE, named by the core's md5 of that
 * URL. loadBitmap decodes savePath; if that fails, it queues a CommonImageDownloadWorker on
 * ResourceDownloader and returns null, so the image arrives later through the handler. Each
 * constructor sets type and the key fields before calling initDir, because savePath is built from
 * them.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfPalmchat;

import java.io.File;

public class CommonImageInfo extends BaseImageInfo {
	
	public static final String TAG = CommonImageInfo.class.getCanonicalName();
	
	 protected int type;
	    public static final int TYPE_SN = 8000;
	    public static final int TYPE_URL = 8001;
	    public static final int OTHER_TYPE = 8002;
	    public static final int TYPE_PREDICT_DEFAULT_NO_STRETCH = 8003;
	 	public static final int TYPE_PREDICT_DEFAULT_STRETCH = 8004;
	/**
	 * Stays -1 unless changed elsewhere; it is passed to the core's avatar download.
	 */
	protected int index = -1;
	protected String afid;
	protected String sn;
	protected String format;
	protected String serverUrl;
	protected String downloadUrl;
	protected String md5;
	protected String groupId;
	protected String name;
	private boolean needCache = true;
	// for download
	protected String savePath;
	protected ProgressBar mProgressBar;
	protected ImageViewCallBack.ZoomViewCallBack zoomCallBack;
	protected boolean isSingle = false;
	
	
	public CommonImageInfo(String downloadUrl) {
		type = TYPE_URL;
		this.downloadUrl = downloadUrl;
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		// A null downloadUrl throws here, because getBytes is called on it. The bytes use the
		// platform default charset.
		md5 = core.AfGetmd5(downloadUrl.getBytes());
		url = getKey();
		initDir();
		setCallback(new ImageViewCallBack());
	}

	/**
	 * Set the type for Common Image Cache
	 * 
	 * @param downloadUrl
	 * @param type
	 *            one of the following five integers;<p>
	 * <li> TYPE_SN = 8000;                
     * <li> TYPE_URL = 8001;
     * <li> OTHER_TYPE = 8002;              
     * <li>TYPE_PREDICT_DEFAULT_NO_STRETCH = 8003;
     * <li>TYPE_PREDICT_DEFAULT_STRETCH = 8004;
	 * 
	 */
	public CommonImageInfo(String downloadUrl, int type) {
		this.type = type;
		this.downloadUrl = downloadUrl;
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		md5 = core.AfGetmd5(downloadUrl.getBytes());
		url = getKey();
		initDir();
		setCallback(new ImageViewCallBack());
	}
	
	public CommonImageInfo(String downloadUrl, int type, boolean isSingle) {
		this.type = type;
		this.isSingle = isSingle;
		this.downloadUrl = downloadUrl;
		AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
		md5 = core.AfGetmd5(downloadUrl.getBytes());
		Log.e("downloadUrl", downloadUrl+"|"+md5);
		url = getKey();
		initDir();
		setCallback(new ImageViewCallBack());
	}

	public CommonImageInfo(String afid, String sn, String format, String serverUrl,ProgressBar bar, ImageViewCallBack.ZoomViewCallBack zoomCallBack) {
		 // This constructor computes no md5, because TYPE_SN paths are built from getKey instead.
		 type = TYPE_SN;
		 this.afid = afid;
		 this.sn = sn;
		 this.format = format;
		 this.serverUrl = serverUrl;
		 mProgressBar = bar;
		 this.zoomCallBack = zoomCallBack;
		 url = getKey();
		 initDir();
		 setCallback(new ImageViewCallBack());
	}

	/**
	 * Creates the cache directory if it is missing, then fixes savePath. For TYPE_SN with format
	 * "160x160", the file is AVATAR_CACHE + "160x160" + separator + afid + "160x160" + sn. For
	 * other types, the file is CR_CACHE followed by the md5 string.
	 */
	private void initDir() {
		if (type == TYPE_SN) {
			File dir = new File(RequestConstant.AVATAR_CACHE + format);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			 savePath = RequestConstant.AVATAR_CACHE + format + File.separator + getKey();
		} else {
			File dir = new File(RequestConstant.CR_CACHE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			 savePath = RequestConstant.CR_CACHE  + md5;
		}
	}

	@Override
	public String getKey() {
		 // Null when sn is empty for TYPE_SN, or when downloadUrl is empty for other types.
		 String key = null;
		 if (type == TYPE_SN) {
			 if(!StringUtil.isNullOrEmpty(sn)){
				 key = afid +format+sn ;
			 }
		 } else {
			 if (!StringUtil.isNullOrEmpty(downloadUrl)) {
				 key = downloadUrl;
			 }
		 }
		 return key;
	}

	@Override
	public String getUrl() {
		 return getKey();
	}

	@Override
	public Bitmap getDefaultBitmap() {
		// Reads the 160x160 copy of the same avatar as a placeholder, using the same path layout
		// initDir builds for format "160x160".
		String path = RequestConstant.AVATAR_CACHE + "160x160" + File.separator + afid+ "160x160" + sn;
		return ImageUtil.readBitMap(path);
	}

	@Override
	public int getDefaultResourceID() {
		// TYPE_URL and any unlisted type fall through to normal_head_android.
		return type==TYPE_SN?R.color.color_photowall : (type == OTHER_TYPE? R.drawable.store_emoji_default_big :(
								type==TYPE_PREDICT_DEFAULT_NO_STRETCH?R.drawable.predit_team_default:(type==TYPE_PREDICT_DEFAULT_STRETCH?R.drawable.predit_banner_default:R.drawable.normal_head_android)));
	}

	@Override
	public boolean needDownLoad() {
		return  false;
	}


	@Override
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	@Override
	public boolean needCache() {
		return needCache;
	}

	public void loadImage() {
		// Marked before the worker is created; the worker's AfOnResult clears the flag.
		setDownloading(true);
		CommonImageDownloadWorker downloader = new CommonImageDownloadWorker(this);
		ResourceDownloader.singleton.download(downloader);
	}

	
	@Override
	public Bitmap loadBitmap() {
		Bitmap bitmap = null;
		bitmap = ImageUtil.getBitmapFromFile(savePath);
		if (bitmap == null||bitmap.isRecycled()) {
			// A missing or recycled file starts a download on every call, and null is returned
			// meanwhile.
			loadImage();
			return null;
		}
		return bitmap;
	}

	@Override
	public String getFileName() {

		return savePath;
	}
	
	@Override
	public String getType() {
		// For example, a TYPE_SN image returns "8000".
		return type+"";
	}
}
