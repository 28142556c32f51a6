package com.telnovel.palmchatforpad.constant;

/**
 * Default values used when the user or the device gives none.
 */
public final class DefaultValueConstant {

	/** Dialling code used with the country name "China"; callers strip the leading "+". */
	public static final String COUNTRY_CODE = "+86";
	/** Scheme (and authority part) of a picture picked from the file manager. */
	public static final String FILEMANAGER = "file";
	/** Placeholder in the login_label text, replaced by the AF id. */
	public static final String S = "{$targetAfid}";

	private DefaultValueConstant() {
	}
}
