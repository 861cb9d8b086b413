package com.ellaza.filedwork.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts as the screens and the server use them: dates "yyyy-MM-dd", times
 * "yyyy-MM-dd HH:mm:ss", all in the device's time zone.
 */
public class DateUtils {
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Today's date, e.g. "2014-05-02".
	 */
	public static String getTime() {
		return format(new Date(), DATE_PATTERN);
	}

	/**
	 * Pads a picker date such as "2014-5-2" to "2014-05-02". Text that is no date comes back
	 * unchanged.
	 */
	public static String dateFormat(String date) {
		return reformat(date, DATE_PATTERN);
	}

	/**
	 * Pads a picker date and time such as "2014-5-2 8:5:00" to "2014-05-02 08:05:00". Text that is
	 * no date and time comes back unchanged.
	 */
	public static String dateTimeFormat(String dateTime) {
		return reformat(dateTime, DATE_TIME_PATTERN);
	}

	/**
	 * Now in the given pattern.
	 */
	public static String getCurrentDate(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * The day before the given date, both in the given pattern: ("yyyy-MM-dd", "2014-03-01") gives
	 * "2014-02-28".
	 */
	public static String getPreviousDate(String pattern, String date) {
		return getPreviousDate(pattern, date, 1);
	}

	/**
	 * The date the given number of days before the given one, both in the given pattern.
	 */
	public static String getPreviousDate(String pattern, String date, int days) {
		return addDays(pattern, date, -days);
	}

	/**
	 * The day after the given date, both in the given pattern.
	 */
	public static String getNextDate(String pattern, String date) {
		return addDays(pattern, date, 1);
	}

	/**
	 * The date in the given pattern parsed, or null when it does not match.
	 */
	public static Date getFormatDateTime(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The date written in the given pattern, or null for no date.
	 */
	public static String getFormatDateTime(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return format(date, pattern);
	}

	/**
	 * Whole calendar days from the first "yyyy-MM-dd HH:mm:ss" time to the second: "2014-05-02
	 * 23:00:00" to "2014-05-03 01:00:00" is 1.
	 */
	public static long daysBetween(String start, String end) throws ParseException {
		SimpleDateFormat dayFormat = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
		SimpleDateFormat timeFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA);
		Date startDay = dayFormat.parse(dayFormat.format(timeFormat.parse(start)));
		Date endDay = dayFormat.parse(dayFormat.format(timeFormat.parse(end)));
		Calendar from = Calendar.getInstance();
		from.setTime(startDay);
		Calendar to = Calendar.getInstance();
		to.setTime(endDay);
		// Offsets are added so a daylight-saving change between the days does not cut a day.
		long fromMillis = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET);
		long toMillis = to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET);
		return (toMillis - fromMillis) / DAY_MILLIS;
	}

	/**
	 * The home screen's month, e.g. "2014年05月".
	 */
	public static String getYearMonth() {
		return format(new Date(), "yyyy年MM月");
	}

	/**
	 * The home screen's day of the month, e.g. "02".
	 */
	public static String getDay() {
		return format(new Date(), "dd");
	}

	/**
	 * The home screen's weekday, e.g. "星期五".
	 */
	public static String getDayOfWeek() {
		return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * The home screen's clock, e.g. "08:05".
	 */
	public static String getHourMinute() {
		return format(new Date(), "HH:mm");
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String msToDate(long millis) {
		return format(new Date(millis), DATE_TIME_PATTERN);
	}

	/**
	 * A time in milliseconds as "HH:mm:ss".
	 */
	public static String msToTime(long millis) {
		return format(new Date(millis), "HH:mm:ss");
	}

	/**
	 * A time in milliseconds as the 24-hour clock "HH:mm".
	 */
	public static String msTo24Time(long millis) {
		return format(new Date(millis), "HH:mm");
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static String reformat(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			return format.format(format.parse(text));
		} catch (Exception e) {
			return text;
		}
	}

	private static String addDays(String pattern, String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (ParseException e) {
			return date;
		}
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format.format(calendar.getTime());
	}
}
