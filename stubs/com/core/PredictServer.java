// Stand-in for the prediction game (Predict & Win) server and the billing server behind the maker's native core library.
// Points, bets and daily draws are kept in memory per user; matches and results come from predict_matches.json
// (a class-path resource next to this class). Billing answers unpaid: every purchase fails and balances stay as they are.
package com.core;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class PredictServer {
	static final int CODE_TIMED_OUT = -8010;
	static final int CODE_NO_POINTS = -8011;
	static final int CODE_ENDED = -8012;
	static final int CODE_TOO_OFTEN = -8016;
	static final int CODE_NO_COINS = -220;
	static final int CODE_COUNTRY = -213;
	static final int CODE_NO_CHANNEL = 1842;

	static final long MIN_BET = 100;
	static final long PREPARE_VALID_MS = 60 * 1000L;
	static final long PREPARE_GAP_MS = 1000L;
	static final long DAY_MS = 24L * 3600 * 1000;

	private static class Match {
		int id, type;
		String title, team1, team2, pic1, pic2, pic;
		long stop; // ms since 1970; when relative, ms after the server's start (see stop(Match))
		boolean relative;
		final ArrayList<AfLottery.PredictOddsItem> odds = new ArrayList<AfLottery.PredictOddsItem>();
		int result; // 0 = not played yet
	}

	private static class Bet {
		String afid;
		int actionId, itemId;
		long points, payout, time, settled;
		String odds;
	}

	private static class Player {
		long points;
		int coins;
		long drawnDay = -1;
		AfLottery.LotteryInit init;
		long initDay = -1;
		AfLottery.BetInfo prepared;
		long preparedAt;
		final ArrayList<AfPrizeInfo.GiftsExchange> awards = new ArrayList<AfPrizeInfo.GiftsExchange>();
	}

	private static final ArrayList<Match> matches = new ArrayList<Match>();
	private static final ArrayList<String> notices = new ArrayList<String>();
	private static final ArrayList<Long> lotteryPoints = new ArrayList<Long>();
	private static final ArrayList<AfLottery.PayInfo> payTypes = new ArrayList<AfLottery.PayInfo>();
	private static final ArrayList<AfPrizeInfo.GiftAds> giftAds = new ArrayList<AfPrizeInfo.GiftAds>();
	private static final ArrayList<AfPrizeInfo.GiftsExchange> awards = new ArrayList<AfPrizeInfo.GiftsExchange>();
	private static int lastGiftId;
	private static String prizePic;
	private static long startPoints, maxBet;
	private static final long startedAt = System.currentTimeMillis();

	private static final HashMap<String, Player> players = new HashMap<String, Player>();
	private static final ArrayList<Bet> bets = new ArrayList<Bet>();
	private static final ArrayList<String> feedbacks = new ArrayList<String>();
	private static final Random random = new Random();

	static {
		load();
	}

	private PredictServer() {
	}

	private static void load() {
		try {
			InputStream in = PredictServer.class.getResourceAsStream("predict_matches.json");
			if (in == null) {
				Log.w(Server.TAG, "predict_matches.json is not on the class path: no matches");
				return;
			}
			JSONObject o = new JSONObject(new String(Server.read(in), "UTF-8"));
			startPoints = o.optLong("start_points");
			maxBet = o.optLong("max_bet", 1000);
			prizePic = o.optString("prize_pic", null);
			JSONArray a = o.optJSONArray("lottery_points");
			for (int i = 0; a != null && i < a.length(); i++) lotteryPoints.add(a.getLong(i));
			a = o.optJSONArray("announcements");
			for (int i = 0; a != null && i < a.length(); i++) notices.add(a.getString(i));
			a = o.optJSONArray("gift_ads");
			for (int i = 0; a != null && i < a.length(); i++) {
				AfPrizeInfo.GiftAds g = new AfPrizeInfo.GiftAds();
				g.picurl = a.getJSONObject(i).optString("pic");
				g.url = a.getJSONObject(i).optString("url");
				giftAds.add(g);
			}
			a = o.optJSONArray("awards");
			for (int i = 0; a != null && i < a.length(); i++) {
				AfPrizeInfo.GiftsExchange g = new AfPrizeInfo.GiftsExchange();
				g.giftName = a.getJSONObject(i).optString("name");
				g.ranking = a.getJSONObject(i).optInt("ranking");
				g.type = a.getJSONObject(i).optInt("type");
				g.url = a.getJSONObject(i).optString("url", null);
				awards.add(g);
			}
			a = o.optJSONArray("pay_types");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject t = a.getJSONObject(i);
				AfLottery.PayInfo p = new AfLottery.PayInfo();
				p.paytypename = t.optString("name");
				p.front_url = t.optString("front_url");
				p.front_url1 = t.optString("front_url1");
				JSONArray pts = t.optJSONArray("points");
				for (int j = 0; pts != null && j < pts.length(); j++) {
					AfLottery.PointsInfo pi = new AfLottery.PointsInfo();
					pi.coins = pts.getJSONObject(j).optInt("coins");
					pi.points = pts.getJSONObject(j).optLong("points");
					pi.extra = pts.getJSONObject(j).optInt("extra");
					p.pointsInfo_list.add(pi);
				}
				payTypes.add(p);
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			a = o.getJSONArray("matches");
			for (int i = 0; i < a.length(); i++) {
				JSONObject m = a.getJSONObject(i);
				Match x = new Match();
				x.id = m.getInt("id");
				x.type = m.optInt("type", 1);
				x.title = m.optString("title");
				x.team1 = m.optString("team1");
				x.team2 = m.optString("team2");
				x.pic1 = m.optString("team1_pic", null);
				x.pic2 = m.optString("team2_pic", null);
				x.pic = m.optString("pic", null);
				x.relative = m.has("stop_minutes_after_start");
				x.stop = x.relative ? m.getLong("stop_minutes_after_start") * 60 * 1000 : f.parse(m.getString("stop")).getTime();
				x.result = m.optInt("result", 0);
				JSONArray odds = m.getJSONArray("odds");
				for (int j = 0; j < odds.length(); j++) {
					AfLottery.PredictOddsItem it = new AfLottery.PredictOddsItem();
					it.oddId = odds.getJSONObject(j).getInt("id");
					it.oddItem = odds.getJSONObject(j).getString("item");
					it.odds = odds.getJSONObject(j).getString("odds");
					x.odds.add(it);
				}
				matches.add(x);
			}
		} catch (Exception e) {
			Log.e(Server.TAG, "predict_matches.json could not be read", e);
		}
	}

	private static Player player(String afid) {
		Player p = players.get(afid);
		if (p == null) {
			p = new Player();
			p.points = startPoints;
			players.put(afid, p);
		}
		return p;
	}

	private static AfPrizeInfo.GiftsExchange copy(AfPrizeInfo.GiftsExchange a) {
		AfPrizeInfo.GiftsExchange g = new AfPrizeInfo.GiftsExchange();
		g.id = a.id; g.giftName = a.giftName; g.ranking = a.ranking; g.createTime = a.createTime;
		g.status = a.status; g.type = a.type; g.url = a.url;
		return g;
	}

	private static Match match(int id) {
		for (Match m : matches) if (m.id == id) return m;
		return null;
	}

	/**
	 * The match's stop time. A stop relative to the server's start counts from the system property
	 * palmchat.predictStart (ms since 1970), by default the time the server started.
	 */
	private static long stop(Match m) {
		return m.relative ? Long.getLong("palmchat.predictStart", startedAt) + m.stop : m.stop;
	}

	/** The match's item (a choice or its result) of that id, or null. */
	private static AfLottery.PredictOddsItem odd(Match m, int id) {
		for (AfLottery.PredictOddsItem it : m.odds) if (it.oddId == id) return it;
		return null;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			throw new Server.Fail(Server.CODE_REFUSED);
		}
	}

	/**
	 * Pays out the bets on matches that are over and have a result. Results close a ranking period: each prize of
	 * the data file's "awards" then goes to the player at its ranking in the week's ranking (status 1: to confirm).
	 */
	private static void settle() {
		long now = System.currentTimeMillis();
		boolean settled = false;
		for (Bet b : bets) {
			Match m = match(b.actionId);
			if (b.settled != 0 || m == null || m.result == 0 || now < stop(m)) continue;
			b.settled = now;
			settled = true;
			if (m.result == b.itemId) {
				b.payout = Math.round(b.points * Double.parseDouble(b.odds));
				player(b.afid).points += b.payout;
			}
		}
		if (!settled) return;
		List<AfLottery.Ranking> week = ranking(null, 0, 0, "week").rankingList;
		for (AfPrizeInfo.GiftsExchange a : awards) {
			if (a.ranking > week.size()) continue;
			AfPrizeInfo.GiftsExchange g = copy(a);
			g.id = ++lastGiftId;
			g.createTime = now;
			g.status = 1;
			player(week.get(a.ranking - 1).afid).awards.add(0, g);
		}
	}

	// ---------------------------------------------------------------- game

	/** Today's draw of the user (the same object all day; flag 1 once drawn). */
	public static synchronized AfLottery.LotteryInit lotteryInit(String afid) {
		Player p = player(afid);
		long today = System.currentTimeMillis() / DAY_MS;
		if (p.init == null || p.initDay != today) {
			AfLottery.LotteryInit li = new AfLottery.LotteryInit();
			for (Long pts : lotteryPoints) {
				AfLottery.LotteryItem it = new AfLottery.LotteryItem();
				it.points = pts;
				li.lottery_list.add(it);
			}
			li.win = lotteryPoints.isEmpty() ? 0 : lotteryPoints.get(random.nextInt(lotteryPoints.size()));
			li.maxPoints = maxBet;
			li.payInfo_list.addAll(payTypes);
			p.init = li;
			p.initDay = today;
		}
		p.init.flag = p.drawnDay == today ? 1 : 0;
		return p.init;
	}

	/** Credits today's draw once a day. */
	static synchronized void turnLottery(String afid) {
		AfLottery.LotteryInit li = lotteryInit(afid);
		Player p = player(afid);
		if (li.flag == 1) throw new Server.Fail(Server.CODE_REFUSED);
		p.points += li.win;
		p.drawnDay = System.currentTimeMillis() / DAY_MS;
		li.flag = 1;
	}

	private static AfLottery.BetInfo betInfo(String afid, long points) {
		AfLottery.BetInfo b = new AfLottery.BetInfo();
		b.afid = afid;
		b.points = points;
		return b;
	}

	static synchronized AfLottery points(String afid) {
		settle();
		AfLottery r = new AfLottery();
		r.betInfo = betInfo(afid, player(afid).points);
		return r;
	}

	/** The matches still open for bets, by closing time, with the number of bets on each choice. */
	static synchronized AfLottery actions(String afid, int start, int limit) {
		settle();
		long now = System.currentTimeMillis();
		ArrayList<Match> open = new ArrayList<Match>();
		for (Match m : matches) if (stop(m) > now) open.add(m);
		Collections.sort(open, new Comparator<Match>() {
			public int compare(Match a, Match b) {
				return stop(a) < stop(b) ? -1 : stop(a) > stop(b) ? 1 : 0;
			}
		});
		AfLottery r = new AfLottery();
		r.action_list = new ArrayList<AfLottery.PredictActions>();
		r.odds_list = new ArrayList<AfLottery.PredictOdds>();
		int from = Math.min(Math.max(start, 0), open.size());
		int to = limit > 0 ? Math.min(open.size(), from + limit) : open.size();
		for (Match m : open.subList(from, to)) {
			AfLottery.PredictActions a = new AfLottery.PredictActions();
			a.actionId = m.id; a.type = m.type; a.title = m.title; a.teamName1 = m.team1; a.teamName2 = m.team2;
			a.teamPicUrl1 = m.pic1; a.teamPicUrl2 = m.pic2; a.picUrl = m.pic; a.StopTime = stop(m);
			AfLottery.PredictOdds o = new AfLottery.PredictOdds();
			o.actionId = m.id;
			for (AfLottery.PredictOddsItem it : m.odds) {
				AfLottery.PredictOddsItem c = new AfLottery.PredictOddsItem();
				c.oddId = it.oddId; c.oddItem = it.oddItem; c.odds = it.odds;
				for (Bet b : bets) if (b.actionId == m.id && b.itemId == it.oddId) c.number++;
				a.oddlist.add(c);
				o.oddlist.add(c);
			}
			r.action_list.add(a);
			r.odds_list.add(o);
		}
		return r;
	}

	/** Checks a bet and holds it for confirmation (sureBet). */
	static synchronized AfLottery prepareBet(String afid, String actionId, String itemId, long points) {
		Player p = player(afid);
		long now = System.currentTimeMillis();
		if (now - p.preparedAt < PREPARE_GAP_MS) throw new Server.Fail(CODE_TOO_OFTEN);
		Match m = match(parse(actionId));
		if (m == null) throw new Server.Fail(Server.CODE_REFUSED);
		if (now >= stop(m)) throw new Server.Fail(CODE_ENDED);
		AfLottery.PredictOddsItem item = odd(m, parse(itemId));
		if (item == null || points < MIN_BET || points > maxBet) throw new Server.Fail(Server.CODE_REFUSED);
		settle();
		if (points > p.points) throw new Server.Fail(CODE_NO_POINTS);
		AfLottery.BetInfo b = betInfo(afid, points);
		b.actionId = String.valueOf(m.id);
		b.itemId = String.valueOf(item.oddId);
		b.odds = item.odds;
		p.prepared = b;
		p.preparedAt = now;
		AfLottery r = new AfLottery();
		r.betInfo = b;
		return r;
	}

	/** Places the prepared bet; betInfo.points is the new total. */
	static synchronized AfLottery sureBet(String afid, String actionId, String itemId) {
		Player p = player(afid);
		long now = System.currentTimeMillis();
		AfLottery.BetInfo pr = p.prepared;
		if (pr == null || now - p.preparedAt > PREPARE_VALID_MS || !pr.actionId.equals(actionId == null ? null : actionId.trim())
				|| !pr.itemId.equals(itemId == null ? null : itemId.trim())) throw new Server.Fail(CODE_TIMED_OUT);
		Match m = match(parse(actionId));
		if (m == null || now >= stop(m)) throw new Server.Fail(CODE_ENDED);
		settle();
		if (pr.points > p.points) throw new Server.Fail(CODE_NO_POINTS);
		p.prepared = null;
		p.points -= pr.points;
		Bet b = new Bet();
		b.afid = afid; b.actionId = m.id; b.itemId = parse(itemId); b.points = pr.points; b.odds = pr.odds; b.time = now;
		bets.add(b);
		AfLottery r = new AfLottery();
		r.betInfo = betInfo(afid, p.points);
		r.betInfo.actionId = pr.actionId;
		r.betInfo.itemId = pr.itemId;
		r.betInfo.odds = pr.odds;
		return r;
	}

	/** Players by points won in bets settled in the last week / month, best first. */
	static synchronized AfLottery ranking(String afid, int start, int limit, String type) {
		settle();
		long since = "week".equals(type) ? System.currentTimeMillis() - 7 * DAY_MS
				: "month".equals(type) ? System.currentTimeMillis() - 30 * DAY_MS : 0;
		final HashMap<String, long[]> won = new HashMap<String, long[]>(); // {payout, settled bets, won bets}
		for (Bet b : bets) {
			if (b.settled == 0 || b.settled < since) continue;
			long[] w = won.get(b.afid);
			if (w == null) won.put(b.afid, w = new long[3]);
			w[0] += b.payout;
			w[1]++;
			if (b.payout > 0) w[2]++;
		}
		ArrayList<String> order = new ArrayList<String>(won.keySet());
		Collections.sort(order, new Comparator<String>() {
			public int compare(String a, String b) {
				long x = won.get(a)[0], y = won.get(b)[0];
				return x > y ? -1 : x < y ? 1 : a.compareTo(b);
			}
		});
		AfLottery r = new AfLottery();
		r.rankingList = new ArrayList<AfLottery.Ranking>();
		int from = Math.min(Math.max(start, 0), order.size());
		int to = limit > 0 ? Math.min(order.size(), from + limit) : order.size();
		for (String a : order.subList(from, to)) {
			AfLottery.Ranking k = new AfLottery.Ranking();
			long[] w = won.get(a);
			k.afid = a;
			k.name = Server.nameOf(a);
			k.points = w[0];
			k.winrate = (int) (w[2] * 10000 / w[1]); // hundredths of a percent
			r.rankingList.add(k);
		}
		r.currentRanking = order.indexOf(afid) + 1;
		r.winPoints = won.containsKey(afid) ? won.get(afid)[0] : 0;
		return r;
	}

	/** The notices of the data file, then the results of finished matches. */
	static synchronized AfLottery announcements(int start, int limit) {
		ArrayList<String> all = new ArrayList<String>(notices);
		long now = System.currentTimeMillis();
		for (Match m : matches) {
			if (m.result == 0 || now < stop(m)) continue;
			AfLottery.PredictOddsItem it = odd(m, m.result);
			if (it != null) all.add(m.title + ": " + it.oddItem);
		}
		AfLottery r = new AfLottery();
		r.announcementList = new ArrayList<AfLottery.Announcement>();
		int from = Math.min(Math.max(start, 0), all.size());
		int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
		for (String s : all.subList(from, to)) {
			AfLottery.Announcement a = new AfLottery.Announcement();
			a.content = s;
			r.announcementList.add(a);
		}
		return r;
	}

	/** The user's bets, newest first: the match, the chosen item, the stake, and whether it is open, won or lost. */
	static synchronized AfLottery myBets(String afid) {
		settle();
		AfLottery r = new AfLottery();
		r.recordList = new ArrayList<AfLottery.PredictRecord>();
		for (Bet b : bets) {
			if (!b.afid.equals(afid)) continue;
			AfLottery.PredictRecord k = record(match(b.actionId), b.itemId);
			k.points = b.points;
			k.status = b.settled == 0 ? 0 : b.payout > 0 ? 1 : 2;
			r.recordList.add(0, k);
		}
		return r;
	}

	/** The finished matches with their results, the last finished first. */
	static synchronized AfLottery results() {
		long now = System.currentTimeMillis();
		ArrayList<Match> done = new ArrayList<Match>();
		for (Match m : matches) if (m.result != 0 && now >= stop(m)) done.add(m);
		Collections.sort(done, new Comparator<Match>() {
			public int compare(Match a, Match b) {
				return stop(a) > stop(b) ? -1 : stop(a) < stop(b) ? 1 : 0;
			}
		});
		AfLottery r = new AfLottery();
		r.recordList = new ArrayList<AfLottery.PredictRecord>();
		for (Match m : done) r.recordList.add(record(m, m.result));
		return r;
	}

	private static AfLottery.PredictRecord record(Match m, int itemId) {
		AfLottery.PredictRecord k = new AfLottery.PredictRecord();
		AfLottery.PredictOddsItem it = odd(m, itemId);
		k.title = m.title; k.teamName1 = m.team1; k.teamName2 = m.team2; k.item = it == null ? null : it.oddItem;
		return k;
	}

	static synchronized AfPrizeInfo giftList() {
		AfPrizeInfo r = new AfPrizeInfo();
		r.pic = prizePic;
		return r;
	}

	static synchronized AfPrizeInfo giftAds() {
		AfPrizeInfo r = new AfPrizeInfo();
		r.giftAdsList.addAll(giftAds);
		return r;
	}

	/** The prizes awarded to the user at their ranking (see settle), newest first. */
	static synchronized AfPrizeInfo exchanges(String afid, int start, int limit) {
		settle();
		AfPrizeInfo r = new AfPrizeInfo();
		List<AfPrizeInfo.GiftsExchange> mine = player(afid).awards;
		int from = Math.min(Math.max(start, 0), mine.size());
		int to = limit > 0 ? Math.min(mine.size(), from + limit) : mine.size();
		for (AfPrizeInfo.GiftsExchange g : mine.subList(from, to)) r.giftsExchangeList.add(copy(g));
		return r;
	}

	/** The delivery address of a prize to confirm; the prize then waits for delivery (status 2). */
	static synchronized void setAddress(String afid, int giftId, String address) {
		for (AfPrizeInfo.GiftsExchange g : player(afid).awards) {
			if (g.id == giftId && g.status == 1) {
				g.status = 2;
				Log.i(Server.TAG, "prize " + giftId + " of " + afid + " goes to " + address);
				return;
			}
		}
		throw new Server.Fail(Server.CODE_REFUSED);
	}

	static synchronized void feedback(String afid, String msg) {
		if (msg == null || msg.trim().length() == 0) throw new Server.Fail(Server.CODE_REFUSED);
		feedbacks.add(afid + ": " + msg.trim());
		Log.i(Server.TAG, "feedback from " + afid + ": " + msg.trim());
	}

	// ---------------------------------------------------------------- billing (unpaid)

	static synchronized Integer coins(String afid) {
		return player(afid).coins;
	}

	/** A purchase that is not paid. */
	static Object unpaid(String afid, int code) {
		throw new Server.Fail(code);
	}

	/** 198 (points for coins): -220 with the balance when the coins are not there; 197 card and 199 SMS are not paid. */
	static synchronized Object recharge(String afid, int flag, int coins) {
		if (flag == 198) {
			AfPrizeInfo r = new AfPrizeInfo();
			r.paymentInfo = new AfPrizeInfo.PaymentInfo();
			r.paymentInfo.balance = player(afid).coins;
			if (coins <= 0 || coins > player(afid).coins) throw new Server.Fail(CODE_NO_COINS, r);
			throw new Server.Fail(Server.CODE_REFUSED, r);
		}
		throw new Server.Fail(flag == 199 ? CODE_COUNTRY : Server.CODE_REFUSED);
	}
}
