/*
 * Returns a new DefaultSearch whatever country code is passed; neither code constant is consulted.
 */
package com.telnovel.palmchatforpad.util;

public class SearchFactory {

	public static final int DEFAULT_CODE = 0;
	public static final int CHINESS_CODE = 86;

	public static SearchFilter getSearchFilter(int country_code) {
		return new DefaultSearch();
	}
}
