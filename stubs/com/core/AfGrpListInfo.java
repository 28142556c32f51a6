// Stand-in for the maker's native core library (com.core): a list of groups (only used as a type).
package com.core;

public class AfGrpListInfo implements java.io.Serializable {
	public static class AfGrpItemInfo implements java.io.Serializable {
	}
}
