/*
 * Keeps decoded bitmaps and GIF drawables in two separate in-memory LRU maps, each with its own
 * lock and byte total. The two maps share a single limit. Each put adds the entry's byte size to
 * its total and then evicts from the least recently accessed end until the total is at or under
 * the limit. Eviction drops entries without recycling them, while clear and clearGif recycle every
 * bitmap they hold.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.GifDrawalbe;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MemoryCache Bitmap内存缓存
 */
public class MemoryCache {
	private static final String TAG = "MemoryCache";
	/**
	 * The third constructor argument true puts the map in access order, so a get moves an entry to
	 * the tail and iteration starts at the least recently used one.
	 */
	private Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);
	private Map<String, GifDrawalbe> cacheGif = new LinkedHashMap<String, GifDrawalbe>(10, 1.5f, true);
	private long size = 0; // 缓存大小
	private long sizeGif = 0; // 缓存大小
	/**
	 * Compared separately against size and sizeGif, so each map may hold up to the full limit.
	 */
	private long limit; // 缓存上限
	private Object lock = new Object();
	private Object lockGif = new Object();

	public MemoryCache(long limit) {
		this.limit = limit;
	}

	public Bitmap get(String id) {
		synchronized (lock) {
			// lru(最近最少使用算法)
			return !cache.containsKey(id) ? null : cache.get(id);
		}
	}

	public GifDrawalbe getGif(String id) {
		synchronized (lockGif) {
			// lru(最近最少使用算法)
			return !cacheGif.containsKey(id) ? null : cacheGif.get(id);
		}
	}

	/**
	 * Any exception inside, including one from sizing, is printed and swallowed, so the caller
	 * never sees a failed put.
	 */
	public void put(String id, Bitmap bitmap) {
		try {
			synchronized (lock) {
				// 若缓存中已有key，先减去key-value对应value的大小，之后再对缓存的大小重新赋值
				if (cache.containsKey(id)) {
					Bitmap bm = cache.get(id);
					// Subtracting the replaced value first keeps size equal to the sum over the
					// current entries when a key is stored again.
					size -= getSizeInBytes(bm);
				}
				cache.put(id, bitmap);
				PalmchatLogUtils.i(TAG, "image_put------- key : " + id + " bitmap id : " + bitmap);
				// 重新赋值
				size += getSizeInBytes(bitmap);
				// Runs while lock is still held, so eviction cannot interleave with another put or
				// get.
				checkSize();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public void putGif(String id, GifDrawalbe bitmap) {
		try {
			synchronized (lockGif) {
				// 若缓存中已有key，先减去key-value对应value的大小，之后再对缓存的大小重新赋值
				if (cacheGif.containsKey(id)) {
					GifDrawalbe gd = cacheGif.get(id);
					sizeGif -= getSizeInBytesForGif(gd);
				}
				cacheGif.put(id, bitmap);
				PalmchatLogUtils.i(TAG, "image_put------- key : " + id + " gifDrawalbe id : " + bitmap);
				// 重新赋值
				sizeGif += getSizeInBytesForGif(bitmap);
				checkSizeGif();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public void remove(String id) {
		synchronized (lock) {
			Bitmap tempBitmap = cache.remove(id);
			PalmchatLogUtils.i(TAG, "image_remove------- key : " + id + " bitmap id : " + tempBitmap);
		}
	}

	public void removeGif(String id) {
		synchronized (lockGif) {
			GifDrawalbe tempGifDrawalbe = cacheGif.remove(id);
			PalmchatLogUtils.i(TAG, "image_remove------- key : " + id + " gifDrawalbe id : " + tempGifDrawalbe);
		}
	}

	private void checkSize() {  
		PalmchatLogUtils.i(TAG, "cache size=" + size + ", length=" + cache.size());
		// 先遍历最近最少使用的元素--初始化时linkedHashMap对accessOrder属性进行设定
		if (size > limit) {
			// 超过缓存大小后，循环遍历容器中的缓存(每次遍历第一个)，直到容器中的缓存小于设定的limit值
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap bitmap = entry.getValue();
				size -= getSizeInBytes(bitmap);
				iter.remove(); // 移除当前entry并将其size--
				if (size <= limit)
					break;
			}
			PalmchatLogUtils.i(TAG, "Clean cache. New size=" + size + ", length=" + cache.size());
		}
	}

	private void checkSizeGif() {
		System.out.println("cache sizeGif=" + sizeGif + ", length=" + cacheGif.size());
		// 先遍历最近最少使用的元素--初始化时linkedHashMap对accessOrder属性进行设定
		if (sizeGif > limit) {
			// 超过缓存大小后，循环遍历容器中的缓存(每次遍历第一个)，直到容器中的缓存小于设定的limit值
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<String, GifDrawalbe>> iter = cacheGif.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, GifDrawalbe> entry = iter.next();
				GifDrawalbe gifDrawalbe = entry.getValue();
				sizeGif -= getSizeInBytesForGif(gifDrawalbe);
				iter.remove(); // 移除当前entry并将其size--
				if (sizeGif <= limit)
					break;
			}
			System.out.println("Clean cache. New size=" + sizeGif + ", length=" + cacheGif.size());
		}
	}

	public void clear() {
		synchronized (lock) {
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				// bitmap recycle
				Bitmap bitmap = entry.getValue();
				if (bitmap != null) {
					// Bitmaps are recycled here, so a view still holding one of them would draw a
					// recycled bitmap after clear.
					bitmap.recycle();
				}
			}
			cache.clear();
			size = 0;
		}
	}

	public void clearGif() {
		synchronized (lockGif) {
			Iterator<Map.Entry<String, GifDrawalbe>> iter = cacheGif.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, GifDrawalbe> entry = iter.next();
				// bitmap recycle
				GifDrawalbe gifDrawalbe = entry.getValue();
				if (gifDrawalbe != null) {
					int num = gifDrawalbe.getNumberOfFrames();
					// Every frame's bitmap is recycled, not just the first one.
					for (int i = 0; i < num; i++) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) gifDrawalbe.getFrame(i);
						Bitmap bitmap = bitmapDrawable.getBitmap();
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
				}
			}
			cacheGif.clear();
			sizeGif = 0;
		}
	}

	private long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		// The byte count is row bytes times height. For example, a 100 by 100 ARGB_8888 bitmap
		// gives 400 times 100, which is 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	private long getSizeInBytesForGif(GifDrawalbe gifDrawalbe) {
		long size = 0;
		if (gifDrawalbe == null)
			return size;

		int num = gifDrawalbe.getNumberOfFrames();
		// Each frame is cast to BitmapDrawable, and the GIF's size is the sum of its frame sizes.
		for (int i = 0; i < num; i++) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) gifDrawalbe.getFrame(i);
			Bitmap bitmap = bitmapDrawable.getBitmap();
			size += bitmap.getRowBytes() * bitmap.getHeight();
		}
		System.out.println("getSizeInBytesForGif size:" + size);
		return size;
	}
}
