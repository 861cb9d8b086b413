package com.ellaza.filedwork.attendance;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.ellaza.filedwork.ClockService;
import com.ellaza.filedwork.MBAttendanceCauseActivity;
import com.ellaza.filedwork.MBAttendancePositionActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Attendance: the rules the check jobs rest on (the server's judging and refusals, the
 * screen's answers to them, the reminders' alarms) and the slip mended in the attendance screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AttendanceRulesTest {

	@Before
	public void setUp() {
		Attendance.setUp();
	}

	@After
	public void tearDown() {
		Attendance.tearDown();
	}

	@Test
	public void aLateCheckInIsAnExceptionThatCanBeCheckedAgain() {
		Attendance.rule().addProperty("checkin", "00:00:00");
		Attendance.rule().addProperty("belate", 0);
		Attendance.fix(Attendance.HEAD_OFFICE);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");
		screen.findViewById(R.id.btn_work_start).performClick();
		Attendance.answer();
		// declined: the button shows the check, the record keeps the exception
		Attendance.tapDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("已打卡", text(screen, R.id.btn_work_start));
		JsonObject late = Attendance.today("m-1002").get(0);
		assertEquals(0, late.get("checkStatus").getAsInt());

		// reopened, an exceptional check-in leaves the button to check in again, now on time
		Attendance.anyTimeIsOnTime();
		screen = Attendance.positionScreen("lina", "staff123");
		Button in = (Button) screen.findViewById(R.id.btn_work_start);
		assertEquals("已打卡", in.getText().toString());
		assertTrue(in.isEnabled());
		in.performClick();
		assertEquals("签到成功!", Attendance.answer());
		List<JsonObject> records = Attendance.today("m-1002");
		assertEquals(1, records.size());
		assertEquals(1, records.get(0).get("checkStatus").getAsInt());
		assertFalse(in.isEnabled());
	}

	@Test
	public void onlyEnabledCheckPointsCount() {
		Attendance.anyTimeIsOnTime();
		// at the rule's third point, which is not enabled
		Attendance.fix(new double[] { 116.4810, 39.9960 });
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");
		screen.findViewById(R.id.btn_work_start).performClick();
		Attendance.answer();

		JsonObject record = Attendance.today("m-1002").get(0);
		assertEquals(0, record.get("checkStatus").getAsInt());
		assertEquals("116.481,39.996", record.get("address").getAsString());
	}

	@Test
	public void refusedChecksLeaveTheButtons() {
		Attendance.anyTimeIsOnTime();
		Attendance.fix(Attendance.HEAD_OFFICE);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");

		// no check-out before the check-in
		screen.findViewById(R.id.btn_work_end).performClick();
		assertEquals("今天还没有签到,请先签到!", Attendance.answer());
		Attendance.tapPositive();
		// the rule now asks for a photo, the screen still has the one without
		Attendance.rule().addProperty("isCheckinTakePhoto", 1);
		screen.findViewById(R.id.btn_work_start).performClick();
		assertEquals("考勤规则要求拍照签到,请拍照后再签到!", Attendance.answer());
		Attendance.tapPositive();
		assertEquals("上班签到", text(screen, R.id.btn_work_start));
		assertEquals("下班签退", text(screen, R.id.btn_work_end));
		assertTrue(Attendance.today("m-1002").isEmpty());

		// with mock locations on, the buttons only warn
		Settings.Secure.putInt(screen.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		screen.findViewById(R.id.btn_work_start).performClick();
		assertEquals("您当前已开启模拟定位，请关闭后再打卡！", App.dialogMessage());
		App.idle();
		assertFalse(Attendance.progressShowing());
		assertTrue(Attendance.today("m-1002").isEmpty());
	}

	@Test
	public void theExplanationNeedsATextAndAPhoto() {
		Attendance.anyTimeIsOnTime();
		Attendance.fix(Attendance.FAR_AWAY);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");
		screen.findViewById(R.id.btn_work_start).performClick();
		Attendance.answer();
		Attendance.tapPositive();
		MBAttendanceCauseActivity cause = Attendance.follow(screen);

		App.tap(cause.findViewById(R.id.btn_submit));
		assertEquals("请填写原因!", ShadowToast.getTextOfLatestToast());
		((EditText) cause.findViewById(R.id.edit_cause)).setText("   ");
		App.tap(cause.findViewById(R.id.btn_submit));
		assertEquals("请填写原因!", ShadowToast.getTextOfLatestToast());
		((EditText) cause.findViewById(R.id.edit_cause)).setText("拜访客户途中");
		App.tap(cause.findViewById(R.id.btn_submit));
		assertEquals("请选择照片!", ShadowToast.getTextOfLatestToast());
		assertFalse(cause.isFinishing());
		assertEquals("", Attendance.today("m-1002").get(0).get("whyDetail").getAsString());
	}

	@Test
	public void remindersFollowTheDaysState() {
		String today = LocalDate.now().toString();
		Attendance.rule().addProperty("workInterval", "1,2,3,4,5,6,7");
		App.home("lina", "staff123");
		Attendance.remindersOn(LocalDateTime.now().plusMinutes(2), LocalDateTime.now().plusMinutes(4));
		ServiceController<ClockService> clock = Robolectric.buildService(ClockService.class,
				new Intent(RuntimeEnvironment.getApplication(), ClockService.class)).create().startCommand(0, 1);
		App.waitFor("both reminders",
				() -> Attendance.reminder(Attendance.REMIND_ON) != null && Attendance.reminder(Attendance.REMIND_OFF) != null);

		// checked in: only the check-out is reminded of
		Attendance.record("m-1002", today, 0, 1, "08:50:00", "");
		clock.startCommand(0, 2);
		App.waitFor("the check-out reminder alone",
				() -> Attendance.reminder(Attendance.REMIND_ON) == null && Attendance.reminder(Attendance.REMIND_OFF) != null);

		// checked out too: none
		Attendance.record("m-1002", today, 1, 1, "18:10:00", "");
		clock.startCommand(0, 3);
		App.waitFor("no reminders",
				() -> Attendance.reminder(Attendance.REMIND_ON) == null && Attendance.reminder(Attendance.REMIND_OFF) == null);
	}

	@Test
	public void withoutANetworkTheRuleRequestLeavesNoWaitingDialog() {
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		ReflectionHelpers.callInstanceMethod(screen, "startAttendanceRule");
		App.idle();
		assertEquals("网络不可用!", ShadowToast.getTextOfLatestToast());
		assertFalse(Attendance.progressShowing());
	}
}
