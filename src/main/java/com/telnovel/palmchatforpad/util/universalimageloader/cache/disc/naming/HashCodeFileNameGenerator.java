/*
 * Names a cache file by the URI's String hash as decimal text, which may be negative.
 */
package com.telnovel.palmchatforpad.util.universalimageloader.cache.disc.naming;

/**
 * <p>Description Filename generator using URI.hashCode()</p>
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}

}
