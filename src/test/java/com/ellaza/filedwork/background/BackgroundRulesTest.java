package com.ellaza.filedwork.background;

import static com.ellaza.filedwork.background.Background.app;
import static com.ellaza.filedwork.background.Background.fireAlarm;
import static com.ellaza.filedwork.background.Background.fix;
import static com.ellaza.filedwork.background.Background.logInAs;
import static com.ellaza.filedwork.background.Background.open;
import static com.ellaza.filedwork.background.Background.requests;
import static com.ellaza.filedwork.background.Background.runStarted;
import static com.ellaza.filedwork.background.Background.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ellaza.filedwork.MBWorkUpdate;
import com.ellaza.filedwork.MonitorNewService;
import com.ellaza.filedwork.MonitorService;
import com.ellaza.filedwork.model.bean.parser.LocationBean;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.service.LocationService;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.FieldServer;

/**
 * Background work: the rules the background jobs rest on, and the mended slips.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void theMonitorStateSaysWhenPositionsGoUp() {
		fix(39.9101, 116.4101);
		new MBLocationManager().saveTask(new LocationBean());
		// state, on duty (between check-in and check-out), whether positions go up
		Object[][] cases = { { "0", false, true }, { "1", true, true }, { "1", false, false },
				{ "2", true, false }, { null, true, false } };
		for (Object[] rule : cases) {
			App.prefs().putString("monitorState", (String) rule[0]);
			App.prefs().putBoolean("monitor_attendance", (Boolean) rule[1]);
			for (Class<?> receiver : new Class<?>[] { MonitorService.class, MonitorNewService.class }) {
				int before = requests();
				app().sendBroadcast(new Intent(app(), receiver));
				App.idle();
				assertEquals(receiver.getSimpleName() + " with state " + rule[0] + " on duty " + rule[1],
						(Boolean) rule[2] ? 1 : 0, requests() - before);
			}
		}
	}

	@Test
	public void aPositionKeptWhileTheBatchIsOnItsWayStaysForTheNext() {
		logInAs("lina", "staff123");
		runStarted(LocationService.class);
		fix(39.9102, 116.4102);
		// the server answers only once the next fix is kept
		synchronized (FieldServer.state()) {
			fireAlarm(MonitorNewService.class);
			fix(39.9103, 116.4103);
		}

		App.waitFor("the answer", Background::answered);
		List<LocationBean> kept = new MBLocationManager().getLocationList();
		assertEquals(1, kept.size());
		assertEquals(39.9103, kept.get(0).getLatitude(), 0);
	}

	@Test
	public void workUpdateNotifiesOnlyOfCountsAboveTheStoredTasksAndOnlyWhenAsked() {
		App.home("lina", "staff123");
		NotificationManager notifications = (NotificationManager) app().getSystemService(
				Context.NOTIFICATION_SERVICE);

		fireAlarm(MBWorkUpdate.class);
		App.waitFor("the answers", Background::answered);
		assertEquals(0, shadowOf(notifications).size());

		// the phone holds all open customer visits
		store(MBTaskManager.STATE_DB_CUSTOMER, open("m-1002", "customervisit"));
		App.prefs().putBoolean("new_notification", true);
		App.prefs().putBoolean("vibrate", true);
		fireAlarm(MBWorkUpdate.class);
		App.waitFor("the answers", Background::answered);
		assertNull(shadowOf(notifications).getNotification(1001));
		int others = (open("m-1002", "shopinspect") > 0 ? 1 : 0) + (open("m-1002", "businessfind") > 0 ? 1 : 0);
		assertEquals(others, shadowOf(notifications).size());
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
			assertFalse((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		}
	}

	@Test
	public void theBootLogsInOnlyWithAStoredPassword() {
		App.prefs().putString("login_name", "lina");
		App.prefs().putString("monitorId", "m-1002");
		int before = requests();

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.idle();

		assertEquals(0, requests() - before);
		assertNull(App.prefs().getString("monitorId"));
	}
}
