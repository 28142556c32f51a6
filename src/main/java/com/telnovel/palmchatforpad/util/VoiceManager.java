package com.telnovel.palmchatforpad.util;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * Plays one voice file at a time through a single MediaPlayer.
 */
public class VoiceManager {

	/**
	 * Told when the playback started by play ends or fails.
	 */
	public interface OnCompletionListener {
		/** The screen or adapter that started the playback. */
		Object onGetContext();

		void onCompletion();

		void onError();
	}

	private static VoiceManager instance;
	/** The view animating while a voice plays, and its play/pause icon. */
	private static ImageView animView;
	private static ImageView playIcon;

	private final MediaPlayer player = new MediaPlayer();

	public static synchronized VoiceManager getInstance() {
		if (instance == null) {
			instance = new VoiceManager();
		}
		return instance;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	/** Plays the file from its start, replacing any playback in progress. */
	public void play(String path, final OnCompletionListener listener) {
		try {
			player.reset();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (listener != null) {
						listener.onCompletion();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					player.reset();
					if (listener != null) {
						listener.onError();
					}
					return true;
				}
			});
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.reset();
			if (listener != null) {
				listener.onError();
			}
		}
	}

	public void pause() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public void stopPlay() {
		if (player.isPlaying()) {
			player.stop();
		}
		player.reset();
	}

	/** The length of the voice file in milliseconds, 0 when it cannot be read. */
	public int getVoiceTime(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			return Math.max(0, mp.getDuration());
		} catch (Exception e) {
			return 0;
		} finally {
			mp.release();
		}
	}

	public static void setView(ImageView view) {
		animView = view;
	}

	public static View getView() {
		return animView;
	}

	public static void setPlayIcon(ImageView icon) {
		playIcon = icon;
	}
}
