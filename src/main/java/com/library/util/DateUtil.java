package com.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

/**
 * Formats server dates ("yyyy-MM-dd HH:mm:ss" or unix seconds). Times within the last day read
 * as seconds, minutes or hours ago; older ones as a date. Built once by the application.
 */
public class DateUtil {
	private static Context mContext;

	public DateUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static String formatYMDDate(String date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String formatYMDHMSDate(String date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	private static String format(String date, String pattern) {
		Date d;
		try {
			if (date.matches("\\d+")) {
				d = new Date(Long.parseLong(date) * 1000);
			} else {
				d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
			}
		} catch (ParseException e) {
			return date;
		}
		long s = (System.currentTimeMillis() - d.getTime()) / 1000;
		if (s >= 0 && s < 60) {
			return mContext.getString(R.string.seconds_ago, (int) s);
		} else if (s >= 0 && s < 3600) {
			return mContext.getString(R.string.minutes_ago, (int) (s / 60));
		} else if (s >= 0 && s < 86400) {
			return mContext.getString(R.string.hours_ago, (int) (s / 3600));
		}
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}
}
