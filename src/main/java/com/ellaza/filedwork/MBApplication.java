package com.ellaza.filedwork;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.ellaza.filedwork.broadcast.TimeBroadCast;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.model.dao.MGisSharedPreferenceConstant;
import com.ellaza.filedwork.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The application: it keeps the device's last position (latitude, longitude, accuracy) for all
 * screens and hands each new fix, as an android.location.Location, to the attached screens'
 * update(); it holds the login state, the alarms of the task poll (MBWorkUpdate) and of the
 * attendance reminders, and the list of open screens for exit().
 */
public class MBApplication extends com.activeandroid.app.Application {
	/** The last fix; 0 until the first one. */
	public static double latitude;
	public static double longitude;
	/** Accuracy of the last fix in metres; 0 when unknown. */
	public static float accuracy;

	/** How often MBWorkUpdate asks the server for new tasks. */
	private static final long WORK_UPDATE_INTERVAL = 5 * 60 * 1000L;
	private static final long LOCATION_INTERVAL = 3000L;
	/** An attendance reminder may come up to this late, so no exact-alarm permission is needed. */
	private static final long REMIND_WINDOW = 60 * 1000L;
	static final String ACTION_REMIND_ON_CARD = "com.ellaza.filedwork.REMIND_ON_CARD";
	static final String ACTION_REMIND_OFF_CARD = "com.ellaza.filedwork.REMIND_OFF_CARD";
	private static final String REMIND_CHANNEL = "attendance_remind";
	private static final int REMIND_NOTIFICATION_ID = 2001;

	private final LocationObservable locationObservable = new LocationObservable();
	private final List<Activity> activities = new ArrayList<Activity>();
	private boolean login;
	private boolean locating;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			accuracy = location.hasAccuracy() ? location.getAccuracy() : 0f;
			MGisSharedPreference.getInstance(MBApplication.this).putString(
					MGisSharedPreferenceConstant.LOCATION_CACHE_TIME, DateUtils.msToDate(location.getTime()));
			locationObservable.notifyLocation(location);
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
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		startLocation();
		// The minute tick reaches only receivers registered at run time; on it TimeBroadCast starts
		// TimeService when it is not running.
		registerReceiver(new TimeBroadCast(), new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	/**
	 * The observer's update(observable, location) is called on the main thread with each new fix
	 * until it is detached.
	 */
	public void attach(Observer observer) {
		locationObservable.addObserver(observer);
		// Location may have been refused at start (no permission yet); it is asked for again.
		startLocation();
	}

	public void detach(Observer observer) {
		locationObservable.deleteObserver(observer);
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * Starts, or restarts, the repeating alarm that runs MBWorkUpdate every five minutes.
	 */
	public void workUpdateAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + WORK_UPDATE_INTERVAL, WORK_UPDATE_INTERVAL, workUpdateIntent());
	}

	/**
	 * Reminds to check in at the given time (milliseconds since 1970).
	 */
	public void remindOnCardAlarm(long time) {
		setRemindAlarm(time, ACTION_REMIND_ON_CARD);
	}

	/**
	 * Reminds to check out at the given time (milliseconds since 1970).
	 */
	public void remindOffCardAlarm(long time) {
		setRemindAlarm(time, ACTION_REMIND_OFF_CARD);
	}

	public void cancelOnCardAlarm() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(remindIntent(this, ACTION_REMIND_ON_CARD));
	}

	public void cancelOffCardAlarm() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(remindIntent(this, ACTION_REMIND_OFF_CARD));
	}

	/**
	 * Logs out: ends the session on the server, stops the task poll and the attendance reminders,
	 * and forgets the session and the account's data. The remembered login (name, password, remind flag), the last user id (which
	 * tells a change of account at the next login), the server address and the settings stay.
	 */
	public void cleanAll() {
		login = false;
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(workUpdateIntent());
		cancelOnCardAlarm();
		cancelOffCardAlarm();
		MGisSharedPreference share = MGisSharedPreference.getInstance(this);
		// Ends the session on the server too; the loader takes the cookie and the server's address
		// here, before they change.
		new HttpLoader(MBHttpURL.getLoginOutUrl(), InterfaceType.LOGIN_CLEAN, this, null, null).start();
		share.remove("session_id", "token", "monitorId", "monitorName",
				"monitorState", "companyName", "phone", "permissionid", "experience_flag", "monitor_attendance",
				"size_customer", "size_store_inspection", "size_work_expand", "total_customer",
				"total_store_inspection", "total_work_expand", "Etag", "Last-Modified");
	}

	/**
	 * Closes every open screen and stops locating and the task poll.
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(workUpdateIntent());
		stopLocation();
	}

	private PendingIntent workUpdateIntent() {
		return PendingIntent.getBroadcast(this, 0, new Intent(this, MBWorkUpdate.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void setRemindAlarm(long time, String action) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = remindIntent(this, action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setWindow(AlarmManager.RTC_WAKEUP, time, REMIND_WINDOW, intent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, intent);
		}
	}

	private static PendingIntent remindIntent(Context context, String action) {
		Intent intent = new Intent(context, CardRemindReceiver.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void startLocation() {
		if (locating) {
			return;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (manager.getAllProviders().contains(provider)) {
					manager.requestLocationUpdates(provider, LOCATION_INTERVAL, 0, locationListener,
							Looper.getMainLooper());
					locating = true;
				}
			}
		} catch (SecurityException e) {
			// No location permission yet: the next attach asks again.
			manager.removeUpdates(locationListener);
			locating = false;
		}
	}

	private void stopLocation() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		locating = false;
	}

	/**
	 * Hands each fix to the attached screens.
	 */
	private static class LocationObservable extends Observable {
		void notifyLocation(Location location) {
			setChanged();
			notifyObservers(location);
		}
	}

	/**
	 * Shows the attendance reminder when its alarm goes off; tapping it opens the attendance
	 * screen. Declared in the manifest as .MBApplication$CardRemindReceiver (not exported).
	 */
	public static class CardRemindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String text = ACTION_REMIND_OFF_CARD.equals(intent.getAction()) ? "下班时间到了，别忘了打卡!" : "上班时间到了，别忘了打卡!";
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(REMIND_CHANNEL, "签到提醒",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, REMIND_CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}
			MGisSharedPreference share = MGisSharedPreference.getInstance(context);
			int defaults = 0;
			if (share.getBoolean("vibrate")) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (share.getBoolean("sound")) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			Intent open = new Intent(context, MBAttendancePositionActivity.class);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("签到提醒").setContentText(text)
					.setTicker(text).setWhen(System.currentTimeMillis()).setDefaults(defaults)
					.setContentIntent(contentIntent).setAutoCancel(true);
			manager.notify(REMIND_NOTIFICATION_ID, builder.build());
		}
	}
}
