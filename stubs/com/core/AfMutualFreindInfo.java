// Stand-in for the maker's native core library (com.core): mutual-friend entry (no request of this code returns it).
package com.core;

public class AfMutualFreindInfo implements java.io.Serializable {
	public String afid;
	public boolean isAddFriend;
}
