/*
 * Orders friend records ascending by their afId values, using that field's own compareTo.
 */
package com.telnovel.palmchatforpad.util;

import com.core.AfFriendInfo;

import java.util.Comparator;

/**
 * 排序匹配
 * */
public class MyComparator implements Comparator<AfFriendInfo> {

	@Override
	public int compare(AfFriendInfo lhs, AfFriendInfo rhs) {
		return lhs.afId.compareTo(rhs.afId);
	}

}
