// Stand-in for the maker's native core library (com.core): the process-wide cache of the own profile, lists and screen state.
package com.core.cache;

import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfLottery;
import com.core.AfNearByGpsInfo;
import com.core.AfProfileInfo;
import com.core.PredictServer;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one process-wide instance holding the own profile, the cached lists and some screen state,
 * with every field read and set under the instance lock. Each list type gets one CacheSortList,
 * made on first request and then shared by all three getters, so the friend, group and chat
 * getters with the same type byte return the same list. clearCache empties those lists and resets
 * the screen state but keeps the profile and the boolean flags. searchAllFriendInfo looks through
 * types 0, 6, 2 and 1 in that order and returns the first match.
 */
public class CacheManager {
	private static final CacheManager instance = new CacheManager();

	/** A region picked in the region screens (passed between them as a Serializable). */
	public static class Region implements java.io.Serializable {
	}

	private AfProfileInfo myProfile = new AfProfileInfo();
	private final HashMap<Byte, CacheSortList> lists = new HashMap<Byte, CacheSortList>();
	private File curFile;
	private int curAction;
	private List<AfFriendInfo> friend_list, searchByInfoList;
	private List<AfNearByGpsInfo> lookAroundFriendList, nearByGpsInfo;
	private List<AfProfileInfo> topStars, normalStars, missNigeriaTop, missNigeriaNormal;
	private boolean showGuide = true, hasNewStoreProInfo, firstEnterNearbyStar = true, storeBack, editTextDelete;
	private long showHomeBindTime;

	public static CacheManager getInstance() {
		return instance;
	}

	/** The own profile; an empty one when nobody is logged in. Never null. */
	public synchronized AfProfileInfo getMyProfile() {
		if (myProfile == null) myProfile = new AfProfileInfo();
		if (myProfile.dating == null) myProfile.dating = new com.core.AfDatingInfo();
		return myProfile;
	}

	public synchronized void setMyProfile(AfProfileInfo p) {
		myProfile = p;
	}

	/** Clears every list and screen state, but not the own profile. */
	public synchronized void clearCache() {
		for (CacheSortList l : lists.values()) l.clear();
		curFile = null; curAction = 0;
		friend_list = searchByInfoList = null;
		lookAroundFriendList = nearByGpsInfo = null;
		topStars = normalStars = missNigeriaTop = missNigeriaNormal = null;
	}

	private synchronized CacheSortList list(byte type) {
		CacheSortList l = lists.get(type);
		if (l == null) {
			l = new CacheSortList();
			lists.put(type, l);
		}
		return l;
	}

	/** 4 = chats, 5 = notifications (entries are the app's MainAfFriendInfo). */
	public CacheSortList getCacheSortListEx(byte type) {
		return list(type);
	}

	/** 0 = friends, 1 = blocked, 2 = strangers, 6 = friends and public accounts. */
	@SuppressWarnings("unchecked")
	public CacheSortList<AfFriendInfo> getFriendsCacheSortListEx(byte type) {
		return list(type);
	}

	/** 3 = groups. */
	@SuppressWarnings("unchecked")
	public CacheSortList<AfGrpProfileInfo> getGrpCacheSortList(byte type) {
		return list(type);
	}

	public AfFriendInfo searchAllFriendInfo(String afid) {
		for (byte t : new byte[] { 0, 6, 2, 1 }) {
			AfFriendInfo f = (AfFriendInfo) list(t).find(afid);
			if (f != null) return f;
		}
		return null;
	}

	/** The friend with this afid, or null when not a friend. */
	public AfFriendInfo findAfFriendInfoByAfId(String afid) {
		return (AfFriendInfo) list((byte) 0).find(afid);
	}

	public AfFriendInfo getFriendInfoByAfid(String afid) {
		return findAfFriendInfoByAfId(afid);
	}

	public AfGrpProfileInfo searchGrpProfileInfo(String gid) {
		return (AfGrpProfileInfo) list((byte) 3).find(gid);
	}

	/** The daily draw of the prediction game for the own account, or null when nobody is logged in. */
	public AfLottery.LotteryInit getLotteryInit() {
		String afid = getMyProfile().afId;
		return afid == null ? null : PredictServer.lotteryInit(afid);
	}

	public String getScreenType() {
		return "hdpi";
	}

	public synchronized File getCurFile() { return curFile; }
	public synchronized void setCurFile(File f) { curFile = f; }
	public synchronized int getCurAction() { return curAction; }
	public synchronized void setCurAction(int a) { curAction = a; }
	public synchronized List<AfFriendInfo> getFriend_list() { return friend_list; }
	public synchronized void setFriend_list(List<AfFriendInfo> l) { friend_list = l; }
	public synchronized List<AfNearByGpsInfo> getLookAroundFriendList() { return lookAroundFriendList; }
	public synchronized void setLookAroundFriendList(List<AfNearByGpsInfo> l) { lookAroundFriendList = l; }
	public synchronized List<AfNearByGpsInfo> getNearByGpsInfo() { return nearByGpsInfo; }
	public synchronized void setNearByGpsInfo(List<AfNearByGpsInfo> l) { nearByGpsInfo = l; }
	public synchronized List<AfProfileInfo> getTopStars() { return topStars; }
	public synchronized void setTopStars(List<AfProfileInfo> l) { topStars = l; }
	public synchronized List<AfProfileInfo> getNormalStars() { return normalStars; }
	public synchronized void setNormalStars(List<AfProfileInfo> l) { normalStars = l; }
	public synchronized List<AfProfileInfo> getmMissNigeriaTop() { return missNigeriaTop; }
	public synchronized void setmMissNigeriaTop(List<AfProfileInfo> l) { missNigeriaTop = l; }
	public synchronized List<AfProfileInfo> getmMissNigeriaNormal() { return missNigeriaNormal; }
	public synchronized void setmMissNigeriaNormal(List<AfProfileInfo> l) { missNigeriaNormal = l; }
	public synchronized List<AfFriendInfo> getSearchByInfoList() { return searchByInfoList; }
	public synchronized void setSearchByInfoList(List<AfFriendInfo> l) { searchByInfoList = l; }
	public synchronized boolean isShowGuide() { return showGuide; }
	public synchronized void setShowGuide(boolean b) { showGuide = b; }
	public synchronized long getShowHomeBindTime() { return showHomeBindTime; }
	public synchronized void setShowHomeBindTime(long t) { showHomeBindTime = t; }
	public synchronized boolean hasNewStoreProInfo() { return hasNewStoreProInfo; }
	public synchronized void setHasNewStoreProInfo(boolean b) { hasNewStoreProInfo = b; }
	public synchronized boolean isFirstEnterNearbyStar() { return firstEnterNearbyStar; }
	public synchronized void setFirstEnterNearbyStar(boolean b) { firstEnterNearbyStar = b; }
	public synchronized void setStoreBack(boolean b) { storeBack = b; }
	public synchronized void setEditTextDelete(boolean b) { editTextDelete = b; }
}
