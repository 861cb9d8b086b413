package com.ellaza.filedwork.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ellaza.filedwork.broadcast.TimeBroadCast;

/**
 * Keeps a TimeBroadCast registered for the minute tick, which can only be received by a receiver
 * registered at run time. On each tick TimeBroadCast starts this service again if the system has
 * stopped it, so the two keep each other running.
 */
public class TimeService extends Service {

	private TimeBroadCast timeBroadCast;

	@Override
	public void onCreate() {
		super.onCreate();
		timeBroadCast = new TimeBroadCast();
		registerReceiver(timeBroadCast, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(timeBroadCast);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
