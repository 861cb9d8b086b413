package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * 定位引擎：按定位参数向系统的 {@link LocationManager} 请求定位，每个定位结果经
 * {@link LocationHandler} 处理后交给监听者。
 */
public final class LocationEngine implements LocationListener {

	/** 默认的网络定位扫描间隔，单位为毫秒。 */
	public static final long DEFAULT_SCAN_SPAN_NETWORK = 3000L;

	/** 默认的结果类型。 */
	public static final int DEFAULT_RESULT_TYPE = 2;

	/** 请求网络定位。 */
	static final int MSG_REQUEST_NETWORK = 3;
	/** 请求GPS定位。 */
	static final int MSG_REQUEST_GPS = 4;
	/** GPS超时的检查。 */
	static final int MSG_GPS_EXPIRED = 5;
	/** 有新的定位结果。 */
	static final int MSG_LOCATION = 7;

	final Context context;
	final LocationClientOption option;
	private final LocationListener listener;
	private final LocationManager manager;
	private final LocationHandler handler;

	/** 未启动时为true。 */
	volatile boolean stopped = true;
	/** 最近一次的定位结果。 */
	volatile Location location;
	/** 服务器时间的基准，大于0表示已知服务器时间。 */
	long serverTimeBase;
	/** 服务器时间与 {@link SystemClock#elapsedRealtime()} 的差值。 */
	long serverTimeOffset;

	/** 是否收到过GPS定位结果。 */
	private volatile boolean gpsFixed;

	/**
	 * 须在有 Looper 的线程上创建，定位结果在该线程上处理。
	 *
	 * @param listener 接收每个定位结果。
	 */
	LocationEngine(Context context, LocationClientOption option, LocationListener listener) {
		this.context = context;
		this.option = option;
		this.listener = listener;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.handler = new LocationHandler(this);
	}

	/**
	 * 按 {@link LocationClientOption#getPriority()} 开始定位：
	 * GPS_FIRST 先用GPS，GPS超时仍无结果时加上网络定位；GPS_FIRST_DELAY 先用网络定位，
	 * 一个网络扫描间隔后加上GPS。
	 */
	void start() {
		if (!option.isGpsExpireSet()) {
			option.computeGpsExpire();
		}
		stopped = false;
		switch (option.getPriority()) {
		case LocationClientOption.LocationMode.GPS_ONLY:
			onMessage(MSG_REQUEST_GPS);
			break;
		case LocationClientOption.LocationMode.GPS_FIRST:
			onMessage(MSG_REQUEST_GPS);
			handler.sendEmptyMessageDelayed(MSG_GPS_EXPIRED, option.getGpsExpire());
			break;
		case LocationClientOption.LocationMode.GPS_FIRST_DELAY:
			onMessage(MSG_REQUEST_NETWORK);
			handler.sendEmptyMessageDelayed(MSG_REQUEST_GPS, option.getScanSpanNetWork());
			break;
		default:
			onMessage(MSG_REQUEST_NETWORK);
			break;
		}
	}

	void onMessage(int what) {
		switch (what) {
		case MSG_REQUEST_NETWORK:
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					option.getScanSpanNetWork(), 0f, this);
			break;
		case MSG_REQUEST_GPS:
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					option.getScanSpanGPS(), 0f, this);
			break;
		case MSG_GPS_EXPIRED:
			if (!gpsFixed) {
				onMessage(MSG_REQUEST_NETWORK);
			}
			break;
		}
	}

	/**
	 * GPS的结果按 {@link LocationClientOption#getGPSCoorType()} 转换坐标后交给监听者。
	 */
	void processLocation(Location fix) {
		Location result = fix;
		if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				&& LocationClientOption.COORTYPE_CN.equals(option.getGPSCoorType())) {
			double[] converted = CoordinateConverter.convert(new double[] { fix.getLongitude(), fix.getLatitude() });
			result = new Location(fix);
			result.setLongitude(converted[0]);
			result.setLatitude(converted[1]);
		}
		listener.onLocationChanged(result);
	}

	@Override
	public void onLocationChanged(Location fix) {
		if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
			gpsFixed = true;
		}
		location = fix;
		handler.sendEmptyMessage(MSG_LOCATION);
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
