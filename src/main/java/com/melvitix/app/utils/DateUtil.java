/*
 * Turns epoch timestamps into display strings in Chinese, either as absolute dates or as relative
 * phrases such as minutes, hours or days ago. Most methods that take a long first accept seconds
 * or milliseconds by treating any 10-digit value as seconds. All shared formatters are fixed to
 * GMT+8 by the static block, while the today and this-year checks go through Android's DateUtils
 * and Time helpers. All methods are static and the constructor is private, so the class is never
 * instantiated.
 */
package com.melvitix.app.utils;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtil {

	private DateUtil() {

	}

	@SuppressLint("SimpleDateFormat")
	private static final DateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm");
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat	format2 = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat	format3	= new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat	format4	= new SimpleDateFormat("MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat	format5	= new SimpleDateFormat("yy年MM月dd日 HH:mm"); //聊天日期
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat	format6	= new SimpleDateFormat("MM月dd日");
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat	format7	= new SimpleDateFormat("yyyy年MM月dd日");
	
	static {
		// Pins every shared formatter to GMT+8 so its output does not follow the device's time
		// zone; any exception is ignored, which leaves the default zone in place.
		try {
			TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
			format1.setTimeZone(timeZone);
			format2.setTimeZone(timeZone);
			format3.setTimeZone(timeZone);
			format4.setTimeZone(timeZone);
			format5.setTimeZone(timeZone);
			format6.setTimeZone(timeZone);
			format7.setTimeZone(timeZone);
		} catch (Exception ignore) {
		}
	}
	
	public static String getDateTimeString(long dateTime) {
		// 将秒转换为毫秒
		if ((dateTime + "").length() == 10) {
			// A 10-digit value is read as seconds, so 1500000000 becomes 1500000000000 ms;
			// 13-digit millisecond values pass through unchanged.
			dateTime = dateTime * DateUtils.SECOND_IN_MILLIS;
		}
		String str = "";
		Date inputDate = new Date(dateTime);
		// Zero or negative input skips formatting and returns an empty string.
		if (dateTime > 0) {
			// Picks the shortest form: today gives '今天 HH:mm', another day this year gives 'MM月dd日
			// HH:mm', and another year adds a two-digit year in front.
			if (thisYear(dateTime)) {
				if (DateUtils.isToday(dateTime)) {
					str = "今天 " + format2.format(inputDate);
				} else {
					str = format1.format(inputDate);
				}
			} else {
				str = format5.format(inputDate);
			}
		}
		return (str == null) ? "" : str;
	}

	/**
	 * This is a simple utility method which converts a timestamp into a readable date format.
	 * @param millis Timestamp
	 * @return String
	 */
	public static String getDateTimeString(Timestamp millis) {
		// Built on each call rather than shared, so this overload uses the device's default time
		// zone instead of GMT+8.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(millis);
	}

	/**
	 * Returns whether the given time is on the current year.
	 * @param when The time in ms to check.
	 * @return true if the time specified is on the current year.
	 */
	public static boolean thisYear(final long when) {
		// Converts both the given time and now into Time fields in the default time zone and
		// compares only the year numbers.
		final Time then = new Time();
		then.set(when);

		final int thenYear = then.year;

		then.set(System.currentTimeMillis());
		return thenYear == then.year;
	}

	public static String getDateTimeStringWithSecond(long dateTime) {
		// 将秒转换为毫秒
		if ((dateTime + "").length() == 10) {
			dateTime = dateTime * DateUtils.SECOND_IN_MILLIS;
		}
		Date inputDate = new Date(dateTime);
		
		// The output has no year, for example '03-07 14:05:09'.
		return format4.format(inputDate);
	}
	
	/**
	 * 根据两个时间的时间戳的差值，判断时间是否相差不小于[三分钟]
	 * 
	 * @param preTime
	 * @param posTime
	 * @return
	 */
	public static boolean judgeTimeClose(long preTime, long posTime) {
		// Inputs are milliseconds with no seconds conversion; a gap of 200000 ms reaches the
		// 180000 ms limit and returns true, while a negative gap returns false.
		if ((posTime - preTime) >= (3 * DateUtils.MINUTE_IN_MILLIS)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *
	 * 参数为毫秒格式(13位)或秒格式(10位)的数
	 */
	public static String friendlyTime2(long timeInMillis) {
		String str = "";
		// Zero means no time and yields an empty string before any conversion.
		if(timeInMillis == 0L)
			return str;
		// 将秒转换为毫秒
		if ((timeInMillis + "").length() == 10) {
			timeInMillis = timeInMillis * DateUtils.SECOND_IN_MILLIS;
		}
		Date time = new Date(timeInMillis);
		if (time == null) {
			return str;
		}
		Calendar cal = Calendar.getInstance();
		// Comparing yyyy-MM-dd strings in GMT+8 decides whether the time falls on today's calendar
		// date.
		String curDate = format3.format(cal.getTime());
		String paramDate = format3.format(time);
		if (curDate.equals(paramDate)) {
			// Whole hours elapsed, truncated: 90 minutes gives 1 and so '1小时前'.
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / DateUtils.HOUR_IN_MILLIS);
			if (hour == 0) {
				// Under an hour shows minutes, floored at 1, so 30 seconds shows '1分钟前'.
				str = Math.max((cal.getTimeInMillis() - time.getTime()) / DateUtils.MINUTE_IN_MILLIS, 1) + "分钟前";
			} else {
				str = hour + "小时前";
			}
			return str;
		}
		// Older days show only month and day within this year, or the full date with the year
		// otherwise.
		if(thisYear(timeInMillis)){
			str = format6.format(time);
		}else{
			str = format7.format(time);
		}
		return str;
	}

	/**
	 *
	 * 参数为毫秒格式(13位)或秒格式(10位)的数
	 */
	public static String friendlyTime(long timeInMillis) {
		String str = "";
		// 将秒转换为毫秒
		if ((timeInMillis + "").length() == 10) {
			timeInMillis = timeInMillis * DateUtils.SECOND_IN_MILLIS;
		}

		Date time = new Date(timeInMillis);
		if (time == null) {
			return "Unknown";
		}
		Calendar cal = Calendar.getInstance();

		String curDate = format3.format(cal.getTime());
		String paramDate = format3.format(time);
		if (curDate.equals(paramDate)) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / DateUtils.HOUR_IN_MILLIS);
			if (hour == 0) {
				str = Math.max((cal.getTimeInMillis() - time.getTime()) / DateUtils.MINUTE_IN_MILLIS, 1) + "分钟前";
			} else {
				str = hour + "小时前";
			}
			return str;
		}

		// Day counts come from dividing epoch milliseconds by one day, so the boundaries fall at
		// UTC midnight rather than local midnight.
		long lt = time.getTime() / DateUtils.DAY_IN_MILLIS;
		long ct = cal.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
		int days = (int) (ct - lt);
		// For example, 1 gives '昨天', 5 gives '5天前' and more than 10 gives a yyyy-MM-dd date; a
		// negative count matches no branch and leaves the empty string.
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / DateUtils.HOUR_IN_MILLIS);
			if (hour == 0) {
				str = Math.max((cal.getTimeInMillis() - time.getTime()) / DateUtils.MINUTE_IN_MILLIS, 1) + "分钟前";
			} else {
				str = hour + "小时前";
			}
		} else if (days == 1) {
			str = "昨天";
		} else if (days == 2) {
			str = "前天";
		} else if (days > 2 && days <= 10) {
			str = days + "天前";
		} else if (days > 10) {
			str = format3.format(time);
		}
		return str;
	}
}
