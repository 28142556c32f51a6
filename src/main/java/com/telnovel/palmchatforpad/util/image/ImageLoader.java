/*
 * Shows bitmaps in views and keeps two in-memory caches keyed by IImageInfo.getKey(): one for
 * avatars and one for all other images. displayImage first tries the cache, then a direct load,
 * and otherwise shows a default image and hands the work to a pool thread or a direct broadcast
 * load. While that work runs, the view is bound to its IImageInfo in a weak map; PhotosLoader and
 * BitmapDisplayer drop any result whose view has since been bound to another info. Finished
 * downloads arrive as DOWNLOAD_FINISHED messages on the main-thread handler and are matched
 * through urlMap, which registerUrl fills. Group avatars without member names trigger a flag-44
 * group request, and AfOnResult then shows up to three member heads.
 */
package com.telnovel.palmchatforpad.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfGrpProfileInfo.AfGrpProfileItemInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single shared loader. As Handler.Callback it receives download results on the main looper, and
 * as AfHttpResultListener it receives group profile results.
 */
public class ImageLoader implements Handler.Callback, AfHttpResultListener{
	private static final String TAG = "ImageLoader";
	private static ImageLoader instance;
	
	/**
	 * 1,048,576; the avatar cache is given 3/2 of this, which is 1,572,864.
	 */
	private final long MEMORY_CAPACITY = 1024 * 1024 * 1;
	/**
	 * Compared against Runtime.maxMemory() in the constructor.
	 */
	private final long PAD_CAPACITY = 1024 * 1024 * 50;  // 50 Mb
	/**
	 * 524,288, the size given to the cache for non-avatar images.
	 */
	private final long otherImageCacheMax = 1024 * 512 * 1;
	
	private MemoryCache memoryCache;	//头像
	private MemoryCache otherImageCache;	//其他图片
	
	// 一个ImageView 应该是 一个ImageInfo ，当一个会话窗口有多个相同的ImageView 被要求下载图片时就会有冲突
	private Map<View, IImageInfo> imageViews = new WeakHashMap<View, IImageInfo>();
	
