/*
 * Puts downloaded or default bitmaps into image views and sizes those views by the kind of
 * IImageInfo passed in. showImage and showDefaultImage cast the widget to an ImageView. They
 * branch first on whether the info carries a progress bar, then on its concrete type, checked in a
 * fixed order so the first matching type wins. The layout helpers take a size limit from
 * ImageUtil.DISPLAYW and fit the bitmap, or the source size parsed from the image URL, inside it.
 * The two private fit helpers enlarge thin images and crop over-long ones.
 */
package com.telnovel.palmchatforpad.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.customview.FlowLayout;
import com.telnovel.palmchatforpad.ui.customview.MyImageView;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;

public class ImageViewCallBack implements IImageCallBack
{
    /**
     * The toast is built on the first call and reused by every later failure.
     */
    private Toast toast;
	public void showImage(Object widget, Bitmap bitmap, IImageInfo imageInfo)
	{
		if(toast == null) {
			toast = Toast.makeText(PalmchatApp.getApplication(), R.string.download_fail,
					Toast.LENGTH_SHORT);
		}

		ImageView imageView = (ImageView) widget;
	
		// A non-null progress bar selects the branch for views that show loading progress, and the
		// bar is hidden once a result arrives, success or failure.
		ProgressBar progress = imageInfo.getProgressBar();
		if (progress != null)
		{
			// A null bitmap means the download failed: photo-wall images fail silently, and all
			// others show the failure toast.
			if (bitmap == null)
			{
				//下载失败
			    if (!(imageInfo instanceof PhotoWallImageInfo)){
			        toast.show();
                }
				progress.setVisibility(View.GONE);
			}
			else
			{
				// w and h are raised to at least 480, so 300x900 becomes 480x900. Only the final
				// else branch uses them, as the frame size.
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				if (w < 480)
				{
					w = 480;
				}
				if (h < 480)
				{
					h = 480;
				}
				progress.setVisibility(View.GONE);

				if(imageInfo instanceof BroadCastImageInfo) {
					imageView.setImageBitmap(bitmap);
				}else
				if (imageInfo instanceof PhotoWallImageInfo){

					// On a MyImageView, the callback reloads the bitmap through
					// imageInfo.loadBitmap when onResetShowPicture is called.
					final BitmapDrawable background = new BitmapDrawable(bitmap);
					((MyImageView)imageView).setImageDrawable(background,new MyImageView.IRecycleCallBack() {
						@Override
						public void onResetShowPicture() {
							Bitmap bitmapTemp = imageInfo.loadBitmap();
							BitmapDrawable backgroundTemp = new BitmapDrawable(bitmapTemp);
							imageView.setImageDrawable(backgroundTemp);
						}
					});
				}else {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h,
							Gravity.CENTER);
					imageView.setLayoutParams(layoutParams);
					BitmapDrawable background = new BitmapDrawable(bitmap);
					imageView.setBackgroundDrawable(background);
				}

				// Zoom listeners receive the bitmap only after it is on the view.
				if(imageInfo instanceof CommonImageInfo) {
					CommonImageInfo info = (CommonImageInfo)imageInfo;
					if(info.zoomCallBack !=null) {
						info.zoomCallBack.downloadSuccess(bitmap);
					}
				} else
				if(imageInfo instanceof BroadCastImageInfo) {
					BroadCastImageInfo info =  (BroadCastImageInfo)imageInfo;
					if(info.zoomCallBack !=null) {
						info.zoomCallBack.downloadSuccess(bitmap);
					}
				}
			}
		}
		else
		{
			// Without a progress bar, a recycled bitmap is treated like a missing one and nothing
			// is drawn.
			if (bitmap != null && !bitmap.isRecycled())
			{
				if (imageInfo instanceof ChatImageInfo)
				{
					// A getWhich_screen value of -1 shows the bitmap as it is, and any other value
					// sizes the view through setImageLayoutParams2.
					if(-1 == ((ChatImageInfo) imageInfo).getWhich_screen()){
						imageView.setImageBitmap(bitmap);
					} else {
						setImageLayoutParams2(imageView, bitmap, true);
					}
				}
				else if(imageInfo instanceof LargeImageInfo){
					LargeImageInfo info = (LargeImageInfo)imageInfo;
					if(info.callback != null){
						info.callback.callback(bitmap);
					}
				}
				else if(imageInfo instanceof BroadCastImageInfo) {
					BroadCastImageInfo info = (BroadCastImageInfo)imageInfo;
					if(info.type == BroadCastImageInfo.OTHER_TYPE) {
						setDefaultImageLayoutParams(imageView, info.isSingle, info);
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageBitmap(bitmap);
					}
					if(info.zoomCallBack !=null) {
						info.zoomCallBack.downloadSuccess(bitmap);
					}
				}
				else if (imageInfo instanceof AvatarImageInfo)
				{
					imageView.setImageBitmap(bitmap);
				}
				else if (imageInfo instanceof CommonImageInfo)
				{
					CommonImageInfo info = (CommonImageInfo)imageInfo;
					String  type = info.getType();
					// Type 8004 keeps the bitmap's aspect ratio at the view's current width. A
					// 400x300 bitmap in a 600 px view gets height 600 * 0.75 = 450, and before
					// layout the width is 0, so the height is 0 too.
					if(type !=null && type.equals("8004")) {
						float aspectRatio = (float)bitmap.getHeight()/bitmap.getWidth();
						int height = (int) (imageView.getWidth() * aspectRatio);
						imageView.getLayoutParams().height = height;
						BitmapDrawable background = new BitmapDrawable(bitmap);
						imageView.setBackgroundDrawable(background);
					}else {
						BitmapDrawable background = new BitmapDrawable(bitmap);
						imageView.setBackgroundDrawable(background);
					}
				}
				else
				{
					BitmapDrawable background = new BitmapDrawable(bitmap);
					imageView.setBackgroundDrawable(background);
				}
			}else if(imageInfo instanceof LargeImageInfo){
				LargeImageInfo info = (LargeImageInfo)imageInfo;
				if(info.callback != null){
					info.callback.callback(bitmap);
				}
			}
		}
	}

    //show default resource id,when default icon needs to be shown
	public void showDefaultImage(Object widget, IImageInfo imageInfo){
	
		// An OutOfMemoryError is caught and printed, so it does not propagate to the caller.
		try{
			ImageView imageView = (ImageView) widget;
			
			ProgressBar  progress = imageInfo.getProgressBar();

	    	if(progress != null){
	    		// With a progress bar, a default bitmap is preferred, and when it is null the
	    		// default resource ID is set as the background.
	    		Bitmap bitmap=imageInfo.getDefaultBitmap();
	    		if(bitmap != null){
					if (imageInfo instanceof AvatarImageInfo)
    		    	{
						imageView.setImageBitmap(bitmap);
    		 	   	}  else if(imageInfo instanceof BroadCastImageInfo) {
						imageView.setImageBitmap(bitmap);
					} else if (imageInfo instanceof CommonImageInfo) {
						CommonImageInfo info = (CommonImageInfo)imageInfo;
						// TYPE_SN defaults are sized by ImageUtil.setNewImageLayoutParams instead
						// of being set as a background.
						if(info.type == CommonImageInfo.TYPE_SN) {
							ImageUtil.setNewImageLayoutParams(imageView,bitmap);
						}else {
							BitmapDrawable background = new BitmapDrawable(bitmap);
							imageView.setBackgroundDrawable(background);
						}
	    		    } else
					{
						BitmapDrawable background = new BitmapDrawable(bitmap);
						imageView.setBackgroundDrawable(background);
	    		    }
	    		} else {
					if (imageInfo != null) {
						imageView.setBackgroundResource(imageInfo.getDefaultResourceID());
					}
				}
	    	}else{
	    		// Chat images are left unchanged on this path.
	    		if (imageInfo instanceof ChatImageInfo){
	    			
	    		}else if (imageInfo instanceof BroadCastImageInfo) {
					BroadCastImageInfo info = (BroadCastImageInfo)imageInfo;
					// Broadcast defaults get the same box the final image will, taken from the
					// source size in the URL.
					setDefaultImageLayoutParams(imageView,info.isSingle, info);
					imageView.setImageResource(imageInfo.getDefaultResourceID());
				} else if (imageInfo != null) {
					if (imageInfo instanceof AvatarImageInfo)
    		    	{
						// Avatars use the resource as the image source, and other types use it as
						// the background.
						imageView.setImageResource(imageInfo.getDefaultResourceID());
    		 	   	}else{
							imageView.setBackgroundResource(imageInfo.getDefaultResourceID());
    		    	}
	    		}
	    	}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
	}

	//设置layout的长宽
	public static void setImageLayoutParams(ImageView imageView, Bitmap bm, boolean isSingle){
		// limit is the longest side allowed for one image: 768, 512, 320 or 160 px by
		// display-width tier, and 160 below 320 px.
		int limit = 160;

		if(isSingle) {
			if(ImageUtil.DISPLAYW >= 1080) {
				limit = 768;
			}else
			if(ImageUtil.DISPLAYW >= 720) {
				limit = 512;
			}else
			if(ImageUtil.DISPLAYW >= 480) {
				limit = 320;
			} else  if(ImageUtil.DISPLAYW >= 320){
				limit = 160;
			}
		} else{

			// Several images share a row in threes. If dip2px(110) returns 220 on a 720 px
			// display, each cell is (720 - 220) / 3 = 166 px square.
			limit = (ImageUtil.DISPLAYW - CommonUtils.dip2px(PalmchatApp.getApplication(),110))/3;
			Log.e("setImageLayoutParams",""+limit);
		}

		if(isSingle) {
			// An image whose sides both fit inside limit keeps its own size.
			if(bm.getWidth() <= limit && bm.getHeight() <= limit) {
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(bm.getWidth(), bm.getHeight());
				imageView.setLayoutParams(layoutParams);

			} else {
				if(bm.getWidth() >= bm.getHeight()) {
					// The longer side is set to limit and the other side is scaled to match, so
					// 1000x500 with limit 512 gives 512x256.
					int newH  = (int)Math.round( (limit * 1.0) * bm.getHeight() / bm.getWidth());
					FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(limit, newH);
					imageView.setLayoutParams(layoutParams);
				} else {
					int newW  = (int)Math.round((limit * 1.0) * bm.getWidth() / bm.getHeight());
					FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(newW, limit);
					imageView.setLayoutParams(layoutParams);
				}
			}
		}else {
			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(limit, limit);
			layoutParams.setMargins(0, 0, CommonUtils.dip2px(PalmchatApp.getApplication(), 3), CommonUtils.dip2px(PalmchatApp.getApplication(), 3));
			imageView.setLayoutParams(layoutParams);
		}
		imageView.setImageBitmap(bm);
	}

	//设置layout的长宽
	public void setDefaultImageLayoutParams(View imageView, boolean isSingle, BroadCastImageInfo info){
		int limit = 160;

		if(isSingle) {
			if(ImageUtil.DISPLAYW >= 1080) {
				limit = 768;
			}else
			if(ImageUtil.DISPLAYW >= 720) {
				limit = 512;
			}else
			if(ImageUtil.DISPLAYW >= 480){
				limit = 320;
			}else if(ImageUtil.DISPLAYW >= 320) {
				limit = 160;
			}

			// The box size comes from the width and height parsed out of source_pic_url, so it can
			// be set before any bitmap exists. A URL without an underscore skips parsing.
			String source_pic_url = info.source_pic_url;

			if(!TextUtils.isEmpty(source_pic_url) && source_pic_url.contains("_")) {
				int source_w = CommonUtils.split_source_w(source_pic_url);
				int source_h = CommonUtils.split_source_h(source_pic_url);

				PalmchatLogUtils.e("source_pic_url","source_pic_url="+ source_pic_url+
						",source_w=" + source_w + ",source_h="+source_h );

				if(source_w <= limit && source_h <= limit) {
					// A parsed size of zero or below falls back to a limit-by-limit square.
					if(source_w > 0 && source_h > 0) {
						// OTHER_TYPE views get FlowLayout params, and every other type gets
						// LinearLayout params.
						if(info.type == BroadCastImageInfo.OTHER_TYPE) {
							FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(source_w, source_h);
							imageView.setLayoutParams(layoutParams);
						} else {
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(source_w, source_h);
							imageView.setLayoutParams(layoutParams);
						}
					} else {
						if(info.type == BroadCastImageInfo.OTHER_TYPE) {
							FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(limit, limit);
							imageView.setLayoutParams(layoutParams);
						} else {
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(limit, limit);
							imageView.setLayoutParams(layoutParams);
						}
					}
				} else {
					if(source_w >= source_h) {
						int newH  = (int)Math.round( (limit * 1.0) * source_h / source_w);
						if(info.type == BroadCastImageInfo.OTHER_TYPE) {
							FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(limit, newH);
							imageView.setLayoutParams(layoutParams);
						} else {
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(limit, newH);
							imageView.setLayoutParams(layoutParams);
						}
					} else {
						int newW  = (int)Math.round((limit * 1.0) * source_w / source_h);
						if(info.type == BroadCastImageInfo.OTHER_TYPE) {
							FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(newW, limit);
							imageView.setLayoutParams(layoutParams);
						} else {
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newW, limit);
							imageView.setLayoutParams(layoutParams);
						}
					}
				}
			} else {
				if(info.type == BroadCastImageInfo.OTHER_TYPE) {
					FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(limit, limit);
					imageView.setLayoutParams(layoutParams);
				} else {
					// Without a usable URL, views that are not OTHER_TYPE keep their current
					// measured size, which is 0x0 before layout.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageView.getWidth(), imageView.getHeight());
					imageView.setLayoutParams(layoutParams);
				}
			}
		} else{
			// Multi-image cells use the same three-per-row width as setImageLayoutParams, and only
			// OTHER_TYPE gets the 3 dp margins.
			limit = (ImageUtil.DISPLAYW - CommonUtils.dip2px(PalmchatApp.getApplication(),110))/3;

			if(info.type == BroadCastImageInfo.OTHER_TYPE) {
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(limit, limit);
				layoutParams.setMargins(0, 0, CommonUtils.dip2px(PalmchatApp.getApplication(), 3), CommonUtils.dip2px(PalmchatApp.getApplication(), 3));
				imageView.setLayoutParams(layoutParams);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(limit, limit);
				imageView.setLayoutParams(layoutParams);
			}
		}
	}
	
	//设置layout的长宽
	public void setImageLayoutParams2(ImageView imageView, Bitmap bm, boolean isSingle){
		// The chat tiers are smaller: 512, 320, 240 or 160 px, and 160 below a 320 px display
		// width.
		int limit = 160;

		if(ImageUtil.DISPLAYW >= 1080) {
			limit = 512;
		}else
		if(ImageUtil.DISPLAYW >= 720) {
			limit = 320;
		}else
		if(ImageUtil.DISPLAYW >= 480){
			limit = 240;
		}else if(ImageUtil.DISPLAYW >= 320) {
			limit = 160;
		}
		
		if(bm.getWidth() < limit && bm.getHeight() < limit) {
			if(bm.getWidth() >= bm.getHeight()) {
				// For landscape bitmaps, limit becomes the 41 dp minimum width and zoom_px the
				// height that width implies. Narrower bitmaps are stretched, so if 41 dp is 82 px,
				// a 60x30 bitmap gets 82x41.
				limit = CommonUtils.dip2px(PalmchatApp.getApplication(), 41);

				int zoom_px = (int)Math.round((limit * 1.0) * bm.getHeight() / bm.getWidth());
				if(bm.getWidth() >= limit) {
					if(bm.getHeight() >= CommonUtils.dip2px(PalmchatApp.getApplication(), 36) ) {
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bm.getWidth(), bm.getHeight());
						imageView.setLayoutParams(layoutParams);
					} else {
						bm = short_height_to_fit(imageView, bm, limit);
					}
				} else {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(limit, zoom_px);
					imageView.setLayoutParams(layoutParams);
				}
			} else {
				// Portrait bitmaps mirror this with a 36 dp minimum height: limit is the width at
				// that height, and shorter bitmaps are stretched to it.
				int zoom_px = CommonUtils.dip2px(PalmchatApp.getApplication(), 36);
				limit = (int)Math.round( (zoom_px * 1.0) * bm.getWidth() / bm.getHeight());
				if(bm.getHeight() >= zoom_px) {
					if(bm.getWidth() >= CommonUtils.dip2px(PalmchatApp.getApplication(), 41)) {
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bm.getWidth(), bm.getHeight());
						imageView.setLayoutParams(layoutParams);
					}else {
						bm = short_width_to_fit(imageView, bm, limit);
					}
				} else {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(limit, zoom_px);
					imageView.setLayoutParams(layoutParams);
				}
			}
		} else {
			// Bitmaps that reach limit on a side go to the fit helpers, landscape by height and
			// portrait by width, with the tier limit as the long side.
			if(bm.getWidth() >= bm.getHeight()) {
				bm = short_height_to_fit(imageView, bm, limit);
			} else {
				bm = short_width_to_fit(imageView, bm, limit);
			}
		}
			
		// bm may have been replaced by a cropped, rounded copy from a fit helper.
		imageView.setImageBitmap(bm);
	}

	//height小于36dp得放大
	private Bitmap short_height_to_fit(ImageView imageView, Bitmap bm, int limit) {
		// zoom_px starts as the 36 dp minimum height. A bitmap at least that tall gets the height
		// implied by scaling its width to limit, and a shorter one keeps 36 dp while limit becomes
		// the width implied by that height.
		int zoom_px = CommonUtils.dip2px(PalmchatApp.getApplication(), 36);
		
		if(bm.getHeight() >= zoom_px) {
			zoom_px = (int)Math.round((limit * 1.0) * bm.getHeight() / bm.getWidth());
		} else {
			limit = (int)Math.round( (zoom_px * 1.0) * bm.getWidth() / bm.getHeight() );

		}
		
		// Widths over 180 dp are capped, and the bitmap is cropped from its top-left corner. If 36
		// dp is 72 px and 180 dp is 360 px, a 600x20 bitmap gives limit 72 * 600 / 20 = 2160,
		// which is capped to 360. The crop is min(360, 360 * 20 / 72 = 100) by min(72, 20), so
		// 100x20.
		if(limit > CommonUtils.dip2px(PalmchatApp.getApplication(), 180) ) {
			limit = CommonUtils.dip2px(PalmchatApp.getApplication(), 180);
			
			try {
				// If createBitmap fails, bm stays uncropped and still gets rounded corners.
				bm = Bitmap.createBitmap(bm, 0, 0, Math.min(limit, (int)Math.round((limit * 1.0) * bm.getHeight() / zoom_px)), Math.min(zoom_px, bm.getHeight()), null, true);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			bm = ImageUtil.toRoundCorner2(bm, CommonUtils.dip2px(PalmchatApp.getApplication(), CommonUtils.getCorner(bm)));
		}
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(limit, zoom_px);
		imageView.setLayoutParams(layoutParams);
		// FIT_XY stretches the bitmap to the box, as when a 100x20 crop fills 360x72.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		return bm;
	}
	
	//width小于41dp得放大
	private Bitmap short_width_to_fit(ImageView imageView, Bitmap bm, int limit) {
		// This mirrors short_height_to_fit with the axes swapped: zoom_px is the width, at least
		// 41 dp, and limit is the height, capped at 100 dp.
		int zoom_px = CommonUtils.dip2px(PalmchatApp.getApplication(), 41);
		
		if(bm.getWidth() >= zoom_px) {
			zoom_px = (int)Math.round((limit * 1.0) * bm.getWidth() / bm.getHeight());
		} else {
			limit = (int)Math.round( (zoom_px * 1.0) * bm.getHeight() / bm.getWidth());
		}
		
		if(limit > CommonUtils.dip2px(PalmchatApp.getApplication(), 100)) {
			limit = CommonUtils.dip2px(PalmchatApp.getApplication(), 100);
			
			try {
				bm = Bitmap.createBitmap(bm, 0, 0, Math.min(zoom_px, bm.getWidth()), Math.min(limit, (int)Math.round((limit * 1.0) * bm.getWidth() / zoom_px)), null, true);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			bm = ImageUtil.toRoundCorner2(bm, CommonUtils.dip2px(PalmchatApp.getApplication(), CommonUtils.getCorner(bm)));
		}
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(zoom_px, limit);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		return bm;
	}

	/**
	 * The listener receives the bitmap after showImage has put it on the view, for CommonImageInfo
	 * and BroadCastImageInfo infos that set zoomCallBack.
	 */
	public interface  ZoomViewCallBack {
		public void downloadSuccess(Bitmap bitmap);
	}
}
