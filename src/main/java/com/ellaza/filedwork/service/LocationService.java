package com.ellaza.filedwork.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.ellaza.filedwork.MBApplication;
import com.ellaza.filedwork.MonitorNewService;
import com.ellaza.filedwork.MonitorService;
import com.ellaza.filedwork.model.bean.parser.LocationBean;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.ToolUtil;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Started after login. MBApplication takes the device's location fixes from the LocationManager,
 * keeps MBApplication.latitude/longitude/accuracy current and hands each fix to its attached
 * observers; this service is one of them and keeps every fix of the logged-in user as a
 * LocationBean, the track that MonitorNewService and UploadTrackOnceService upload. While it runs,
 * its alarms have MonitorService send the position now every minute and MonitorNewService the
 * kept ones every five minutes.
 */
public class LocationService extends Service implements Observer {

	private static final long MONITOR_INTERVAL = 60 * 1000L;
	private static final long MONITOR_NEW_INTERVAL = 5 * 60 * 1000L;

	private MGisSharedPreference share;

	@Override
	public void onCreate() {
		super.onCreate();
		share = MGisSharedPreference.getInstance(this);
		((MBApplication) getApplication()).attach(this);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
				+ MONITOR_INTERVAL, MONITOR_INTERVAL, alarmIntent(MonitorService.class));
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
				+ MONITOR_NEW_INTERVAL, MONITOR_NEW_INTERVAL, alarmIntent(MonitorNewService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((MBApplication) getApplication()).detach(this);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent(MonitorService.class));
		alarmManager.cancel(alarmIntent(MonitorNewService.class));
	}

	/**
	 * The broadcast that runs the receiver.
	 */
	private PendingIntent alarmIntent(Class<?> receiver) {
		return PendingIntent.getBroadcast(this, 0, new Intent(this, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void update(Observable observable, Object data) {
		Location location = (Location) data;
		String monitorId = share.getString("monitorId");
		// Fixes are kept only while a user is logged in; they belong to that user's track.
		if (location == null || monitorId == null) {
			return;
		}
		LocationBean bean = new LocationBean();
		bean.setLongitude(location.getLongitude());
		bean.setLatitude(location.getLatitude());
		bean.setPrecision(location.hasAccuracy() ? location.getAccuracy() : 0);
		bean.setCatchTime(DateUtils.getFormatDateTime(new Date(location.getTime()),
				"yyyy-MM-dd HH:mm:ss"));
		bean.setDefinitionID(monitorId);
		bean.setEquipNum(share.getString("user_id"));
		bean.setPower(share.getInt("battary"));
		bean.setLocationMode(location.getProvider());
		bean.setGpsState(ToolUtil.isOpenGps(this));
		bean.setNetType(netType());
		bean.setOs("Android " + Build.VERSION.RELEASE);
		bean.setModel(Build.MODEL);
		new MBLocationManager().saveTask(bean);
	}

	/**
	 * "WIFI", "MOBILE" or "" when offline.
	 */
	private String netType() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null ? info.getTypeName() : "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
