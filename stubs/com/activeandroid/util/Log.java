package com.activeandroid.util;

/**
 * Stand-in for ActiveAndroid's logger com.activeandroid.util.Log (the ActiveAndroid library is not
 * served by any registry): debug lines go to android.util.Log, under the tag "ActiveAndroid" when
 * no tag is given.
 */
public final class Log {
	private static final String TAG = "ActiveAndroid";

	private Log() {
	}

	public static int d(String msg) {
		return android.util.Log.d(TAG, msg);
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}
}
