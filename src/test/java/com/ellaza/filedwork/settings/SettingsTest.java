package com.ellaza.filedwork.settings;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.ClockService;
import com.ellaza.filedwork.MBApplication;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBNotifyActivity;
import com.ellaza.filedwork.MBSettingActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;
import com.ellaza.filedwork.ui.custom.PickerView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Settings, the settings screen: the switches and the reminder, the reminder times, sharing the
 * app, uploading the log by FTP and exiting the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final int[] SWITCHES = { R.id.check_new_notification, R.id.check_sound, R.id.check_vibrate,
			R.id.check_hintcard };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FtpServer ftp;

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@After
	public void stopFtp() {
		System.clearProperty("feedback.ftp.host");
		System.clearProperty("feedback.ftp.port");
		if (ftp != null) {
			ftp.stop();
		}
	}

	@Test
	public void theSwitchesAreKeptPerUserAndTheReminderStartsAndStopsClockService() {
		MBApplication app = (MBApplication) RuntimeEnvironment.getApplication();
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBSettingActivity settings = settings(home);
		assertEquals(Arrays.asList(false, false, false, false), switches(settings));
		shadowOf(app).clearStartedServices();

		settings.findViewById(R.id.check_new_notification).performClick();
		settings.findViewById(R.id.check_sound).performClick();
		settings.findViewById(R.id.check_hintcard).performClick();
		assertTrue(App.prefs().getBoolean("new_notification"));
		assertTrue(App.prefs().getBoolean("sound"));
		assertTrue(App.prefs().getBoolean("hintcard"));
		assertEquals(ClockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		MBSettingActivity again = settings(home);
		assertEquals(Arrays.asList(true, true, false, true), switches(again));

		// the alarms ClockService sets; turning the reminder off cancels both
		long inAnHour = System.currentTimeMillis() + 3600000;
		app.remindOnCardAlarm(inAnHour);
		app.remindOffCardAlarm(inAnHour + 3600000);
		assertEquals(2, remindAlarms(app));
		again.findViewById(R.id.check_hintcard).performClick();
		assertEquals(ClockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, remindAlarms(app));
		assertFalse(App.prefs().getBoolean("hintcard"));

		// another user on this phone has his own row
		MBMainActivity other = App.<MBMainActivity>home("zhangwei", "staff456").get();
		assertEquals(Arrays.asList(false, false, false, false), switches(settings(other)));
	}

	@Test
	public void theReminderTimesArePickedKeptAndShownAgain() {
		MBApplication app = (MBApplication) RuntimeEnvironment.getApplication();
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBSettingActivity settings = settings(home);
		settings.findViewById(R.id.check_hintcard).performClick();
		shadowOf(app).clearStartedServices();
		MBNotifyActivity notify = SettingsTest.<MBNotifyActivity>tap(settings, R.id.rl_hintcard).get();
		assertEquals("上午0:00", text(notify, R.id.text_clock_start));

		notify.findViewById(R.id.rl_clock_start).performClick();
		App.idle();
		pick(notify, R.id.day_statu, "上班");
		pick(notify, R.id.am_hour_pv, "8");
		pick(notify, R.id.am_minuter_pv, "05");
		notify.findViewById(R.id.ib_clock_save).performClick();
		assertEquals("上午8:05", text(notify, R.id.text_clock_start));
		// with the reminder on, the service is started again to take the new time
		assertEquals(ClockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		notify.findViewById(R.id.rl_clock_end).performClick();
		App.idle();
		pick(notify, R.id.day_statu, "下班");
		pick(notify, R.id.am_hour_pv, "18");
		pick(notify, R.id.am_minuter_pv, "30");
		notify.findViewById(R.id.ib_clock_save).performClick();
		assertEquals("下午18:30", text(notify, R.id.text_clock_end));
		assertEquals("上午8:05", text(notify, R.id.text_clock_start));

		MBNotifyActivity again = SettingsTest.<MBNotifyActivity>tap(settings, R.id.rl_hintcard).get();
		assertEquals("上午8:05", text(again, R.id.text_clock_start));
		assertEquals("下午18:30", text(again, R.id.text_clock_end));
	}

	@Test
	public void theShareStandInReceivesTheAppLink() throws Exception {
		MBSettingActivity settings = settings(App.<MBMainActivity>home("lina", "staff123").get());
		Field field = BaseActivity.class.getDeclaredField("mController");
		field.setAccessible(true);
		UMSocialService share = (UMSocialService) field.get(settings);
		int opened = share.getOpenCount();

		settings.findViewById(R.id.iv_share).performClick();
		assertEquals("http://app.example/app/iphone/index.html", share.getTargetUrl());
		assertTrue(share.getShareContent().endsWith("http://app.example/app/iphone/index.html"));
		assertTrue(share.getConfig().getPlatforms()
				.containsAll(Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)));
		assertEquals(opened + 1, share.getOpenCount());
	}

	@Test
	public void theLogIsZippedAndSentByFtpAndOnlyThenDeleted() throws Exception {
		File root = folder.newFolder("ftp");
		int port = startFtp(root);
		MBSettingActivity settings = settings(App.<MBMainActivity>home("lina", "staff123").get());
		File local = new File(settings.getFilesDir(), "log/m_1002.zip");
		System.setProperty("feedback.ftp.host", "127.0.0.1");

		// no FTP server there: the archive stays and nothing is said
		System.setProperty("feedback.ftp.port", String.valueOf(closedPort()));
		upload(settings);
		assertTrue(local.exists());
		assertNull(ShadowToast.getTextOfLatestToast());

		System.setProperty("feedback.ftp.port", String.valueOf(port));
		upload(settings);
		assertEquals("日志上传成功,谢谢参与!", ShadowToast.getTextOfLatestToast());
		assertFalse(local.exists());
		File sent = new File(root, "android/lina_m_1002/m_1002.zip");
		try (ZipFile zip = new ZipFile(sent)) {
			ZipEntry log = zip.getEntry("behavior.log");
			String text = new String(zip.getInputStream(log).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("登录结果:message=0"));
		}
	}

	@Test
	public void exitRecordsItAndClosesTheApp() throws IOException {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBSettingActivity settings = settings(home);
		settings.findViewById(R.id.layout_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();

		assertTrue(settings.isFinishing());
		assertTrue(home.isFinishing());
		List<String> log = Files.readAllLines(new File(settings.getFilesDir(), "log/behavior.log").toPath());
		assertTrue(log.get(log.size() - 1).endsWith(" 正常退出!"));
	}

	/** The settings screen, opened from the home screen's menu. */
	static MBSettingActivity settings(MBMainActivity home) {
		return SettingsTest.<MBSettingActivity>menu(home, R.id.layout_home_setting).get();
	}

	/** Taps the entry of the home screen's menu (btn_more) and opens the screen it starts. */
	static <T extends Activity> ActivityController<T> menu(Activity home, int entry) {
		home.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
		return open(home);
	}

	/** Taps the view and opens the screen it starts. */
	static <T extends Activity> ActivityController<T> tap(Activity screen, int view) {
		screen.findViewById(view).performClick();
		return open(screen);
	}

	/** Opens the screen that the activity started last, and forgets the screens started so far. */
	private static <T extends Activity> ActivityController<T> open(Activity from) {
		Intent intent = App.started(from);
		shadowOf(from).clearNextStartedActivities();
		return App.open(intent);
	}

	private static List<Boolean> switches(MBSettingActivity settings) {
		Boolean[] states = new Boolean[SWITCHES.length];
		for (int i = 0; i < SWITCHES.length; i++) {
			states[i] = ((CheckBox) settings.findViewById(SWITCHES[i])).isChecked();
		}
		return Arrays.asList(states);
	}

	/** The scheduled alarms that remind to check in or out. */
	private static int remindAlarms(Context context) {
		int count = 0;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null
					&& intent.getComponent().getClassName().endsWith("CardRemindReceiver")) {
				count++;
			}
		}
		return count;
	}

	/** Drags the picker a row at a time, as a finger does, until it shows the text. */
	private static void pick(MBNotifyActivity notify, int id, String text) {
		PickerView picker = (PickerView) notify.findViewById(id);
		float row = picker.getHeight() / 5f;
		assertTrue("the picker is not laid out", row > 0);
		for (int rows = 0; rows < 60 && !picker.getCurrentText().equals(text); rows++) {
			long now = SystemClock.uptimeMillis();
			float x = picker.getWidth() / 2f;
			float y = picker.getHeight() / 2f;
			picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - row, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y - row, 0));
		}
		assertEquals(text, picker.getCurrentText());
	}

	/** Taps 日志反馈, confirms, and waits until the upload is over (its progress closed). */
	private static void upload(MBSettingActivity settings) {
		ShadowToast.reset();
		settings.findViewById(R.id.layout_feedback).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		App.waitFor("the upload", () -> {
			Dialog progress = ShadowDialog.getLatestDialog();
			return progress instanceof ProgressDialog && !progress.isShowing();
		});
	}

	/** An FTP server on this machine that takes FTP_USER/FTP_PASSWORD into root; its port. */
	private int startFtp(File root) throws Exception {
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("FTP_USER");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Arrays.asList(new WritePermission()));
		users.save(user);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
		Listener started = factory.getListener("default");
		return started.getPort();
	}

	private static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
