package com.ellaza.filedwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.ellaza.filedwork.model.dao.MGisSharedPreference;

/**
 * Keeps the battery level, in percent, as "battary" in the settings; the location uploads send it
 * as the device's power. MBMainActivity registers it for ACTION_BATTERY_CHANGED.
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A broadcast without a level leaves the stored value as it was.
		if (level >= 0 && scale > 0) {
			MGisSharedPreference.getInstance(context).putInt("battary", level * 100 / scale);
		}
	}

}
