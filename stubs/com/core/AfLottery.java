// Stand-in for the maker's native core library (com.core): answers of the prediction game (Predict & Win) server.
package com.core;

import java.util.ArrayList;

public class AfLottery implements java.io.Serializable {
	public ArrayList<PredictActions> action_list;
	public ArrayList<PredictOdds> odds_list;
	public ArrayList<Announcement> announcementList;
	public BetInfo betInfo;
	public ArrayList<Ranking> rankingList;
	public long currentRanking;
	public long winPoints;
	public ArrayList<PredictRecord> recordList;

	public static class LotteryInit implements java.io.Serializable {
		public int flag; // 1 = already drawn today
		public long maxPoints;
		public long win;
		public ArrayList<LotteryItem> lottery_list = new ArrayList<LotteryItem>();
		public ArrayList<PayInfo> payInfo_list = new ArrayList<PayInfo>();
	}

	public static class LotteryItem implements java.io.Serializable {
		public long points;
	}

	public static class PayInfo implements java.io.Serializable {
		public String paytypename;
		public String front_url;
		public String front_url1;
		public ArrayList<PointsInfo> pointsInfo_list = new ArrayList<PointsInfo>();
	}

	public static class PointsInfo implements java.io.Serializable {
		public int coins;
		public long points;
		public int extra;
	}

	public static class PredictActions implements java.io.Serializable {
		public int actionId;
		public int type;
		public String title;
		public String teamName1;
		public String teamName2;
		public String teamPicUrl1;
		public String teamPicUrl2;
		public String picUrl;
		public long StopTime;
		public ArrayList<PredictOddsItem> oddlist = new ArrayList<PredictOddsItem>();
	}

	public static class PredictOdds implements java.io.Serializable {
		public int actionId;
		public ArrayList<PredictOddsItem> oddlist = new ArrayList<PredictOddsItem>();
	}

	public static class PredictOddsItem implements java.io.Serializable {
		public int oddId;
		public String oddItem;
		public String odds;
		public int number;
	}

	public static class BetInfo implements java.io.Serializable {
		public String afid;
		public String actionId;
		public String itemId;
		public long points;
		public String odds;
	}

	public static class Ranking implements java.io.Serializable {
		public String afid;
		public String name;
		public String local_img_path;
		public long points;
		public int winrate;
	}

	/** A bet of the user (item: the chosen item; status 0 = open, 1 = won, 2 = lost) or a finished match (item: its result). */
	public static class PredictRecord implements java.io.Serializable {
		public String title;
		public String teamName1;
		public String teamName2;
		public String item;
		public long points;
		public int status;
	}

	public static class Announcement implements java.io.Serializable {
		public String content;
	}
}
