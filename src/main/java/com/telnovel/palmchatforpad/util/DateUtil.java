package com.telnovel.palmchatforpad.util;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Dates shown to the user.
 */
public class DateUtil {

	/** Chat time: the time of day for today, else the date (with the year when not this year). */
	public static String dateChangeStr(Date date, Context context) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return DateFormat.getTimeFormat(context).format(date);
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return DateFormat.format("MM-dd", date).toString();
		}
		return DateFormat.getDateFormat(context).format(date);
	}

	/** End time of a prediction (milliseconds since 1970) as date and time. */
	public static String getPredictEndTime(Context context, long stopTime) {
		Date date = new Date(stopTime);
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}
}
