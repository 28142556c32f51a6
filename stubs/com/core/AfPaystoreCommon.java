// Stand-in for the maker's native core library (com.core): store payment answers.
package com.core;

public class AfPaystoreCommon implements java.io.Serializable {
	public Object obj;

	public static class AfPaymentSmsGetsn implements java.io.Serializable {
		public String sn;
		public String sp;
		public String sms_content;
		public String price;
		public String currency;
		public int recharge_pcoin;
	}

	public static class AfPaymentGTRecharge implements java.io.Serializable {
		public int balance;
		public int recharge_coin;
	}
}
