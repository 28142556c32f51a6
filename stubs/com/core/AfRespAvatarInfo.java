// Stand-in for the maker's native core library (com.core): answer to a head / photo-wall upload.
package com.core;

public class AfRespAvatarInfo implements java.io.Serializable {
	public String afid;
	public String serial;
	public String host;
}
