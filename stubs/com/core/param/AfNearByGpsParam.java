// Stand-in for the maker's native core library (com.core): nearby-by-position request.
package com.core.param;

public class AfNearByGpsParam implements java.io.Serializable {
	public int req_type;
	public int limit;
	public byte self_sex;
	public int start;
	public byte search_sex; // 2 = any
	public int mnc;
	public int mcc;
	public int cid;
	public int lac;
	public double lng;
	public double lat;
	public long range_id;
	public int pageid;
	public int head_image_path; // 1 = only users with a head image
}
