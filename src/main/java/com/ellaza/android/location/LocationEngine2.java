package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * 被动启动时使用的定位引擎，进程内只有一个；它的定位结果记入定位日志。
 */
public final class LocationEngine2 {

	private static LocationEngine engine = null;

	private LocationEngine2() {
	}

	/**
	 * 创建定位引擎，已创建时不做任何事。须在有 Looper 的线程上调用。
	 */
	public static synchronized void initialize(Context context) {
		if (engine == null) {
			engine = new LocationEngine(context.getApplicationContext(), new LocationClientOption(), new LogListener());
		}
	}

	static synchronized LocationEngine getEngine() {
		return engine;
	}

	/**
	 * 把定位结果写入 {@link Logger.LogCategory#LOCATION} 日志。
	 */
	private static final class LogListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (Logger.isCategoryEnabled(Logger.LogCategory.LOCATION)) {
				Logger.log(Logger.LogCategory.LOCATION, "定位结果：" + location.getProvider()
						+ " 经度：" + location.getLongitude() + " 纬度：" + location.getLatitude()
						+ " 精度：" + location.getAccuracy()
						+ " 时间：" + TimeFormatter.format(location.getTime()));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
