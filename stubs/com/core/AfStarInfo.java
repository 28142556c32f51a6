// Stand-in for the maker's native core library (com.core): nearby stars (no request of this code returns it).
package com.core;

import java.util.ArrayList;

public class AfStarInfo implements java.io.Serializable {
	public int charm_level;
	public ArrayList<AfProfileInfo> top_star = new ArrayList<AfProfileInfo>();
	public ArrayList<AfProfileInfo> normal_star = new ArrayList<AfProfileInfo>();
}
