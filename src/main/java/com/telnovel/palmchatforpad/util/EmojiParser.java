package com.telnovel.palmchatforpad.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns message text into what a TextView shows. There is no emoji art in this build, so the text
 * comes back as it is; the gif map only remembers the local files of downloaded store faces.
 */
public class EmojiParser {

	private static EmojiParser instance;

	private final Map<String, String> emojjGif = Collections.synchronizedMap(new HashMap<String, String>());

	private EmojiParser() {
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/**
	 * @param text      the text to show; null gives an empty text
	 * @param emojiSize the size in pixels an emoji image would have
	 */
	public CharSequence parse(String text, int emojiSize) {
		return text == null ? "" : text;
	}

	/**
	 * gif key to local file path; callers add to it.
	 */
	public Map<String, String> getEmojjGif() {
		return emojjGif;
	}
}
