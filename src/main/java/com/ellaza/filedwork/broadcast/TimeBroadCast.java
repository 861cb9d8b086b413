package com.ellaza.filedwork.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.app.Application;
import com.ellaza.filedwork.service.TimeService;

/**
 * On each minute tick, starts TimeService if the running-service list does not show it.
 */
public class TimeBroadCast extends BroadcastReceiver {

	private boolean isServiceRunning = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			ActivityManager manager = (ActivityManager) Application.getInstance().getSystemService(
					Context.ACTIVITY_SERVICE);
			isServiceRunning = false;
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				// Compares by class name string, so renaming or moving TimeService needs this
				// literal changed too.
				if ("com.ellaza.filedwork.service.TimeService".equals(service.service.getClassName())) {
					isServiceRunning = true;
				}
			}
			if (!isServiceRunning) {
				Intent i = new Intent(context, TimeService.class);
				context.startService(i);
			}
		}

	}

}
