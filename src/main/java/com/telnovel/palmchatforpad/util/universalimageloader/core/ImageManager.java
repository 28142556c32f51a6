package com.telnovel.palmchatforpad.util.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.core.AfResponseComm;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Description: Image Manager Class customize  the cache  which using the avatar cache.
 * Maps an afid to the avatar file name used by the custom file name generator.</p>
 */
public class ImageManager {
	public final static  String TAG = ImageManager.class.getSimpleName();
	private ConcurrentHashMap<String, String> fileNames;
	private static ImageManager instance = null;

	public ImageManager() {
		fileNames = new ConcurrentHashMap<String, String>();
	}

	/**
	 * Created lazily under the class lock.
	 */
	public static ImageManager getInstance() {
		synchronized (ImageManager.class) {
			if (instance == null) {
				instance = new ImageManager();
			}
		}
		return instance;
	}

	ConcurrentHashMap<String, String> getMap() {
		return fileNames;
	}

	/**
	 * Initializes the image loader with the avatar disc cache.
	 * 
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// The same folder StoreImageInfo.getDefaultBitmap reads avatars from.
		File cacheDir = new File(RequestConstant.AVATAR_CACHE
				+ "160x160" + File.separator);
		// LIFO loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir, new CustomFileNameGenerator()))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Displays the avatar of the given person, downloading it if it is not cached.
	 * 
	 * @param img
	 * @param person
	 */
	public void DisplayHomeImage(ImageView img, AfResponseComm.AfPeopleInfo person) {
		int imageId = R.drawable.head_female;
		// Sex 0 uses the male placeholder, and any other value the female one.
		if (person.sex == 0) {
			imageId = R.drawable.head_male;
		}
		// Must be registered before displayImage, because CustomFileNameGenerator reads this map
		// when naming the file, e.g. "a1" plus serial "3" gives "a1160x1603".
		fileNames.put(person.afid, person.afid + "160x160"
				+ person.getSerialFromHead());

		String surl = "http://%s/d/afid=%s&pixel=%s";
		surl = String.format(surl, person.getServerUrl(), person.afid,
				"160x160");

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageId)
				.showImageForEmptyUri(imageId)
				.showImageOnFail(imageId).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(surl, img, options);
	}

}
