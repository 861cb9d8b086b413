/*
 * Stand-in for com.ellaza.mapdal.GpsTracker of the maker's map SDK, whose GPS tracking is done by
 * the native engine. This one hands on Android's own GPS fixes: each registered handler gets event
 * 0 with the Location of every fix, and event 1 when the GPS provider is switched off after a fix.
 * The context comes from NativeEnv, which must be initialised.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GpsTracker {
	private static final int EVENT_LOCATED = 0;
	private static final int EVENT_LOST = 1;

	public interface GPSEventHandler {
		void onGPSEvent(int event, Object arg1);
	}

	private static GpsTracker mInstance = null;

	public static GpsTracker getInstance() {
		if (mInstance == null) {
			mInstance = new GpsTracker();
		}
		return mInstance;
	}

	private GpsTracker() {
	}

	/**
	 * Starts GPS updates for the handler; events arrive on the given looper, or on the main
	 * looper when it is null.
	 */
	public void registerGpsTrackerListener(final GPSEventHandler handler, Looper looper) {
		LocationManager manager = (LocationManager) NativeEnv.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener listener = new LocationListener() {
			private boolean mLocated = false;

			@Override
			public void onLocationChanged(Location location) {
				mLocated = true;
				handler.onGPSEvent(EVENT_LOCATED, location);
			}

			@Override
			public void onProviderDisabled(String provider) {
				if (mLocated) {
					mLocated = false;
					handler.onGPSEvent(EVENT_LOST, null);
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener,
				looper != null ? looper : Looper.getMainLooper());
	}
}
