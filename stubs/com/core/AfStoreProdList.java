// Stand-in for the maker's native core library (com.core): store product list (only its banner type is used).
package com.core;

public class AfStoreProdList implements java.io.Serializable {
	public static class AfBannerInfo implements java.io.Serializable {
		public String image_path;
		public String image_id;
	}
}
