package com.ellaza.filedwork.background;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.ellaza.filedwork.MBApplication;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.support.App;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.FieldServer;
import server.ServerState;

/**
 * What the background tests share: the services the login started, the alarms, the position from
 * Robolectric's location manager, the positions the backend stand-in keeps, and the app's request
 * threads (HttpLoader: each request has its own thread, which lives on after the answer).
 */
public final class Background {

	private Background() {
	}

	static MBApplication app() {
		return (MBApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the service that the app asked to start last with this class, as Android does. */
	static <T extends Service> T runStarted(Class<T> service) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError(service.getSimpleName() + " was not started");
	}

	/** Goes off the alarm that broadcasts to the receiver. */
	static void fireAlarm(Class<?> receiver) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
				alarms.fireAlarm(alarm);
				App.idle();
				return;
			}
		}
		fail("no alarm runs " + receiver.getSimpleName());
	}

	/**
	 * A fix of the GPS provider, handed to the app by Android's location manager, after the
	 * interval the app asked for fixes at.
	 */
	static void fix(double latitude, double longitude) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(12);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		App.idle();
	}

	/** The positions the server keeps for the user at this latitude. */
	static List<JsonObject> uploaded(String monitorId, double latitude) {
		List<JsonObject> points = new ArrayList<JsonObject>();
		ServerState state = FieldServer.state();
		synchronized (state) {
			for (JsonElement element : state.site(ServerState.MAIN).uploadedPoints) {
				JsonObject point = element.getAsJsonObject();
				if (point.get("monitorId").getAsString().equals(monitorId)
						&& point.get("latitude").getAsDouble() == latitude) {
					points.add(point);
				}
			}
		}
		return points;
	}

	/** How many requests the app has started so far. */
	static int requests() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HttpLoader) {
				count++;
			}
		}
		return count;
	}

	/** True when every request the app started has been answered and its answer handled. */
	static boolean answered() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() instanceof HttpLoader && !Arrays.toString(thread.getValue()).contains("Looper.loop(")) {
				return false;
			}
		}
		return true;
	}

	/** The user's unfinished tasks of the module on the server. */
	static int open(String monitorId, String module) {
		int open = 0;
		ServerState state = FieldServer.state();
		synchronized (state) {
			for (ServerState.Task task : state.site(ServerState.MAIN).tasks) {
				if (task.module.equals(module) && task.executorId.equals(monitorId) && !task.finish) {
					open++;
				}
			}
		}
		return open;
	}

	/** Puts tasks in the phone's task store of the type, as a module's task list saves them. */
	public static void store(int type, int count) {
		List<TaskSubBean> tasks = new ArrayList<TaskSubBean>();
		for (int i = 0; i < count; i++) {
			TaskSubBean task = new TaskSubBean();
			task.setTaskID("stored-" + type + "-" + i);
			tasks.add(task);
		}
		new MBTaskManager(tasks, type).saveTasks();
	}

	/** Logs in through the login form; the login screen then starts the background services. */
	static void logInAs(String name, String password) {
		App.logIn(App.loginForm(), name, password);
		App.idle();
		assertNotNull(App.prefs().getString("monitorId"));
	}
}
