/*
 * Binds each AfMFileInfo attachment to one grid cell. Types 1 and 3 show a cropped thumbnail,
 * types 2 and 4 show a voice tile with play/pause and remove controls, and any other type with
 * is_add set shows the add-button image. Recycled cells keep their looked-up views in a ViewHolder
 * stored as the view's tag. Playback goes through the shared VoiceManager, and every voice cell
 * shares one looping AnimationDrawable and one CustomAnimationDrawable wrapper. Completion, pause
 * and remove each stop that wrapper and reset the cell's icons, and removal is reported to the
 * listener set with setOnRemoveVoiceListener.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.customview.CustomAnimationDrawable;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.VoiceManager;
import com.telnovel.palmchatforpad.util.image.ChatImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfResponseComm.AfMFileInfo;

import java.util.ArrayList;

public class AdapterSendBroadcastMessages extends BaseAdapter {
	
	private Context mContext;
	/**
	 * The caller's list is kept by reference, so its contents are what getCount and getView read
	 * on each refresh.
	 */
	private ArrayList<AfMFileInfo> arrayList=null;
	private onRemoveVoiceListener mRemoveVoiceListener;   
	/**
	 * Loaded on the first play click and then reused by every voice cell.
	 */
	AnimationDrawable animDrawable;
	/**
	 * Wraps animDrawable for the cell that was last started, is replaced on each play, and is
	 * stopped by completion, pause and remove.
	 */
	CustomAnimationDrawable drawble = null;

	public AdapterSendBroadcastMessages(Context c, ArrayList<AfMFileInfo> arrayList) {
		mContext = c;
		this.arrayList = arrayList;
	}
	
	public void setOnRemoveVoiceListener(onRemoveVoiceListener l) {
		mRemoveVoiceListener = l;
	}
	

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the AfMFileInfo; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Read before recycling and captured as final by the click listeners, so each bind points
		// the listeners at this position's item.
		final AfMFileInfo info = arrayList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.broadcast_list_messages_gridview_image_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridview_img);
			viewHolder.imageViewAdd = (ImageView) convertView.findViewById(R.id.gridview_img_add);
			
			//voice
			viewHolder.voiceView = convertView.findViewById(R.id.lin_play_icon_to_voice);
			viewHolder.playBtn = convertView.findViewById(R.id.r_1);
			viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.play_icon);
			viewHolder.playAnim = (ImageView) convertView.findViewById(R.id.play_icon_to_voice_anim);
			viewHolder.playTime = (TextView) convertView.findViewById(R.id.play_time_to_voice);
			viewHolder.deleteView = convertView.findViewById(R.id.click_remove);
			
			// Splits the window width, minus 45dp, into four square cells. For example, with a
			// 1280px window and 45dp giving 90px, each cell is (1280 - 90) / 4 = 297px.
			int imageWidth = (PalmchatApp.getApplication().getWindowWidth() - CommonUtils.dip2px(mContext, 45)) / 4;
			// Set only on first inflation, because recycled views keep their layout params.
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageWidth);
			viewHolder.imageView.setLayoutParams(params);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// For voice items this path is the audio file that is timed and played.
		final String mediaPath = info.local_img_path;
		if(1 == info.type || 3 == info.type) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.voiceView.setVisibility(View.GONE);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ChatImageInfo chatImageInfo = new ChatImageInfo(info.local_thumb_path,
					true);
			ImageLoader.getInstance().displayImage(viewHolder.imageView,
					chatImageInfo);
			viewHolder.imageView.setClickable(false);
		}else if(2 == info.type || 4 == info.type) {
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.voiceView.setVisibility(View.VISIBLE);
			// The label is the clip time from VoiceManager, passed through getBigDecimalCount,
			// with "s" appended.
			viewHolder.playTime.setText(CommonUtils.getBigDecimalCount(VoiceManager.getInstance().getVoiceTime(mediaPath)) + "s");
			// A final copy, so the anonymous listeners below can capture this cell's views.
			final ViewHolder holder = viewHolder; 
			viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					// 获取音频文件 动画
					if (animDrawable == null) {
						animDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.anim.playing_from_voice_frame);
						animDrawable.setOneShot(false);
					}

					// With no SD card only a toast appears, and neither playback nor icons change.
					if (!CommonUtils.isHasSDCard()) {
						ToastManager.getInstance().show(mContext, R.string.without_sdcard_cannot_play_voice_and_so_on);
					} else {
						// This checks whether the shared player is playing anything, not only this
						// clip. A click while any clip plays pauses it and marks this item as not
						// playing.
						boolean isPlaying = VoiceManager.getInstance().getPlayer().isPlaying();
						if (isPlaying) {
							VoiceManager.getInstance().pause();
							info.voicePlaying = false;
						} else {
							info.voicePlaying = true;
							// The player is given this cell's animation and icon views before play
							// starts.
							VoiceManager.setView(holder.playAnim);
							VoiceManager.setPlayIcon(holder.playIcon);
							VoiceManager.getInstance().play(mediaPath, new VoiceManager.OnCompletionListener() {

								@Override
								public Object onGetContext() {
									return AdapterSendBroadcastMessages.this;
								}

								@Override
								public void onCompletion() {
									// On natural end, pause, clear the flag, stop the shared
									// animation and restore the play icon and first frame.
									VoiceManager.getInstance().pause();
									info.voicePlaying = false;
									if (drawble != null) {
										drawble.stop();
									}
									holder.playIcon.setBackgroundResource(R.drawable.voice_play_icon);
									holder.playAnim.setBackgroundResource(R.drawable.voice_anim01);
								}

								@Override
								public void onError() {

								}
							});
						}

						// After the toggle, info.voicePlaying picks the UI. When playing, a fresh
						// wrapper is started and the pause icon is shown; otherwise the animation
						// stops and the icons reset.
						if (info.voicePlaying && animDrawable != null) {
							drawble = new CustomAnimationDrawable(animDrawable) {

								@Override
								public void onAnimationEnd() {

								}
							};
							holder.playAnim.setBackgroundDrawable(drawble);
							if (drawble != null && !drawble.isRunning()) {
								drawble.setOneShot(false);
								drawble.start();
							}
							holder.playIcon.setBackgroundResource(R.drawable.voice_pause_icon);
						} else {
							if (drawble != null) {
								drawble.stop();
							}
							holder.playIcon.setBackgroundResource(R.drawable.voice_play_icon);
							holder.playAnim.setBackgroundResource(R.drawable.voice_anim01);
						}
					}

				}
			});
			
			viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing first pauses any playing clip and refreshes the grid. It then
					// notifies the listener, which receives no position, and finally resets this
					// cell's animation and icons.
					boolean isPlaying = VoiceManager.getInstance().getPlayer().isPlaying();
					if (isPlaying) {
						VoiceManager.getInstance().pause();
						info.voicePlaying = false;
						notifyDataSetChanged();
					}
					if(mRemoveVoiceListener != null) {
						mRemoveVoiceListener.onClickRemove();
					}
					if(drawble != null) {
						drawble.stop();
					}
					if(holder.playIcon != null) {
						holder.playIcon.setBackgroundResource(R.drawable.voice_play_icon);
						holder.playAnim.setBackgroundResource(R.drawable.voice_anim01);
					}
				}
			});
		} else {
			if(info.is_add) {
				viewHolder.voiceView.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				// The add image is set only when the adapter lives in
				// ActivitySendBroadcastMessage.
				if(mContext instanceof ActivitySendBroadcastMessage) {
					viewHolder.imageView.setImageResource(R.drawable.album_add_btn_selector);
				}
			}
		}
		
		return convertView;
	}
	
	 

	class ViewHolder {
		ImageView imageView;
		
		//for add image
		ImageView imageViewAdd;
		
		//for voice
		View voiceView;
		View playBtn;
		ImageView playIcon;
		ImageView playAnim;
		TextView playTime;
		View deleteView;
	}
	
	/**
	 * Receives remove taps from voice cells.
	 */
	public interface onRemoveVoiceListener {
		void onClickRemove();
	}

}
