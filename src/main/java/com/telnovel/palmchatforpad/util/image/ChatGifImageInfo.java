/*
 * Describes a chat GIF or emotion image that is already local, so it never downloads. The key, url
 * and file name are all the given path, and loadBitmap decodes either an app asset, for emotions,
 * or a file on disk.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

public class ChatGifImageInfo extends BaseImageInfo {
    public static final String TAG = ChatGifImageInfo.class.getCanonicalName();
    private boolean needCache = true;

    private String filePath;
    private boolean isEmotion;

    public ChatGifImageInfo(String filePath, boolean isEmotion) {
        super();
        this.filePath = filePath;
        this.isEmotion = isEmotion;
        PalmchatLogUtils.e(TAG, "----ChatImageInfo:" + filePath);
        url = getKey();
        setCallback(new ImageViewCallBack());
    }


    @Override
    public String getKey() {
        // An empty or null path gives a null key, and therefore a null url.
        return StringUtil.isNullOrEmpty(filePath) ? null : filePath;
    }

    @Override
    public String getUrl() {
        return getKey();
    }

    @Override
    public int getDefaultResourceID() {
        return R.color.white;
    }

    @Override
    public boolean needCache() {
        return needCache;
    }

    @Override
    public Bitmap loadBitmap() {
        PalmchatLogUtils.e(TAG, "----ChatImageInfo:loadBitmap----");
        Bitmap bitmap = null;
        try {
            // Emotions are opened from the APK's assets by relative path, other images as a file
            // path. An IOException is printed and null is returned, so the caller gets no bitmap
            // rather than an exception.
            if (isEmotion) {
                InputStream is = PalmchatApp.getApplication().getAssets().open(filePath);
                bitmap = ImageUtil.readBitMap(is);
            } else {
                bitmap = ImageUtil.readBitMap(filePath);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public String getFileName() {
        return filePath;
    }

    @Override
    public boolean needDownLoad() {
        // False, since the image is always read from assets or local storage.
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
