/*
 * Abstract, Serializable contract that turns a string into its first letter, its full spelling and
 * a string of its initials.
 */
package com.telnovel.palmchatforpad.util;

import java.io.Serializable;

public abstract class SearchFilter implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 获取首字母
	 */
	public abstract char getAlpha(String str);

	/**
	 * 获取全拼
	 */
	public abstract String getFullSpell(String str);

	/**
	 * 获取首字母组成的字符串
	 */
	public abstract String getInputString(String str);

}
