package com.ellaza.android.location;

import android.content.Context;
import android.content.Intent;

import com.ellaza.android.ntp.ActivityRecognizer;

/**
 * 分发 {@link ActivityRecognizer} 收到的广播。
 */
public final class IntentDispatcher {

	private IntentDispatcher() {
	}

	/**
	 * 开机或本应用更新后被动启动定位引擎，其他广播不处理。
	 */
	public static void dispatch(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			ActivityRecognizer.start(context);
		}
	}
}
