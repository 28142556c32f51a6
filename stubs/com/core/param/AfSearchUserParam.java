// Stand-in for the maker's native core library (com.core): user search / look-around request.
package com.core.param;

public class AfSearchUserParam implements java.io.Serializable {
	public int limit;
	public int start;
	public byte sex = -1; // -1 = any
	public String age_range; // "min-max"
	public String country;
	public String region;
	public String city;
	public String hobby;
	public String profession;
	public boolean head_image_path;
	public int pageid;
}
