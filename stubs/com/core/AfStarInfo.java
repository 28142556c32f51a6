// Stand-in for the maker's native core library (com.core): nearby stars, the answer to a star request (flag 90).
package com.core;

import java.util.ArrayList;

public class AfStarInfo implements java.io.Serializable {
	public int charm_level;
	public ArrayList<AfProfileInfo> top_star = new ArrayList<AfProfileInfo>();
	public ArrayList<AfProfileInfo> normal_star = new ArrayList<AfProfileInfo>();
}
