// Stand-in for the maker's native core library (com.core): the store's product list (StoreServer).
package com.core;

import java.util.ArrayList;

public class AfStoreProdList implements java.io.Serializable {
	public String addr; // the address the picture paths are under, ending with "/"
	public ArrayList<AfBannerInfo> banner_list = new ArrayList<AfBannerInfo>();
	public ArrayList<AfProdInfo> prod_list = new ArrayList<AfProdInfo>();

	public static class AfBannerInfo implements java.io.Serializable {
		public String image_path;
		public String image_id;
	}

	public static class AfProdInfo implements java.io.Serializable {
		public String id;
		public String name;
		public String image_path;
	}
}
