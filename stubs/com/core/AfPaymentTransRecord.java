// Stand-in for the maker's native core library (com.core): store recharge records.
package com.core;

import java.util.ArrayList;

public class AfPaymentTransRecord implements java.io.Serializable {
	public AfPageInfo page_info = new AfPageInfo();

	public static class AfPageInfo implements java.io.Serializable {
		public ArrayList<AfPaymentTransItem> prof_list = new ArrayList<AfPaymentTransItem>();
	}

	public static class AfPaymentTransItem implements java.io.Serializable {
		public int trans_type;
		public String trans_date;
		public String trans_desc;
		public int afcoin;
	}
}
