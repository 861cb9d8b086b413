package com.ellaza.android.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定位日志中的时间格式。
 */
final class TimeFormatter {

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private TimeFormatter() {
	}

	/**
	 * 不大于0的时间表示尚不知道，写作“暂无”。
	 */
	static synchronized String format(long time) {
		return time > 0 ? format.format(new Date(time)) : "暂无";
	}
}
