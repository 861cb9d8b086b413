package com.ellaza.android.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * 启动 {@link LocationEngine2} 创建的定位引擎。
 */
public final class LocationStarter {

	private LocationStarter() {
	}

	/**
	 * GPS已打开时先用GPS定位，否则只用网络定位。须在 {@link LocationEngine2#initialize(Context)} 之后调用。
	 */
	public static void start(Context context) {
		LocationEngine engine = LocationEngine2.getEngine();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		engine.option.setPriority(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationClientOption.LocationMode.GPS_FIRST
				: LocationClientOption.LocationMode.NETWORK_ONLY);
		engine.start();
	}
}
