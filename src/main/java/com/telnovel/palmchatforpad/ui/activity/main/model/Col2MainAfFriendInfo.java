/*
 * Pairs two friend entries so one row can show them side by side.
 */
package com.telnovel.palmchatforpad.ui.activity.main.model;

public class Col2MainAfFriendInfo {
	public MainAfFriendInfo mCol1; // 左边（第一个）
	public MainAfFriendInfo mCol2; // 右边（第二个）
}