	/**
	 * With a core size of 0 and a bounded queue, ThreadPoolExecutor runs one worker until 64 tasks
	 * are queued, and only then adds workers, up to 3. When both the queue and the workers are
	 * full, the oldest queued load is discarded and the new one is queued.
	 */
	private ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 3, 
			60L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(64), 
			new ThreadPoolExecutor.DiscardOldestPolicy());
	
	/**
	 * Each task gets its own thread, because a SynchronousQueue holds nothing. Idle threads end
	 * after 60 seconds.
	 */
	private ThreadPoolExecutor executorService_bc =  new ThreadPoolExecutor(0, Integer.MAX_VALUE, 
			60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	
	/**
	 * Bound to the main looper with this as callback, so handleMessage and the display work it
	 * triggers run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	
	/**
	 * Download url mapped to every info waiting for it; guarded by synchronizing on the map
	 * itself.
	 */
	private Map<String, List<IImageInfo>> urlMap;
	/**
	 * Group ids whose flag-44 request is in flight; AfOnResult removes them, which allows a later
	 * retry.
	 */
	private ArrayList<String> groupIdList;

	{
		urlMap = new HashMap<String, List<IImageInfo>>();
		groupIdList  = new ArrayList<String>();
	}
	
	/**
	 * Sizes the two caches from the constants above and logs the heap limit reported by
	 * Runtime.maxMemory().
	 */
	private ImageLoader() {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();//本程序可获得的内存(堆)
		if (maxMemory > PAD_CAPACITY){
			memoryCache = new MemoryCache(MEMORY_CAPACITY * 3 / 2);
			otherImageCache = new MemoryCache(otherImageCacheMax);
			PalmchatLogUtils.i(TAG, "memory info : max num : " +  maxMemory + " add!! ");
		} else {
			memoryCache = new MemoryCache(MEMORY_CAPACITY * 3 / 2);
			otherImageCache = new MemoryCache(otherImageCacheMax);
			PalmchatLogUtils.i(TAG, "memory info : max num : " +  maxMemory + " not change. ");
		}
	}
	
	/**
	 * Created lazily under the class lock. clear() resets instance to null, so the next call
	 * builds a fresh loader.
	 */
	public static ImageLoader getInstance() {
		synchronized(ImageLoader.class) {
			if (instance == null) {
				instance = new ImageLoader();
			}
		}
		return instance;
	}
	
	/**
	 * Passes isFling as false, so a load is started whenever the image is not found in memory.
	 */
	public void displayImage(ImageView view, final IImageInfo imageInfo) {
		displayImage(view, imageInfo, false);
	}

	/**
	 * 获取群头像
	 * @param imageViews
	 * @param groupInfo
	 * @param isFling
	 */
	public void displayImage(ArrayList<ImageView> imageViews, AfGrpProfileInfo groupInfo, boolean isFling) {
		if (groupInfo == null || imageViews == null) {
			return;
		}

		// Stays true only while no member has a name; the first named member ends the scan. For
		// example, members [unnamed, "x"] give false at index 1, and the loaded members are shown
		// at once.
		boolean canDownLoad = true;
		int length = groupInfo.members.size();
		String[] afidAry = new String[length];

		for (int i = 0; i < length; i++) {
			AfGrpProfileItemInfo member = groupInfo.members.get(i);
			afidAry[i] = member.afid;
			if (member.name != null) {
				canDownLoad = false;
				break;
			}
		}
		if (canDownLoad) {
			String afid = groupInfo.afid;
			// One request per group id, even if several lists ask for the same group at the same
			// time.
			if (!groupIdList.contains(afid)) {
				groupIdList.add(afid);
				GroupImageInfo groupImageInfo = new GroupImageInfo(imageViews, groupInfo);
				AfPalmchat afPalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
				// Flag 44 is the value AfOnResult checks; groupImageInfo travels as user data so
				// the result can reach these views.
				afPalmchat.AfHttpGrpOpr(null, groupInfo.name, afid, 44,
						true, groupImageInfo, this);
			}
		}else {
			showMemberData(groupInfo, imageViews);
		}

	}

	/**
	 * Works on a copy of the member list, so the reordering done by judgeMaster leaves
	 * groupInfo.members unchanged. It shows at most three heads (5 members give 3), and imageViews
	 * must hold at least that many views or get(i) throws. The name falls back from alias to name
	 * to the afid with every "a" removed.
	 */
	private void showMemberData(final AfGrpProfileInfo mGroupInfo, ArrayList<ImageView> imageViews) {
		if (mGroupInfo == null) return;
		ArrayList<AfGrpProfileItemInfo> members = new ArrayList<AfGrpProfileItemInfo>();
		if (!mGroupInfo.members.isEmpty()) {
			members.addAll(mGroupInfo.members);
			judgeMaster(mGroupInfo, members);
			int size = members.size();
			int loadHeadSize = size <= 3?size:3;
			for (int i = 0; i < loadHeadSize; i++) {
				AfGrpProfileItemInfo member = members.get(i);
				String name =  member.alias == null?member.name:member.alias;
				if (StringUtil.isNullOrEmpty(name)) {
					name = member.afid.replace("a","");
				}
				AvatarImageInfo imageinfo = new AvatarImageInfo(member.getAfidFromHead(), member.getSerialFromHead(), name, "160x160", member.getServerUrl(), member.sex);
				ImageLoader.getInstance().displayImage(imageViews.get(i), imageinfo);
			}
		}
	}
	
	/**
	 * Writes the own profile's head path and name into the own member object, which is shared with
	 * the group, and moves the first member whose afid equals admin to index 0 with isMaster = 1.
	 * Removing and re-inserting keeps the size and shifts only elements before the current index,
	 * so the loop goes on over the same indices.
	 */
	private void judgeMaster(AfGrpProfileInfo mGroupInfo, ArrayList<AfGrpProfileItemInfo> members) {
		int size = members.size();
		boolean isJudge = false;
		String admin = mGroupInfo.admin;
		if(StringUtil.isNullOrEmpty(admin)) return;
		AfFriendInfo myProfile = CacheManager.getInstance().getMyProfile();
		for (int i = 0; i < size; i ++) {
			AfGrpProfileItemInfo member = members.get(i);
			if (member == null) continue;
			// When the own profile or its afId is missing, only the own-profile update is
			// skipped, and the admin is still moved.
			if (myProfile != null && myProfile.afId != null && myProfile.afId.equals(member.afid)) {
				member.head_image_path = myProfile.head_img_path;
				member.name = myProfile.name;
			}
			if (!isJudge) {
				if (admin.equals(member.afid)) {
					member.isMaster = 1;
					members.remove(member);
					members.add(0, member);
					isJudge = true;
				}
			}
		}
		
	}

	/**
	 * Removing the old binding first means any pending load for this view fails the reuse check
	 * and is never shown here.
	 */
	public void displayImage(View view, IImageInfo imageInfo, boolean isFling) {
		
		/**确保一个view只有一个IImageInfo*/
		removeImageViews(view);
		
		if (imageInfo == null) {
			return ;
		}
		String key = imageInfo.getKey();
		// Without a key, nothing can be cached or loaded, so only the default image is shown.
		if (StringUtil.isNullOrEmpty(key)) {
			imageInfo.getCallback().showDefaultImage(view, imageInfo);
			return;
		}
		Bitmap bitmap = null;
		if (imageInfo.needCache()) {
			MemoryCache memory = getMemoryCache(imageInfo);
			bitmap = memory.get(key);
		}
		
		/** 图片没有引用*/
		if (bitmap == null || bitmap.isRecycled()) { 
			// Chat images load on the calling thread even while flinging and are not put into the
			// cache here. Avatars load only when not flinging and are cached. Other kinds are not
			// loaded at this point.
			if (imageInfo instanceof ChatImageInfo) {
				bitmap = ((ChatImageInfo) imageInfo).loadBitmap();
			}else if (imageInfo instanceof AvatarImageInfo) {
				if (!isFling) {
					bitmap = imageInfo.loadBitmap();
					Bitmap cacaheBmp = putImageCahce(bitmap, imageInfo);
					if (cacaheBmp != null) {
						bitmap = cacaheBmp;
					}
				}
			}
		}
		/**已获取到图片，直接显示*/
		if (bitmap != null && !bitmap.isRecycled()) {
			ImageDecorator decorator = imageInfo.getDecorator();
			Bitmap decorated = bitmap;
			if(imageInfo instanceof AvatarImageInfo) {
				AvatarImageInfo avatarImageInfo = (AvatarImageInfo) imageInfo;
				
				// A round head takes precedence over the decorator.
				if (avatarImageInfo.getIsRoundHead()) {
					decorated = ImageUtil.decorateBitmap(bitmap);//圆形头像
				}else {
					if (bitmap != null && decorator != null) {
						decorated = ImageUtil.decorateBitmap(bitmap, decorator);
					}
				}
				
				// Builds a square from the undecorated bitmap using the longer side, replacing any
				// round or decorator result; for example, 120x80 becomes getImageThumbnail(bitmap,
				// 120, 120).
				if (avatarImageInfo.getIsHomeGridHead()) {
					int bmpWidth = bitmap.getWidth();
					int bmpHeight = bitmap.getHeight();
					if (bmpWidth != bmpHeight) {
						if (bmpWidth > bmpHeight) {
							decorated = ImageUtil.getImageThumbnail(bitmap, bmpWidth, bmpWidth);
						}else {
							decorated = ImageUtil.getImageThumbnail(bitmap, bmpHeight, bmpHeight);
						}
					}
				}
				
			}else {
				if (bitmap != null && decorator != null) {
					decorated = ImageUtil.decorateBitmap(bitmap, decorator);
				}
			}
			imageInfo.getCallback().showImage(view, decorated, imageInfo);
		} else {
			//需要显示默认图片
			imageInfo.getCallback().showDefaultImage(view, imageInfo);
			
			// The binding must be in place before loading, because BitmapDisplayer drops the
			// result when the view does not map to this exact info. Broadcast images load on the
			// calling thread and are handed on only when a usable bitmap comes back.
			if (imageInfo instanceof BroadCastImageInfo) {
				if (!isFling) {
					synchronized(imageViews) {
						imageViews.put(view, imageInfo);
					}
					try {
						Bitmap bmp = imageInfo.loadBitmap();
						if(bmp != null && !bmp.isRecycled() && (bmp != null || bmp == null && !imageInfo.isDownloading())) {
							loadBitmap(bmp, view, imageInfo);
						}
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} else {
				// While flinging nothing is bound or submitted, so the default image stays until
				// displayImage is called again.
				if (!isFling) {
					synchronized(imageViews) {
						imageViews.put(view, imageInfo);
					}

					try {
						executorService.submit(new PhotosLoader(view, imageInfo));
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/** 每个view只能有一个imageInfo*/
	private void removeImageViews(View view) {
		// Called at the start of displayImage so that a view is bound to only its latest request.
		synchronized (imageViews) {
			imageViews.remove(view);
		}
	}
	
	
	/** 关闭相应的activity的imageview*/
	public void removeAllViews(Context context){
		// Views are matched by context identity; results that later arrive for removed views fail
		// the reuse check and are dropped.
		synchronized (imageViews) {
			Iterator<Entry<View, IImageInfo>> iterator = imageViews.entrySet().iterator();
			while(iterator.hasNext()){
				Entry<View, IImageInfo> entry = iterator.next(); 
				View v = entry.getKey();
				if(v != null && context == v.getContext()){
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * 直接放入bitmap到内存
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void putImage(String key, Bitmap bitmap) {
		// Always goes into the avatar cache, whatever kind of image the key belongs to.
		memoryCache.put(key, bitmap);
	}
	
	/**
	 * 从缓存中删除图片
	 * @param key
	 */
	public void removeImage(String key){
		PalmchatLogUtils.i(TAG, "removeImage: key = " + key);
		// Only the avatar cache is touched.
		memoryCache.remove(key);
	}

	/**
	 * 用于显示判断图片是否被重用
	 * @param view
	 * @param imageInfo
	 * @return view当前对应的imageInfo不是传入的imageInfo时返回true
	 */
	boolean imageViewReused(View view, final IImageInfo imageInfo) {
		IImageInfo holderImageInfo = null;
		synchronized (imageViews) {
			holderImageInfo = imageViews.get(view);
		}
		// Compares by identity, so a view with no binding, for example after removeImageViews,
		// also counts as reused.
		if (holderImageInfo != imageInfo) {
			return true;
		}
		return false;
	}
	
	private Bitmap putImageCahce(Bitmap bmp, IImageInfo imageInfo) {
		Bitmap cacheBitmap = null;
		// Returns null when bmp is null or the info does not want caching; callers then keep their
		// own bitmap.
		if (bmp != null && imageInfo.needCache()) {
			cacheBitmap = bmp;
			if (cacheBitmap != null) {
				MemoryCache memory = getMemoryCache(imageInfo);
				memory.put(imageInfo.getKey(), cacheBitmap);
			}
		}
		return cacheBitmap;
	}

	/**
	 * Runs on the pool thread. It checks for reuse before the load, so queued work for recycled
	 * views is skipped. A null or recycled result is not shown, and the view keeps its default
	 * image and its binding.
	 */
	class PhotosLoader implements Runnable {
		private View view;
		private IImageInfo imageInfo; 

		public PhotosLoader(View imageView, IImageInfo imageInfo) {
			this.view = imageView;
			this.imageInfo = imageInfo;
		}

		@Override
		public void run() {
			if (imageViewReused(view, imageInfo)) {
				return;
			}
			Bitmap bmp = imageInfo.loadBitmap();
			if(bmp != null && !bmp.isRecycled()) {
				Bitmap cacaheBmp = putImageCahce(bmp, imageInfo);
				if (cacaheBmp != null) {
					bmp = cacaheBmp;
				}
				if(bmp != null || bmp == null && !imageInfo.isDownloading()) {
					PalmchatLogUtils.i(TAG, "----PhotosLoader loadBitmap : key = " + imageInfo.getKey() + " view id = " + view);
					loadBitmap(bmp, view, imageInfo);
				}
			}
		}
		
	}

	public Handler getHandler(){
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj holds a Pair of url and result. Any result that is not a Bitmap is treated as a
		// failure and passed on as null. True is returned for every message.
		switch (msg.what) {
		case ResourceDownloader.DOWNLOAD_FINISHED:
			@SuppressWarnings("unchecked")
			Pair<String, Object> pair = (Pair<String, Object>) msg.obj;
			if (pair.second instanceof Bitmap) {	//下载成功
				onDownloadFinished(pair.first, (Bitmap)pair.second);
			}else {	//下载失败
				onDownloadFinished(pair.first, null);
			}
			
			break;

		default:
			break;
		}
		return true;
	}
	
	/**
	 * Several infos may wait on one url; the same info can be added more than once.
	 */
	public void registerUrl(String url, IImageInfo imageInfo){
		synchronized (urlMap) {
			List<IImageInfo> list = urlMap.get(url);
			if (list == null) {
				list = new ArrayList<IImageInfo>();
				urlMap.put(url, list);
			}
			list.add(imageInfo);
		}
	}
	

	private void onDownloadFinished(String url, Bitmap bitmap) {
		
		List<IImageInfo> list = null;
		synchronized (urlMap) {
			// Removing the list means each url's result is delivered only once; a later
			// registration starts a new list.
			list = urlMap.remove(url);
		}
		
		if(list != null){
			Map<View, IImageInfo> viewMap = new HashMap<View, IImageInfo>();;
			synchronized (imageViews) {
				// With no bound views, only the downloading flags are cleared and nothing is
				// displayed.
				if (imageViews.size() == 0) {
					for(int i = 0; i < list.size(); i++){
						list.get(i).setDownloading(false);
					}
					return;
				}
				
				Set<Entry<View, IImageInfo>> entrySet = null;
				entrySet = imageViews.entrySet();
				for(Entry<View, IImageInfo> entry : entrySet) {
					for(int i = 0; i < list.size(); i++){
						list.get(i).setDownloading(false);
						
						// Matches by identity against the current bindings, so infos whose view
						// was rebound or collected get nothing. The matches are collected under
						// the lock and displayed after it is released.
						if(list.get(i) == entry.getValue()) {
							viewMap.put(entry.getKey(), list.get(i));
							break;
						}
					}
				}	
			}
			Set<Entry<View, IImageInfo>> set = viewMap.entrySet();
			for(Entry<View, IImageInfo> entry : set) {
				IImageInfo imageInfo = entry.getValue();
				/** 将图片显示到相应的imageview*/
				Bitmap cacaheBmp = putImageCahce(bitmap, imageInfo);
				if (cacaheBmp != null) {
					bitmap = cacaheBmp;
				}
				// On failure, bitmap is null; putImageCahce returns null, and the null is passed
				// on to showImage.
				loadBitmap(bitmap, entry.getKey(), imageInfo);
			}
		}
		
	}
	
	/**
	 * Broadcast images of OTHER_TYPE are set straight onto the view on the calling thread; this
	 * requires an ImageView and skips the reuse check and decoration. Every other case is posted
	 * through the view's context, which must be an Activity or the cast throws. A null view shows
	 * nothing.
	 */
	private void loadBitmap(Bitmap bitmap, View imageView, final IImageInfo imageInfo) {
		if(imageInfo instanceof BroadCastImageInfo && bitmap != null) {
			BroadCastImageInfo info = (BroadCastImageInfo)imageInfo;
			if(info.type == BroadCastImageInfo.OTHER_TYPE) {
				((ImageView)imageView).setImageBitmap(bitmap);
			}else {
				BitmapDisplayer bd = new BitmapDisplayer(bitmap, imageView, imageInfo);
				if (imageView != null) {
					Activity activity = (Activity) imageView.getContext();
					activity.runOnUiThread(bd);
				}
			}
		}else {
			BitmapDisplayer bd = new BitmapDisplayer(bitmap, imageView, imageInfo);
			if (imageView != null) {
				Activity activity = (Activity) imageView.getContext();
				activity.runOnUiThread(bd);
			}
		}
	}

	/**
	 * Runs on the UI thread. It decorates like displayImage but does not square home-grid heads.
	 */
	class BitmapDisplayer implements Runnable {
		private Bitmap bitmap;
		private View view;
			private IImageInfo imageInfo;
		
		public BitmapDisplayer(Bitmap bitmap, View imageView,IImageInfo imageInfo) {
			this.bitmap = bitmap;
			this.view = imageView;
			this.imageInfo = imageInfo;
		}

		@Override
		public void run() {
			if (imageViewReused(view, imageInfo)) {
				return;
			}
			Bitmap decorated = bitmap;
			ImageDecorator decorator = imageInfo.getDecorator();
			if(imageInfo instanceof AvatarImageInfo) {
				AvatarImageInfo mAvatarImageInfo = (AvatarImageInfo) imageInfo;
				
				if (mAvatarImageInfo.getIsRoundHead()) {
					if (bitmap != null && !bitmap.isRecycled()) {
						decorated = ImageUtil.decorateBitmap(bitmap);//圆形头像
					}
				}else {
					if (bitmap != null && !bitmap.isRecycled() && decorator != null) {
						decorated = ImageUtil.decorateBitmap(bitmap, decorator);
					}
				}
				
			}else {
				if (bitmap != null && !bitmap.isRecycled() && decorator != null) {
					decorated = ImageUtil.decorateBitmap(bitmap, decorator);
				}
			}
			
			// The binding is kept while the info is still downloading, so a later download result
			// can find this view.
			if(!imageInfo.isDownloading()) {
				/** 清除imageview和imageinfo的相应关系*/
				removeImageViews(view);
			}
			imageInfo.getCallback().showImage(view, decorated, imageInfo);
			PalmchatLogUtils.d(TAG, "----Display image: " + imageInfo.getKey() + " view id = " + view);
		}

	}
	
	/**
	 * Resets all shared state and drops the singleton; getInstance then creates a new loader.
	 */
	public void clear(){
		imageViews.clear();
		urlMap.clear();
		groupIdList.clear();
		memoryCache.clear();
		otherImageCache.clear();
		instance = null;
		memoryCache.clearGif();
	}
	
	/**
	 * Empties both caches and all bindings, but keeps pending url lists and the singleton.
	 */
	public void cleanCache() {
		memoryCache.clear();
		otherImageCache.clear();//清理
		synchronized (imageViews) {
			imageViews.clear();
		}
	}
	
	/**
	 * Clears the whole cache of the matching kind, not just this image's entry.
	 */
	public void clearCache(IImageInfo imageInfo){
		if (imageInfo instanceof AvatarImageInfo) {
			memoryCache.clear();
		}else {
			otherImageCache.clear();
		}
	}

	@Override
	public void AfOnResult(final int httpHandle, int flag, int code,
						   int http_code, final Object result, final Object user_data) {
			// The group id is released whatever the flag, so the next displayImage call can
			// request the group again.
			if (user_data != null && user_data instanceof GroupImageInfo) {
				GroupImageInfo groupImageInfo = (GroupImageInfo) user_data;
				String afid = groupImageInfo.groupInfo.afid;
				groupIdList.remove(afid);
			}
		
		if (flag == 44) {
			// Database and cache work runs off the calling thread. The group is saved with its
			// tips, and members not known as friends are added with type 2. The views are then
			// updated on the UI thread of the first view's Activity.
			new Thread(new Runnable() {
				@Override
				public void run() {
					GroupImageInfo groupImageInfo = (GroupImageInfo) user_data;
					if (result != null && user_data != null) {
						final AfGrpProfileInfo groupInfo = (AfGrpProfileInfo) result;
						AfPalmchat  mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
						groupInfo.tips  = mAfCorePalmchat.AfDbSettingGetTips(groupInfo.afid);
						CacheManager.getInstance().getGrpCacheSortList((byte)3).saveOrUpdate(groupInfo,  true, true);
						
						for (int i = 0; i < groupInfo.members.size(); i++) {
							AfGrpProfileItemInfo memeberItem = groupInfo.members.get(i);
							AfFriendInfo friendInfo = CacheManager.getInstance().searchAllFriendInfo(memeberItem.afid);
							if (friendInfo == null) {
								AfFriendInfo info = new AfFriendInfo();
								info.afId = memeberItem.afid;
								info.name = memeberItem.name;
								info.head_img_path = memeberItem.head_image_path;
								info.type = 2;
								info.age = memeberItem.age;
								info.signature = memeberItem.signature;
								info.sex = memeberItem.sex;
								CacheManager.getInstance().getFriendsCacheSortListEx((byte)2).saveOrUpdate(info, true, true);
							}	
						}
						
						
						
						if (groupImageInfo.imageViews != null && !groupImageInfo.imageViews.isEmpty()) {//更新各个界面列表 头像显示
							Activity activity = (Activity) groupImageInfo.imageViews.get(0).getContext();
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									// The fetched members are written back into the original group
									// object, so later calls find named members and show them
									// without another request.
									groupImageInfo.groupInfo.members = groupInfo.members;
									int size = groupInfo.members.size();
									int loadHeadSize = size <= 3?size:3;
									
									for (int i = 0; i < loadHeadSize; i++) {
										AfGrpProfileItemInfo member = groupInfo.members.get(i);
										String name = member.alias == null?member.name:member.alias;
										if (StringUtil.isNullOrEmpty(name)) {
											name = member.afid.replace("a","");
										}
										AvatarImageInfo imageinfo = new AvatarImageInfo(member.getAfidFromHead(), member.getSerialFromHead(), name, "160x160", member.getServerUrl(), member.sex);
										ImageLoader.getInstance().displayImage(groupImageInfo.imageViews.get(i), imageinfo);
									}
								}
							});
						}
					}
				}
			}).start();
			
		}
		
	}
	
	/**
	 * Carries the target views and the requesting group object through the HTTP call as user data.
	 */
	class GroupImageInfo{
		ArrayList<ImageView> imageViews;
		AfGrpProfileInfo groupInfo;
		GroupImageInfo(ArrayList<ImageView> imageViews, AfGrpProfileInfo groupInfo){
			super();
			this.imageViews = imageViews;
			this.groupInfo = groupInfo;
		}
		
	}
	/**
	 * 清理其他图片内存
	 */
	public void cleanOtherImageCache() {
		otherImageCache.clear();
	}


	/**
	 * Creates the cache again if it is null, with the same size used in the constructor.
	 */
	public MemoryCache getOtherMemoryCache() {
		if (otherImageCache == null) {
			otherImageCache = new MemoryCache(otherImageCacheMax);
		}
		return otherImageCache;
	}



	/**获取缓存*/
	private MemoryCache getMemoryCache(IImageInfo imageInfo) {
		// Avatars go to memoryCache; every other kind goes to otherImageCache.
		MemoryCache memory;
		if (imageInfo instanceof AvatarImageInfo) {
			memory = memoryCache;
		}else {
			memory = otherImageCache;
		}
		return memory;
	}
	
}
