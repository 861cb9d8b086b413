package com.ellaza.filedwork.background;

import static com.ellaza.filedwork.background.Background.app;
import static com.ellaza.filedwork.background.Background.fireAlarm;
import static com.ellaza.filedwork.background.Background.fix;
import static com.ellaza.filedwork.background.Background.logInAs;
import static com.ellaza.filedwork.background.Background.open;
import static com.ellaza.filedwork.background.Background.runStarted;
import static com.ellaza.filedwork.background.Background.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ellaza.filedwork.MBApplication;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBWorkUpdate;
import com.ellaza.filedwork.MonitorNewService;
import com.ellaza.filedwork.MonitorService;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.broadcast.PhoneStateReceiver;
import com.ellaza.filedwork.model.bean.parser.LocationBean;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.service.LocationService;
import com.ellaza.filedwork.service.TimeService;
import com.ellaza.filedwork.service.UploadTrackOnceService;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.FieldServer;

/**
 * Background work: each job started as Android starts it (an alarm, a broadcast, a
 * service start) after a login against the backend stand-in; the positions come from
 * Robolectric's location manager. Each test uses its own latitude, so that it finds its own
 * positions among those the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void locationServiceKeepsThePositionTellsTheScreensAndKeepsTheFixes() {
		logInAs("lina", "staff123");
		runStarted(LocationService.class);
		final List<Location> told = new ArrayList<Location>();
		app().attach((observable, data) -> told.add((Location) data));

		fix(39.9001, 116.4001);

		assertEquals(39.9001, MBApplication.latitude, 0);
		assertEquals(116.4001, MBApplication.longitude, 0);
		assertEquals(12, MBApplication.accuracy, 0);
		assertEquals(1, told.size());
		List<LocationBean> kept = new MBLocationManager().getLocationList();
		assertEquals(1, kept.size());
		assertEquals(39.9001, kept.get(0).getLatitude(), 0);
		assertEquals("m-1002", kept.get(0).getDefinitionID());
	}

	@Test
	public void monitorServiceSendsThePositionOnItsAlarm() {
		logInAs("lina", "staff123");
		runStarted(LocationService.class);
		fix(39.9002, 116.4002);

		fireAlarm(MonitorService.class);

		App.waitFor("the position on the server", () -> uploaded("m-1002", 39.9002).size() == 1);
		assertEquals(116.4002, uploaded("m-1002", 39.9002).get(0).get("longitude").getAsDouble(), 0);
		assertEquals("a-1002", uploaded("m-1002", 39.9002).get(0).get("equipNum").getAsString());
	}

	@Test
	public void monitorNewServiceSendsTheKeptPositionsInOneBatchAndDropsThem() {
		logInAs("lina", "staff123");
		runStarted(LocationService.class);
		fix(39.9003, 116.4003);
		fix(39.9003, 116.4004);

		fireAlarm(MonitorNewService.class);

		App.waitFor("the kept positions to go", () -> new MBLocationManager().getLocationList().isEmpty());
		assertEquals(2, uploaded("m-1002", 39.9003).size());
	}

	@Test
	public void theLoginUploadsTheKeptTrackOnce() {
		LocationBean kept = new LocationBean();
		kept.setLatitude(39.9004);
		kept.setLongitude(116.4004);
		kept.setDefinitionID("m-1002");
		kept.setCatchTime("2024-05-06 08:30:00");
		new MBLocationManager().saveTask(kept);
		logInAs("lina", "staff123");

		runStarted(UploadTrackOnceService.class);

		App.waitFor("the track to go", () -> new MBLocationManager().getLocationList().isEmpty());
		assertEquals("2024-05-06 08:30:00", uploaded("m-1002", 39.9004).get(0).get("catchTime").getAsString());
	}

	@Test
	public void workUpdateBringsTheNewTaskCountsToTheBadgesAndNotifies() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		App.prefs().putBoolean("new_notification", true);
		App.prefs().putBoolean("sound", true);
		int visits = open("m-1002", "customervisit");
		int shops = open("m-1002", "shopinspect");
		int expands = open("m-1002", "businessfind");
		int all = visits + shops + expands;

		fireAlarm(MBWorkUpdate.class);

		App.waitFor("the answers", Background::answered);
		App.idle();
		int sizes = 0;
		for (Intent update : shadowOf(app()).getBroadcastIntents()) {
			if (MBMainActivity.SMS_ACTION_UPDATE.equals(update.getAction())) {
				sizes += update.getIntExtra("SIZE", 0);
			}
		}
		assertEquals(all, sizes);
		assertEquals("当前未完成任务" + all + "条", ((TextView) home.findViewById(R.id.text_un_finish_size)).getText());
		NotificationManager notifications = (NotificationManager) app().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// one for each module with open tasks, none of them on the phone yet
		assertEquals((visits > 0 ? 1 : 0) + (shops > 0 ? 1 : 0) + (expands > 0 ? 1 : 0),
				shadowOf(notifications).size());
		Notification customer = shadowOf(notifications).getNotification(1001);
		assertEquals("您有新的客户拜访任务", customer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新任务" + visits + "条", customer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((customer.defaults & Notification.DEFAULT_SOUND) != 0);
		assertFalse((customer.defaults & Notification.DEFAULT_VIBRATE) != 0);
	}

	@Test
	public void theBootLogsInAgainWithTheStoredNameAndPassword() {
		App.prefs().putString("login_name", "lina");
		App.prefs().putString("login_password", "staff123");
		// the session of before, which the server ended while the phone was off
		App.prefs().putString("session_id", "ENDED");
		App.prefs().putString("token", "ended");

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		// the answer is kept last as the phone
		App.waitFor("the login", () -> App.prefs().getString("phone") != null);
		assertTrue(app().isLogin());
		assertEquals("m-1002", App.prefs().getString("monitorId"));
		assertEquals("1", App.prefs().getString("monitorState"));
		assertEquals("a-1002", App.prefs().getString("user_id"));
		assertNotNull(FieldServer.state().session("main", App.prefs().getString("session_id"), App.prefs().getString("token")));
	}

	@Test
	public void theMinuteTickKeepsTimeServiceRunning() {
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		App.idle();

		assertEquals(TimeService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// no tick starts it while it runs; the first tick after it stopped starts it again
		ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), TimeService.class);
		shadowOf(manager).setServices(Collections.singletonList(running));
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		App.idle();
		assertNull(shadowOf(app()).getNextStartedService());
		shadowOf(manager).setServices(Collections.emptyList());
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		App.idle();
		assertEquals(TimeService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theHomeScreenNotesCallsTheHomeKeyTheNetworkAndTheBattery() throws Exception {
		App.home("lina", "staff123");
		runStarted(LocationService.class);

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 37);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		app().sendBroadcast(battery);
		App.idle();
		fix(39.9008, 116.4008);
		assertEquals(37, new MBLocationManager().getLocationList().get(0).getPower());

		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		App.idle();
		assertTrue(PhoneStateReceiver.isIncomingFlag());
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		App.idle();
		assertFalse(PhoneStateReceiver.isIncomingFlag());

		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		App.idle();
		String log = new String(Files.readAllBytes(new File(app().getFilesDir(), "log/behavior.log").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("按下Home键"));

		// back online: the positions kept meanwhile go up
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		App.idle();
		App.waitFor("the kept position to go", () -> new MBLocationManager().getLocationList().isEmpty());
		assertEquals(37, uploaded("m-1002", 39.9008).get(0).getAsJsonObject("props").get("power").getAsInt());
	}
}
