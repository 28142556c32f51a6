package com.telnovel.palmchatforpad.util.universalimageloader.cache.disc.naming;

/**
 * <p>Name tool interface implementation</p>
 */
public interface FileNameGenerator {

	/**
	 * @param imageUri
	 *            Image URI
	 * @return The generated unique file name
	 */
	String generate(String imageUri);
}
