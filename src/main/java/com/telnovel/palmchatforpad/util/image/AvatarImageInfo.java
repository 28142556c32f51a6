/*
 * Describes one user's avatar for the image loader. It derives a cache key afid + format + sn, a
 * file path under AVATAR_CACHE/format, and a default drawable chosen from sex and round or square
 * style. loadBitmap decodes the saved file. When the file is missing or unreadable, it marks
 * itself downloading and queues an AvatarImageDownloadWorker with ResourceDownloader. That worker
 * reads savePath, sn, afid and the other protected fields directly, then clears the flag.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;

import java.io.File;

public class AvatarImageInfo extends BaseImageInfo {
    public static final String TAG = AvatarImageInfo.class.getCanonicalName();
    private boolean needCache = true;
    /**
     * One third of the display width, used as both width and height of home grid thumbnails.
     */
    public static final int DISPLAY_HOME_GRID_WIDTH = ImageUtil.DISPLAYW / 3;
    /**
     * 100 dp converted to pixels for the application's display, passed to setMaxSize by every
     * constructor.
     */
    private static final int MAX_SIZE = ImageUtil.dip2px(PalmchatApp.getApplication(), 100.0F);

    protected String afid;
    protected String sn;
    protected String name;
    protected String format;
    protected String serverUrl;
    protected byte sex;
    protected String savePath;
    protected int index = -1;
    private int defaultHeadId = R.drawable.head_male;
    private boolean hasDecorator = true;//是否有头像框
    private boolean isRoundHead = true;//是否圆形
    private boolean isHomeGrid;


    public AvatarImageInfo(String afid, String sn, String name, String format, String serverUrl, byte sex) {
        super();
        this.afid = afid;
        this.sn = sn;
        this.name = name;
        this.format = format;
        this.serverUrl = serverUrl;
        this.sex = sex;
        // afid, format and sn must be set before getKey, and format before initDir, since both
        // read them; an empty sn gives a null key.
        url = getKey();
        initDir();
        // In this and the next constructor isRoundHead still has its default true here, so the
        // round default set is chosen.
        defaultHeadId = getDefaultHeadByName(name);
        setCallback(new ImageViewCallBack());
        setMaxSize(MAX_SIZE);
    }


    public AvatarImageInfo(String afid, String sn, String name, String format, String serverUrl, byte sex, boolean hasDecorator) {
        super();
        this.afid = afid;
        this.sn = sn;
        this.name = name;
        this.format = format;
        this.serverUrl = serverUrl;
        this.sex = sex;
        this.hasDecorator = hasDecorator;
        url = getKey();
        initDir();
        defaultHeadId = getDefaultHeadByName(name);
        setCallback(new ImageViewCallBack());
        setMaxSize(MAX_SIZE);
    }

    public AvatarImageInfo(String afid, String sn, String name, String format, String serverUrl, byte sex, boolean hasDecorator, boolean isRoundHead) {
        super();
        // isRoundHead is assigned before getDefaultHeadByName so the round or square default
        // follows the argument.
        this.isRoundHead = isRoundHead;
        this.afid = afid;
        this.sn = sn;
        this.name = name;
        this.format = format;
        this.serverUrl = serverUrl;
        this.sex = sex;
        this.hasDecorator = hasDecorator;
        url = getKey();
        initDir();
        defaultHeadId = getDefaultHeadByName(name);
        setCallback(new ImageViewCallBack());
        setMaxSize(MAX_SIZE);
    }

    public AvatarImageInfo(String afid, String sn, String name, String format, String serverUrl, byte sex, boolean hasDecorator, boolean isRoundHead, boolean isHomeGrid) {
        super();
        this.isRoundHead = isRoundHead;
        this.afid = afid;
        this.sn = sn;
        this.name = name;
        this.format = format;
        this.serverUrl = serverUrl;
        this.sex = sex;
        this.hasDecorator = hasDecorator;
        this.isHomeGrid = isHomeGrid;
        url = getKey();
        initDir();
        defaultHeadId = getDefaultHeadByName(name);
        setCallback(new ImageViewCallBack());
        setMaxSize(MAX_SIZE);
    }


    /**
     * Creates AVATAR_CACHE + format if absent and builds the path: afid "12", format "jpg", sn "7"
     * gives AVATAR_CACHE + "jpg" + separator + "12jpg7". With an empty sn the key is null and
     * string concatenation makes the file name "null".
     */
    private void initDir() {
        File dir = new File(RequestConstant.AVATAR_CACHE + format);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        savePath = RequestConstant.AVATAR_CACHE + format + File.separator + getKey();
    }

    @Override
    public String getKey() {
        return StringUtil.isNullOrEmpty(sn) ? null : afid + format + sn;
    }

    @Override
    public String getUrl() {
        return getKey();
    }

    @Override
    public int getDefaultResourceID() {
        return defaultHeadId;
    }

    /**
     * The name argument is not read; sex 0 selects the male drawable and any other value the
     * female one, from the round (…2) or the square set.
     */
    private int getDefaultHeadByName(String name) {
        return isRoundHead ? (sex == 0 ? R.drawable.head_male2 : R.drawable.head_female2)
                : (sex == 0 ? R.drawable.head_male : R.drawable.head_female);
    }

    @Override
    public Bitmap getDefaultBitmap() {
        return null;
    }

    @Override
    public boolean needCache() {
        return needCache;
    }

    @Override
    public Bitmap loadBitmap() {
        Bitmap temp;
        // Home grid heads are decoded as thumbnails bounded by DISPLAY_HOME_GRID_WIDTH on each
        // side; all others are decoded in full.
        if (isHomeGrid) {
            temp = ImageUtil.getImageThumbnail3(savePath, DISPLAY_HOME_GRID_WIDTH, DISPLAY_HOME_GRID_WIDTH);
        } else {
            temp = ImageUtil.getBitmapFromFile(savePath, false);
        }
        // A missing, undecodable or recycled bitmap starts a download and null is returned; the
        // image reaches the caller later through the worker's notifyCaller.
        if (temp == null || temp.isRecycled()) {
            temp = null;
            loadImage();
        }

        return temp;
    }

    public void loadImage() {
        // The flag is set before the worker is queued; the worker clears it in AfOnResult.
        this.setDownloading(true);
        AvatarImageDownloadWorker worker = new AvatarImageDownloadWorker(this);
        ResourceDownloader.singleton.download(worker);
    }

    @Override
    public String getFileName() {
        return savePath;
    }

    @Override
    public boolean needDownLoad() {
        // Always true here, unlike the broadcast and chat GIF infos.
        return true;
    }

    @Override
    public ProgressBar getProgressBar() {
        // no progress bar
        return null;
    }

    public boolean getIsRoundHead() {
        return isRoundHead;
    }

    public boolean getIsHomeGridHead() {
        return isHomeGrid;
    }
}
