package com.telnovel.palmchatforpad.util.universalimageloader.core;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Description File name generator that uses names registered in {@link ImageManager}</p>
 */
public class CustomFileNameGenerator extends Md5FileNameGenerator {

	/**
	 * @param imageUri
	 *            Image URI
	 * @return
	 *         The name registered for the first key contained in the URI as a whole token,
	 *         otherwise the MD5 based name
	 */
	@Override
	public String generate(String imageUri) {
		ConcurrentHashMap<String, String> map = ImageManager.getInstance()
				.getMap();
		// Keys are afids registered by DisplayHomeImage. The first key found inside the URI as a
		// whole token wins, and iteration order is unspecified when several match.
		Iterator<String> iterator = ((AbstractMap<String, String>) map).keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (containsToken(imageUri, key)) {
				String newName = map.get(key);
				// An empty registered name stops the search and falls back to the MD5 name.
				if (!newName.isEmpty()) {
					return newName;
				} else {
					break;
				}
			}
		}
		return super.generate(imageUri);
	}

	private static boolean containsToken(String uri, String key) {
		int from = 0;
		int idx;
		while ((idx = uri.indexOf(key, from)) >= 0) {
			int end = idx + key.length();
			boolean startOk = idx == 0 || !Character.isLetterOrDigit(uri.charAt(idx - 1));
			boolean endOk = end == uri.length() || !Character.isLetterOrDigit(uri.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			from = idx + 1;
		}
		return false;
	}
}
