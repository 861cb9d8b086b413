package com.ellaza.filedwork.attendance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.ellaza.filedwork.ClockService;
import com.ellaza.filedwork.MBApplication;
import com.ellaza.filedwork.MBAttendancePositionActivity;
import com.ellaza.filedwork.MBCameraActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.bean.WeekBean;
import com.ellaza.filedwork.model.dao.DBManager;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.support.App;
import com.ellaza.map.Annotation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import server.FieldServer;
import server.ServerState;

/**
 * What the attendance tests share: the seed's rule and records on the backend stand-in (each test
 * works on a copy, put back afterwards), the position from Robolectric's location manager, the
 * photo from Robolectric's camera, and the way from the home screen to the attendance screen.
 */
final class Attendance {

	/** The seed's company site and its attendance rule of the three users there. */
	static final String RULE = "rule-1";
	/** Inside the rule's check point 公司总部 (116.4575 39.9087, 200 m). */
	static final double[] HEAD_OFFICE = { 116.4576, 39.9088 };
	/** About 5 km from every check point of the rule. */
	static final double[] FAR_AWAY = { 116.50, 39.95 };

	/** The actions of the check-in and check-out reminders' alarms (MBApplication). */
	static final String REMIND_ON = "com.ellaza.filedwork.REMIND_ON_CARD";
	static final String REMIND_OFF = "com.ellaza.filedwork.REMIND_OFF_CARD";

	private static JsonArray savedRules;
	private static JsonArray savedRecords;

	private Attendance() {
	}

	static ServerState.Site site() {
		return FieldServer.state().site(ServerState.MAIN);
	}

	/**
	 * Keeps the server's rules and records to put back after the test, starts without a position
	 * and with the external storage the photo screens write to.
	 */
	static void setUp() {
		App.startServer();
		synchronized (FieldServer.state()) {
			savedRules = site().attendanceRules.deepCopy();
			savedRecords = site().checkRecords.deepCopy();
		}
		MBApplication.latitude = 0;
		MBApplication.longitude = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void tearDown() {
		synchronized (FieldServer.state()) {
			site().attendanceRules = savedRules;
			site().checkRecords = savedRecords;
		}
	}

	/** The user's rule on the server, to arrange; a change applies to the next request. */
	static JsonObject rule() {
		for (JsonElement element : site().attendanceRules) {
			if (element.getAsJsonObject().get("id").getAsString().equals(RULE)) {
				return element.getAsJsonObject();
			}
		}
		throw new AssertionError("no rule " + RULE);
	}

	/** Times that make any check-in and check-out of today on time. */
	static void anyTimeIsOnTime() {
		rule().addProperty("checkin", "23:59:59");
		rule().addProperty("checkout", "00:00:00");
	}

	/** The user's records of today on the server. */
	static List<JsonObject> today(String monitorId) {
		List<JsonObject> records = new ArrayList<JsonObject>();
		synchronized (FieldServer.state()) {
			for (JsonElement element : site().checkRecords) {
				JsonObject record = element.getAsJsonObject();
				if (record.get("monitorId").getAsString().equals(monitorId)
						&& record.get("date").getAsString().equals(LocalDate.now().toString())) {
					records.add(record);
				}
			}
		}
		return records;
	}

	/** Adds a record as the server keeps them. */
	static JsonObject record(String monitorId, String date, int type, int status, String time, String photos) {
		JsonObject record = new JsonObject();
		record.addProperty("id", "cr-test-" + monitorId + date + type);
		record.addProperty("monitorId", monitorId);
		record.addProperty("date", date);
		record.addProperty("checkType", type);
		record.addProperty("checkStatus", status);
		record.addProperty("checkTime", date + " " + time);
		record.addProperty("address", "朝阳区建国路8号");
		record.addProperty("whyDetail", status == 1 ? "" : "堵车");
		record.addProperty("photos", photos);
		synchronized (FieldServer.state()) {
			site().checkRecords.add(record);
		}
		return record;
	}

	/** A fix of the GPS provider, handed to the app by Android's location manager. */
	static void fix(double[] lonLat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lonLat[0]);
		location.setLatitude(lonLat[1]);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		App.idle();
	}

	/**
	 * Logs in, taps 考勤 on the home screen and waits until the attendance screen shows the rule's
	 * check points and today's state.
	 */
	static MBAttendancePositionActivity positionScreen(String name, String password) {
		MBMainActivity home = App.<MBMainActivity>home(name, password).get();
		final MBAttendancePositionActivity screen = App.openModule(home, "考勤");
		App.waitFor("the check points and today's state",
				() -> !checkPoints(screen).isEmpty() && !progressShowing());
		return screen;
	}

	/** The markers of the rule's check points on the attendance screen's map. */
	static List<Annotation> checkPoints(Activity screen) {
		List<Annotation> points = new ArrayList<Annotation>();
		DemoMapView map = (DemoMapView) screen.findViewById(R.id.glView_mapview);
		if (map.getMapRenderer() != null) {
			for (Annotation annotation : map.getMapRenderer().getAnnotations()) {
				if ("考勤点".equals(annotation.getTitle())) {
					points.add(annotation);
				}
			}
		}
		return points;
	}

	/** Opens, as Android does, the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		return (T) App.open(App.started(from)).get();
	}

	/** Takes a photo with the camera screen that the activity started, and returns it there. */
	static void takePhoto(Activity screen) {
		MBCameraActivity camera = follow(screen);
		camera.findViewById(R.id.photoButton).performClick();
		App.idle();
		App.returnResult(screen, camera);
	}

	static boolean progressShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	/** Waits for the server's answer to show in a message dialog; returns its text. */
	static String answer() {
		App.waitFor("the answer", () -> App.dialogMessage() != null && !progressShowing());
		return App.dialogMessage();
	}

	/** Taps a button of the dialog shown last. */
	static void tapDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(which).performClick();
		App.idle();
	}

	static void tapPositive() {
		tapDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** Runs the ClockService that the app asked to start, as Android does. */
	static ClockService runClockService() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(ClockService.class.getName())) {
				return Robolectric.buildService(ClockService.class, intent).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError("ClockService was not started");
	}

	/**
	 * The clock-in reminder on and its times, as the settings and the reminder screens store them
	 * for the logged-in user.
	 */
	static void remindersOn(LocalDateTime on, LocalDateTime off) {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		String user = App.prefs().getString("user_id");
		SetBean setting = db.query(user);
		if (setting.getUserid() == null) {
			setting.setUserid(user);
			db.add(setting);
		}
		setting.setHint(1);
		db.update(setting);
		WeekBean times = new WeekBean();
		times.setWeekonhour(on.getHour());
		times.setWeekonminute(on.getMinute());
		times.setWeekoffhour(off.getHour());
		times.setWeekoffminute(off.getMinute());
		db.updateWeekOn(times, user);
		db.updateWeekOff(times, user);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm of the attendance reminder (REMIND_ON or REMIND_OFF), or null when none is set. */
	static ShadowAlarmManager.ScheduledAlarm reminder(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** The time of the minute, in milliseconds since 1970. */
	static long at(LocalDateTime time) {
		return time.withSecond(0).withNano(0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
