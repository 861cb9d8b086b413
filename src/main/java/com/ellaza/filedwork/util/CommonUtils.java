package com.ellaza.filedwork.util;

/**
 * Guards for the screens' buttons.
 */
public class CommonUtils {
	/** Taps closer together than this are one tap. */
	private static final long DOUBLE_CLICK_MILLIS = 800;
	private static long lastClickTime;

	/**
	 * Whether this tap follows the last accepted one within 800 ms; such a tap is to be ignored
	 * and does not count as the last accepted one.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		if (interval >= 0 && interval < DOUBLE_CLICK_MILLIS) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
