/*
 * Carries a title and a message count, kept as text, for one group.
 */
package com.telnovel.palmchatforpad.ui.activity.main.model;

public class HomeGroupInfo {
	public String title;
	public String msgCount;
}
