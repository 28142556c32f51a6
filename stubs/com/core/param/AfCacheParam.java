// Stand-in for the maker's native core library (com.core): parameter of sys message 1283.
package com.core.param;

public class AfCacheParam implements java.io.Serializable {
	public boolean hasNewPb;
}
