// Stand-in for the maker's native core library (com.core): home page of the Miss Nigeria contest.
package com.core;

import java.util.ArrayList;

public class AfMissNigeriaHomeInfo implements java.io.Serializable {
	public ArrayList<AfProfileInfo> recommend = new ArrayList<AfProfileInfo>();
	public String tips;
	public String title;
	public boolean hasEntry;
	public int rank;
	public int charm_level;
}
