/*
 * Shows text with emoji faces and animated GIFs, and advances the GIF frames from a background
 * thread. Each constructor starts a thread that loops until destroy is called. On each pass, if
 * the window has focus and the attached list add-on is not slipping, it steps every GifDrawalbe in
 * the shared drawables vector and requests a redraw. It then waits 100 ms. insertGif refills that
 * vector through an AsyncTask that also builds the text, and displyGif either finds a GIF on
 * storage or downloads it before showing it.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.EmojiParser;
import com.telnovel.palmchatforpad.util.FaceConversionUtil;
import com.telnovel.palmchatforpad.util.FaceGifConversionUtil;
import com.telnovel.palmchatforpad.util.GifDrawalbe;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.telnovel.palmchatforpad.util.image.StoreImageInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

public class MyTextViewEx  extends TextView implements Runnable {

	/**
	 * Loop flag for run. Only destroy clears it, and the thread exits on its next check.
	 */
	private boolean  mRunning = true;
	/**
	 * Delay in milliseconds between animation ticks, so frames advance about ten times a second.
	 */
	private final int SPEED = 100;
	private Vector<GifDrawalbe> drawables;
	private Context context = null;
	private static HashMap<String,SoftReference<GifDrawalbe>> gifCache;
	private ListViewAddOn addOn;
	public MyTextViewEx(Context context) {
		super(context);
		this.context = context;
		drawables = new Vector<GifDrawalbe>();

		gifCache = new HashMap<>();

		// The thread keeps looping until destroy sets mRunning to false.
		new Thread(this).start();
	}

	public MyTextViewEx(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		drawables = new Vector<GifDrawalbe>();

		gifCache = new HashMap<>();

		new Thread(this).start();
	}
	public Vector<GifDrawalbe> getDrawables() {
		return drawables;
	}
	
	
	/**
	 * Clearing first stops the frames of earlier text from animating. The background task then
	 * adds the new drawables to this same vector.
	 */
	public void insertGif(MyTextViewEx mTextView, StoreImageInfo storeFaceModel) {
		if (drawables == null)
			return;
		if (drawables.size() > 0)
			drawables.clear();
		new My_setText().execute(storeFaceModel);

	}

	@Override
	public void run() {// 实现runnable允许将对象在一个独立Thread中执行

		PalmchatLogUtils.println("create thread id:" +Thread.currentThread().getId());
		// Ticks are skipped while the window is unfocused, while the list is slipping, or while no
		// add-on is set. The thread still sleeps on each of those passes.
		while (mRunning) {
			if(super.hasWindowFocus()) {
				if (null != addOn) {
					if (!addOn.isSlipping()) {
					// Reading the field into a local keeps this pass on one vector, even if
					// destroy sets the field to null in the meantime.
					Vector<GifDrawalbe> list = drawables;
					if (list != null) {
					// Vector's own methods lock this same object, so adds or clears from other
					// threads wait until the pass ends.
					synchronized (list) {
					for (int i = 0; i < list.size(); i++) {// 一组顺序播放的图片

						GifDrawalbe gif = list.get(i);
						if (gif != null)
							gif.run();
					}
					}
					}
					// postInvalidate may be called off the UI thread. It asks for a redraw of the
					// frames just stepped.
					postInvalidate();
				}
				}
			}
			sleep();
		}

		PalmchatLogUtils.println("create thread id exit:" +Thread.currentThread().getId());

	}

	private void sleep() {
		try {
			Thread.sleep(SPEED);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops the animation thread and releases the drawables. After this, insertGif returns without
	 * doing anything.
	 */
	public void destroy() {
		mRunning = false;
		if(drawables != null) {
			drawables.clear();
			drawables = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		PalmchatLogUtils.println("create thread id finalize");
	}


	/**
	 * The add-on tells run whether the hosting list is slipping. Until one is set, no frames are
	 * advanced.
	 */
	public void setIsSlipping (ListViewAddOn addOn){
		this.addOn = addOn;
	}
	public ListViewAddOn getListViewAddOn(){
		return addOn;
	}

	public void insertDrawable(String str){
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionStringBySDcardToGetDrawable(context, str);
		setText(spannableString);
	}

	public void displyGif (final Context context, final MyTextViewEx mytv, final String gifKey){
		final String gif_url;
		final String savepath_product;
		final String savepath;
		// Index 0 holds the product id and index 1 holds the GIF index. The local file is the
		// product's save directory followed by that index.
		String [] sourceStrArray = CommonUtils.getProductIdAndIndex(gifKey);
		gif_url = CommonUtils.getDownLoadGIF_URL(sourceStrArray[0],sourceStrArray[1]) ;
		savepath_product= CommonUtils.getStoreFaceDetail_DownLoadGIF_savepaht(sourceStrArray[0]) ;
		savepath = savepath_product+sourceStrArray[1];

		if(sourceStrArray != null){
			File file = new File( CommonUtils.getStoreFaceDetail_DownLoadGIF_savepaht(sourceStrArray[0]) + sourceStrArray[1]);

			if(file.exists()){//已下载

				// Records the local path under gifKey so the face converter can find the GIF, and
				// then shows it.
				EmojiParser.getInstance(context).getEmojjGif().put(gifKey,file.getPath());
				StoreImageInfo storeFaceModel = new StoreImageInfo(CommonUtils.getDownLoadGIF_URL(gifKey));
				storeFaceModel.content = gifKey;
				FaceConversionUtil.getInstace().showGif(mytv,storeFaceModel);

			}else{
				AfHttpResultListener httpListener = new AfHttpResultListener() {

					@Override
					public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object userData) {
						Log.e("AfOnResult", "StoreFragment: flag = " + flag + " code=" + code + " result= " + result);

						// The GIF is registered and shown only when code is zero and flag is 172,
						// which means the download finished. Other flags with a zero code are
						// ignored, and a nonzero code shows a toast.
						if (code == 0) {
							switch (flag) {
								case 172: { // 下载完成
									EmojiParser.getInstance(context).getEmojjGif().put(gifKey,savepath);
									StoreImageInfo storeFaceModel = new StoreImageInfo(CommonUtils.getDownLoadGIF_URL(gifKey));
									storeFaceModel.content = gifKey;
									FaceConversionUtil.getInstace().showGif(mytv,storeFaceModel);
								}

							}

						} else {
							Consts.getInstance().showToast(context, code, flag, http_code);
						}

					}
				};

				// Downloads to savepath, and the outcome arrives through httpListener.
				PalmchatApp.getApplication().mAfCorePalmchat.AfHttpStoreDownload(gif_url, null,
						CacheManager.getInstance().getScreenType(), savepath, false, null, httpListener,null);
			}
		}
	}


	public class My_setText extends AsyncTask<StoreImageInfo, String, SpannableString>{

		@Override
		protected SpannableString doInBackground(StoreImageInfo... params) {
			// Runs off the UI thread. It fills drawables and gifCache while it builds the
			// spannable text.
			return FaceGifConversionUtil.getInstace().getExpressionStringBySDcard(context, params[0], gifCache,drawables);
		}

		@Override
		protected void onPostExecute(SpannableString result) {
			// Runs on the UI thread, which is where setText must be called.
			setText(result);
			super.onPostExecute(result);
		}
		
	 }

}
