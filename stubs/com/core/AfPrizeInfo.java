// Stand-in for the maker's native core library (com.core): prizes and payment answers of the prediction game.
package com.core;

import java.util.ArrayList;

public class AfPrizeInfo implements java.io.Serializable {
	public String pic;
	public ArrayList<GiftAds> giftAdsList = new ArrayList<GiftAds>();
	public ArrayList<GiftsExchange> giftsExchangeList = new ArrayList<GiftsExchange>();
	public ArrayList<SmsInfo> smsInfo = new ArrayList<SmsInfo>();
	public PaymentInfo paymentInfo;

	public static class GiftAds implements java.io.Serializable {
		public String picurl;
		public String url;
	}

	public static class GiftsExchange implements java.io.Serializable {
		public int id;
		public String giftName;
		public int ranking;
		public long createTime;
		public int status; // 1 = to confirm, 2 = waiting delivery, 3 = delivered
		public int type; // 1 = open url
		public String url;
	}

	public static class SmsInfo implements java.io.Serializable {
		public String price;
		public String currency;
		public String sn;
		public String port;
		public String sms_content;
	}

	public static class PaymentInfo implements java.io.Serializable {
		public long balance;
	}
}
