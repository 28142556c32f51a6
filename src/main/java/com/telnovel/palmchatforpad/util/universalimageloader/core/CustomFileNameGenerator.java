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
	 *         The name registered for the first key contained in the URI,
	 *         otherwise the MD5 based name
	 */
	@Override
	public String generate(String imageUri) {
		ConcurrentHashMap<String, String> map = ImageManager.getInstance()
				.getMap();
		// Keys are afids registered by DisplayHomeImage. The first key found inside the URI wins,
		// and iteration order is unspecified when several match.
		Iterator<String> iterator = ((AbstractMap<String, String>) map).keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (imageUri.indexOf(key) >= 0) {
				String newName = map.get(key);
				// An empty registered name stops the search and falls back to the MD5 name.
				if (!newName.isEmpty()) {
					return newName;
				} else {
					break;
				}
			}
		}
		String name = super.generate(imageUri);
		return name;
	}
}
