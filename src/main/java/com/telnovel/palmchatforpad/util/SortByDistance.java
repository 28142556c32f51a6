package com.telnovel.palmchatforpad.util;

import com.core.AfNearByGpsInfo;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders nearby people by ascending distance. The distance is read from the range text, e.g.
 * "800m" or "1.5km"; a range without a number goes last.
 */
public class SortByDistance implements Comparator<AfNearByGpsInfo> {

	private static final Pattern NUMBER = Pattern.compile("(\\d+(\\.\\d+)?)");

	@Override
	public int compare(AfNearByGpsInfo lhs, AfNearByGpsInfo rhs) {
		return Double.compare(meters(lhs.range), meters(rhs.range));
	}

	private static double meters(String range) {
		if (range == null) {
			return Double.MAX_VALUE;
		}
		Matcher m = NUMBER.matcher(range);
		if (!m.find()) {
			return Double.MAX_VALUE;
		}
		double value = Double.parseDouble(m.group(1));
		return range.toLowerCase().contains("km") ? value * 1000 : value;
	}
}
