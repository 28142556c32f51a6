/*
 * Downloads one broadcast image for the shared downloader. download() asks the core to write
 * downloadUrl to savePath + "_tmp". AfOnResult then renames the temp file onto savePath, decodes
 * it, removes the URL from ResourceDownloader and notifies the caller. Previews get feedback on
 * failure: a toast and a hidden progress bar. Only success or code -83 notifies; any other failure
 * just unregisters the URL.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfPalmchat;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;

public class BroadCastCommonImageDownloadWorker extends DownloadWorker<Bitmap> implements AfHttpResultListener, AfHttpProgressListener {

    private BroadCastImageInfo imageInfo;
    private Bitmap bitmap;
    private static String TAG = BroadCastCommonImageDownloadWorker.class.getCanonicalName();

    public BroadCastCommonImageDownloadWorker(BroadCastImageInfo info) {
        this(info, ImageLoader.getInstance().getHandler());
    }

    public BroadCastCommonImageDownloadWorker(BroadCastImageInfo info, Handler handler) {
        super(info.getUrl(), handler);
        this.imageInfo = info;
        // Registers the info under url, the same value later passed to removeUrl on every outcome.
        ImageLoader.getInstance().registerUrl(url, info);
    }

    @Override
    public void AfOnProgress(int http_handle, int flag, int rate, Object user_data) {

    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {

        PalmchatLogUtils.e(TAG, "----Download--Common----Flag:" + flag + "----Code:" + code + "----ImageInfo:" + imageInfo.getKey() + "----handler:" + httpHandle);

        imageInfo.setDownloading(false);
        if (code == 0) {
            // Decoding happens only after the temp file is moved onto savePath, so the final path
            // is read only once the core reports success.
            if (ImageUtil.renameFile(imageInfo.savePath + "_tmp", imageInfo.savePath)) {
                bitmap = ImageUtil.getBitmapFromFile(imageInfo.savePath);
            }
            ResourceDownloader.singleton.removeUrl(url);
            notifyCaller(bitmap);
        } else {
            // Only previews show failure feedback; the toast and the progress bar change touch
            // views, which Android expects on the main thread.
            if (imageInfo.type == BroadCastImageInfo.PREVIEW_TYPE) {
                Toast.makeText(PalmchatApp.getApplication().getApplicationContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                if (imageInfo.getProgressBar() != null) {
                    imageInfo.getProgressBar().setVisibility(View.GONE);
                }
            }
            // Of the failure codes, only -83 notifies the caller, passing the current bitmap; any
            // other code leaves the caller without a callback.
            if (code == -83) {
                ResourceDownloader.singleton.removeUrl(url);
                notifyCaller(bitmap);
            } else {
                ResourceDownloader.singleton.removeUrl(url);
            }
        }
    }

    @Override
    protected Bitmap download() {
        // A preview with no downloadUrl fails at once with code 4096, which shows the toast but
        // does not notify; other types always issue the request. The core's handle is not kept.
        if (imageInfo.type == BroadCastImageInfo.PREVIEW_TYPE) {
            if (!StringUtil.isNullOrEmpty(imageInfo.downloadUrl)) {
                AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
                core.AfHttpBroadcastDownload(imageInfo.downloadUrl, imageInfo.savePath + "_tmp", null, this);
            } else {
                AfOnResult(-1, 154, 4096, -1, this, imageInfo.savePath);
            }
        } else {
            AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
            core.AfHttpBroadcastDownload(imageInfo.downloadUrl, imageInfo.savePath + "_tmp", null, this);
        }
        // Returns the field as it is now; the downloaded bitmap is set and delivered in
        // AfOnResult.
        return bitmap;
    }
}
