package com.ellaza.filedwork.util;

/**
 * Helpers for the attendance calendars.
 */
public class CalendarUtil {

	/**
	 * A month or day number with at least two digits: 3 gives "03", 12 gives "12".
	 */
	public static String LeftPad_Tow_Zero(int number) {
		return number < 10 ? "0" + number : String.valueOf(number);
	}
}
