package com.ellaza.filedwork.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/**
 * The date texts the screens send and show, and the day arithmetic of the track screens.
 */
public class DateUtilsTest {

	@Test
	public void pickerTextsArePadded() {
		assertEquals("2014-05-02", DateUtils.dateFormat("2014-5-2"));
		assertEquals("2014-12-31", DateUtils.dateFormat("2014-12-31"));
		assertEquals("2014-05-02 08:05:00", DateUtils.dateTimeFormat("2014-5-2 8:5:00"));
		assertEquals("no date", DateUtils.dateFormat("no date"));
	}

	@Test
	public void previousAndNextDay() {
		assertEquals("2014-02-28", DateUtils.getPreviousDate("yyyy-MM-dd", "2014-03-01"));
		assertEquals("2016-02-29", DateUtils.getPreviousDate("yyyy-MM-dd", "2016-03-01"));
		assertEquals("2013-12-31", DateUtils.getPreviousDate("yyyy-MM-dd", "2014-01-01"));
		assertEquals("2014-01-01", DateUtils.getNextDate("yyyy-MM-dd", "2013-12-31"));
		// the track history asks for 20 days: the end day and the 19 before it
		assertEquals("2014-04-13", DateUtils.getPreviousDate("yyyy-MM-dd", "2014-05-02", 19));
	}

	@Test
	public void todayAndTimes() {
		Calendar now = Calendar.getInstance();
		assertEquals(String.format("%04d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH)), DateUtils.getTime());
		Calendar time = Calendar.getInstance();
		time.set(2014, Calendar.MAY, 2, 17, 45, 9);
		long millis = time.getTimeInMillis();
		assertEquals("17:45", DateUtils.msTo24Time(millis));
		assertEquals("17:45:09", DateUtils.msToTime(millis));
		assertEquals("2014-05-02 17:45:09", DateUtils.msToDate(millis));
	}

	@Test
	public void historyTimes() throws Exception {
		Date date = DateUtils.getFormatDateTime("2020-01-02 08:30:00", "yyyy-MM-dd HH:mm:ss");
		assertEquals("2020-01-02", DateUtils.getFormatDateTime(date, "yyyy-MM-dd"));
		assertEquals("08:30:00", DateUtils.getFormatDateTime(date, "HH:mm:ss"));
		assertNull(DateUtils.getFormatDateTime("08:30", "yyyy-MM-dd HH:mm:ss"));
		assertEquals(0, DateUtils.daysBetween("2020-01-02 08:30:00", "2020-01-02 23:59:59"));
		assertEquals(1, DateUtils.daysBetween("2020-01-02 23:00:00", "2020-01-03 01:00:00"));
		assertEquals(31, DateUtils.daysBetween("2020-01-31 10:00:00", "2020-03-02 09:00:00"));
	}
}
