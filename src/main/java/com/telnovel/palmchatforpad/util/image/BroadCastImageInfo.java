/*
 * Describes one broadcast picture for the image loader. It is keyed either by its download URL or,
 * for previews, by a cache path built from an MD5 of the URL. Each constructor records the type
 * and URLs, hashes downloadUrl through the core, then computes the key and savePath. loadBitmap
 * reads savePath and, when that fails, queues a BroadCastCommonImageDownloadWorker. That worker
 * reads type, downloadUrl, savePath and the progress bar directly. For previews, getDefaultBitmap
 * offers the saved thumbnail as a placeholder.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfPalmchat;

import java.io.File;

public class BroadCastImageInfo extends BaseImageInfo {
    public static final String TAG = BroadCastImageInfo.class.getCanonicalName();
    /**
     * OTHER_TYPE is set by the constructors without a type argument, and PREVIEW_TYPE changes
     * keying, savePath and failure handling; PREVIEW_THUMB_NO_DOWNLOAD_TYPE is not tested in this
     * class.
     */
    public static final int OTHER_TYPE = 8002;
    public static final int PREVIEW_TYPE = 8003;
    public static final int PREVIEW_THUMB_NO_DOWNLOAD_TYPE = 8004;
    private boolean needCache = true;
    public String source_pic_url;
    public String downloadUrl;
    protected String thumb_url;
    public int type;
    protected ProgressBar mProgressBar;
    protected ImageViewCallBack.ZoomViewCallBack zoomCallBack;
    protected String name;
    protected String serverUrl;
    protected String savePath;
    protected int index = -1;
    /**
     * MD5 of downloadUrl from the core, used as the file name under CR_CACHE; getDefaultBitmap
     * overwrites it with the thumbnail's MD5.
     */
    protected String md5;
    protected boolean isSingle = false;
    protected String groupId;

    public BroadCastImageInfo(int type, String thumb_url, String downloadUrl, ProgressBar mProgressBar, ImageViewCallBack.ZoomViewCallBack zoomCallBack, String source_pic_url) {
        super();
        this.type = type;
        this.thumb_url = thumb_url;
        this.downloadUrl = downloadUrl;
        this.mProgressBar = mProgressBar;
        this.zoomCallBack = zoomCallBack;
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        // downloadUrl must not be null, since getBytes is called on it, and the hash must exist
        // before initDir builds the path from it.
        md5 = core.AfGetmd5(downloadUrl.getBytes());
        // For PREVIEW_TYPE the key is savePath, which initDir has not yet set, so url is null
        // here; for other types it is downloadUrl.
        url = getKey();
        initDir();
        this.source_pic_url = source_pic_url;
        setCallback(new ImageViewCallBack());
    }

    public BroadCastImageInfo(int type, String downloadUrl, boolean isSingle, ImageViewCallBack.ZoomViewCallBack zoomCallBack, String source_pic_url) {
        super();
        this.type = type;
        this.isSingle = isSingle;
        this.downloadUrl = downloadUrl;
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        md5 = core.AfGetmd5(downloadUrl.getBytes());
        url = getKey();
        initDir();
        this.source_pic_url = source_pic_url;
        this.zoomCallBack = zoomCallBack;
        setCallback(new ImageViewCallBack());
    }

    public BroadCastImageInfo(String downloadUrl, int type, boolean isSingle, String source_pic_url) {
        super();
        this.type = type;
        this.isSingle = isSingle;
        this.downloadUrl = downloadUrl;
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        md5 = core.AfGetmd5(downloadUrl.getBytes());
        Log.e("downloadUrl", downloadUrl + "|" + md5);
        url = getKey();
        initDir();
        setCallback(new ImageViewCallBack());
        this.source_pic_url = source_pic_url;
    }

    public BroadCastImageInfo(String downloadUrl, ProgressBar mProgressBar, ImageViewCallBack.ZoomViewCallBack zoomCallBack, String source_pic_url) {
        super();
        type = OTHER_TYPE;
        this.downloadUrl = downloadUrl;
        this.mProgressBar = mProgressBar;
        this.zoomCallBack = zoomCallBack;
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        md5 = core.AfGetmd5(downloadUrl.getBytes());
        url = getKey();
        initDir();
        this.source_pic_url = source_pic_url;
        setCallback(new ImageViewCallBack());
    }

    public BroadCastImageInfo(String downloadUrl, boolean isSingle, ImageViewCallBack.ZoomViewCallBack zoomCallBack, String source_pic_url) {
        super();
        type = OTHER_TYPE;
        this.isSingle = isSingle;
        this.downloadUrl = downloadUrl;
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        md5 = core.AfGetmd5(downloadUrl.getBytes());
        url = getKey();
        initDir();
        this.source_pic_url = source_pic_url;
        this.zoomCallBack = zoomCallBack;
        setCallback(new ImageViewCallBack());
    }

    public BroadCastImageInfo(String downloadUrl, boolean isSingle, String source_pic_url) {
        super();
        type = OTHER_TYPE;
        this.isSingle = isSingle;
        this.downloadUrl = downloadUrl;
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        md5 = core.AfGetmd5(downloadUrl.getBytes());
        url = getKey();
        initDir();
        this.source_pic_url = source_pic_url;
        setCallback(new ImageViewCallBack());
    }

    public BroadCastImageInfo(String downloadUrl, boolean isSingle, String source_pic_url, ImageViewCallBack.ZoomViewCallBack zoomCallBack) {
        super();
        type = BroadCastImageInfo.OTHER_TYPE;
        this.isSingle = isSingle;
        this.downloadUrl = downloadUrl;
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        md5 = core.AfGetmd5(downloadUrl.getBytes());
        url = getKey();
        initDir();
        this.source_pic_url = source_pic_url;
        this.zoomCallBack = zoomCallBack;
        setCallback(new ImageViewCallBack());
    }

    private void initDir() {
        File dir = new File(RequestConstant.CR_CACHE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (getKey() != null && getKey().contains("http://")) {
            savePath = RequestConstant.CR_CACHE + md5;
        } else {
            if (type == PREVIEW_TYPE) {
                savePath = RequestConstant.CR_CACHE + md5;
            } else {
                savePath = getKey();
            }
        }
    }

    @Override
    public String getKey() {

        String key = null;
        // A preview is keyed by its file path, and only when thumb_url is set; all other types are
        // keyed by downloadUrl. Empty inputs give a null key.
        if (type == PREVIEW_TYPE) {
            key = StringUtil.isNullOrEmpty(thumb_url) ? null : savePath;
        } else {
            key = StringUtil.isNullOrEmpty(downloadUrl) ? null : downloadUrl;
        }
        return key;
    }

    @Override
    public String getUrl() {
        return getKey();
    }

    @Override
    public int getDefaultResourceID() {
        return R.color.color_login_bg;
    }

    @Override
    public boolean needCache() {
        return needCache;
    }

    @Override
    public Bitmap loadBitmap() {
        // A missing, undecodable or recycled file starts a download and returns null; the result
        // arrives later through the worker's notifyCaller.
        Bitmap temp = ImageUtil.getBitmapFromFile(savePath, false);
        if (temp == null || temp.isRecycled()) {
            temp = null;
            loadImage();
        }

        return temp;
    }

    public void loadImage() {
        // Set before queuing; the worker clears it on any result.
        this.setDownloading(true);
        BroadCastCommonImageDownloadWorker worker = new BroadCastCommonImageDownloadWorker(this);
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
        Bitmap temp = null;
        // For a preview with a thumbnail URL, the placeholder is the file at CR_CACHE +
        // MD5(thumb_url). The md5 field is replaced, but savePath, computed earlier, keeps the
        // full image's hash. Other cases fall back to the full file at savePath.
        if (type == PREVIEW_TYPE && !TextUtils.isEmpty(thumb_url)) {
            AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
            md5 = core.AfGetmd5(thumb_url.getBytes());

            temp = ImageUtil.getBitmapFromFile(RequestConstant.CR_CACHE + md5, false);
        } else {
            temp = ImageUtil.getBitmapFromFile(savePath, false);
        }
        return temp;
    }

    @Override
    public ProgressBar getProgressBar() {
        // Null for constructors that take no progress bar; the worker checks for null before
        // hiding it.
        return mProgressBar;
    }

}
