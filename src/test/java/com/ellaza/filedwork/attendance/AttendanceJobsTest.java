package com.ellaza.filedwork.attendance;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellaza.filedwork.MBAttendanceActivity;
import com.ellaza.filedwork.MBAttendanceCauseActivity;
import com.ellaza.filedwork.MBAttendanceDetailActivity;
import com.ellaza.filedwork.MBAttendanceListActivity;
import com.ellaza.filedwork.MBAttendanceOtherDetail;
import com.ellaza.filedwork.MBAttendancePhotoActivity;
import com.ellaza.filedwork.MBAttendancePhotoUploadActivity;
import com.ellaza.filedwork.MBAttendancePositionActivity;
import com.ellaza.filedwork.MBAttendanceRuleActivity;
import com.ellaza.filedwork.MBHttpURL;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBSettingActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean.ItemInfo;
import com.ellaza.filedwork.support.App;
import com.ellaza.map.Annotation;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Attendance: the jobs of the attendance screens, each from the home screen against the
 * backend stand-in.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AttendanceJobsTest {

	@Before
	public void setUp() {
		Attendance.setUp();
	}

	@After
	public void tearDown() {
		Attendance.tearDown();
	}

	@Test
	public void checkInInsideTheRulesAreaAndTime() {
		Attendance.anyTimeIsOnTime();
		Attendance.fix(Attendance.HEAD_OFFICE);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");
		Button in = (Button) screen.findViewById(R.id.btn_work_start);

		in.performClick();
		assertEquals("签到成功!", Attendance.answer());
		assertEquals("已打卡", in.getText().toString());
		assertFalse(in.isEnabled());
		List<JsonObject> records = Attendance.today("m-1002");
		assertEquals(1, records.size());
		assertEquals(0, records.get(0).get("checkType").getAsInt());
		assertEquals(1, records.get(0).get("checkStatus").getAsInt());
		assertEquals("朝阳区建国路8号", records.get(0).get("address").getAsString());
		assertTrue(App.prefs().getBoolean("monitor_attendance"));
	}

	@Test
	public void checkOutWithPosition() {
		Attendance.anyTimeIsOnTime();
		Attendance.record("m-1002", LocalDate.now().toString(), 0, 1, "08:55:00", "");
		Attendance.fix(Attendance.HEAD_OFFICE);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");
		Button out = (Button) screen.findViewById(R.id.btn_work_end);

		out.performClick();
		assertEquals("签退成功!", Attendance.answer());
		assertEquals("已打卡", out.getText().toString());
		List<JsonObject> records = Attendance.today("m-1002");
		assertEquals(2, records.size());
		assertEquals(1, records.get(1).get("checkType").getAsInt());
		assertEquals(1, records.get(1).get("checkStatus").getAsInt());
		assertFalse(App.prefs().getBoolean("monitor_attendance"));
	}

	@Test
	public void checkInWithThePhotoTheRuleAsksFor() throws Exception {
		Attendance.anyTimeIsOnTime();
		Attendance.rule().addProperty("isCheckinTakePhoto", 1);
		Attendance.fix(Attendance.HEAD_OFFICE);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");

		screen.findViewById(R.id.btn_work_start).performClick();
		MBAttendancePhotoUploadActivity photo = Attendance.follow(screen);
		assertEquals("新的一天，从拍照打卡开始！", text(photo, R.id.title_show));
		photo.findViewById(R.id.take_photo_btn).performClick();
		Attendance.takePhoto(photo);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.layout_show_photo_show).getVisibility());
		assertFalse(shown(photo.findViewById(R.id.show_photo_imv)).isRecycled());
		byte[] taken = Files.readAllBytes(Paths.get("/sdcard/filedwork/attendance/update.jpg"));
		photo.findViewById(R.id.show_photo_submit_btn).performClick();
		App.returnResult(screen, photo);

		assertEquals("签到成功!", Attendance.answer());
		assertEquals("已打卡", text(screen, R.id.btn_work_start));
		JsonObject record = Attendance.today("m-1002").get(0);
		String link = record.get("photos").getAsString();
		assertTrue(link, link.contains("checkrecord!photo.action?id="));
		assertTrue(Arrays.equals(taken, Attendance.site().attendancePhotos.get(link.substring(link.indexOf("id=") + 3))));
		// the photo was sent, so the screen deleted its copy
		assertFalse(Files.exists(Paths.get("/sdcard/filedwork/attendance/update.jpg")));
	}

	@Test
	public void checkInByPhotoWithoutAPositionFix() {
		Attendance.anyTimeIsOnTime();
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");

		screen.findViewById(R.id.btn_work_start).performClick();
		assertEquals("当前未获得位置信息,请选择拍照打卡!", App.dialogMessage());
		Attendance.tapPositive();
		MBAttendancePhotoActivity photo = Attendance.follow(screen);
		photo.findViewById(R.id.img_photo).performClick();
		Attendance.tapPositive();
		Attendance.takePhoto(photo);
		assertFalse(shown(photo.findViewById(R.id.img_photo)).isRecycled());
		App.tap(photo.findViewById(R.id.btn_submit));
		App.waitFor("the upload", photo::isFinishing);
		App.returnResult(screen, photo);

		assertEquals("签到成功!", Attendance.answer());
		assertEquals("已打卡", text(screen, R.id.btn_work_start));
		JsonObject record = Attendance.today("m-1002").get(0);
		assertEquals("拍照签到", record.get("address").getAsString());
		assertFalse(record.has("lon"));
		assertTrue(record.get("photos").getAsString().length() > 0);
	}

	@Test
	public void explainACheckInTooFarAwayWithACauseAndAPhoto() {
		Attendance.anyTimeIsOnTime();
		Attendance.fix(Attendance.FAR_AWAY);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");

		screen.findViewById(R.id.btn_work_start).performClick();
		assertEquals("你的考勤时间或地点不符合公司要求，是否提交照片或文字说明？", Attendance.answer());
		Attendance.tapPositive();
		MBAttendanceCauseActivity cause = Attendance.follow(screen);
		String id = Attendance.today("m-1002").get(0).get("id").getAsString();
		assertEquals(id, cause.getIntent().getStringExtra("ID"));
		cause.findViewById(R.id.img_photo).performClick();
		Attendance.tapPositive();
		Attendance.takePhoto(cause);
		assertFalse(shown(cause.findViewById(R.id.img_photo)).isRecycled());
		((EditText) cause.findViewById(R.id.edit_cause)).setText("拜访客户途中");
		App.tap(cause.findViewById(R.id.btn_submit));
		App.waitFor("the explanation to be sent", cause::isFinishing);
		App.returnResult(screen, cause);

		assertEquals("已打卡", text(screen, R.id.btn_work_start));
		JsonObject record = Attendance.today("m-1002").get(0);
		assertEquals(0, record.get("checkStatus").getAsInt());
		assertEquals("拜访客户途中", record.get("whyDetail").getAsString());
		assertTrue(record.get("photos").getAsString().contains("checkrecord!photo.action"));
	}

	@Test
	public void theCheckButtonsShowTodaysStateOnOpening() {
		String today = LocalDate.now().toString();
		Attendance.record("m-1002", today, 0, 1, "08:50:00", "");
		Attendance.record("m-1002", today, 1, 1, "18:10:00", "");
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");

		Button in = (Button) screen.findViewById(R.id.btn_work_start);
		Button out = (Button) screen.findViewById(R.id.btn_work_end);
		assertEquals("已打卡", in.getText().toString());
		assertFalse(in.isEnabled());
		assertEquals("已打卡", out.getText().toString());
		assertTrue(out.isEnabled());
	}

	@Test
	public void theMapShowsTheRulesCheckPoints() {
		Attendance.fix(Attendance.HEAD_OFFICE);
		MBAttendancePositionActivity screen = Attendance.positionScreen("lina", "staff123");

		List<Point> points = new ArrayList<Point>();
		for (Annotation point : Attendance.checkPoints(screen)) {
			points.add(point.getPosition());
		}
		// 公司总部 and 双井办事处; the rule's third point is not enabled
		assertEquals(Arrays.asList(new Point(11645750, 3990870), new Point(11646180, 3989320)), points);
	}

	@Test
	public void browseTheMonthAndOpenADaysDetailWithItsPhoto() throws IOException {
		// only image data decodes, so the photo shows only when the server hands it out
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		LocalDate today = LocalDate.now();
		LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(3);
		Attendance.record("m-1002", today.toString(), 0, 0, "09:40:00", photoLink());
		Attendance.record("m-1002", lastMonth.toString(), 0, 1, "08:40:00", "");
		MBAttendancePositionActivity position = Attendance.positionScreen("lina", "staff123");
		position.findViewById(R.id.btn_calender).performClick();
		final MBAttendanceActivity calendar = Attendance.follow(position);
		App.waitFor("the month's records", () -> marked(calendar).equals(Arrays.asList(today.toString())));

		// a swipe to the right shows the month before, one to the left the month after it
		fling(calendar, 50, 400);
		App.waitFor("the month before", () -> marked(calendar).equals(Arrays.asList(lastMonth.toString())));
		assertEquals(lastMonth.getYear() + "年" + String.format("%02d", lastMonth.getMonthValue()) + "月",
				text(calendar, R.id.text_current_month));
		fling(calendar, 400, 50);
		App.waitFor("this month again", () -> marked(calendar).equals(Arrays.asList(today.toString())));

		tapDay(calendar, today);
		MBAttendanceDetailActivity detail = Attendance.follow(calendar);
		final ImageView image = (ImageView) detail.findViewById(R.id.img_checkin_photo);
		App.waitFor("the photo", () -> image.getDrawable() != null);
		assertEquals(today + " 09:40:00", text(detail, R.id.text_checkin_date));
		assertEquals("堵车", text(detail, R.id.checkin_cause));
		assertEquals("", text(detail, R.id.text_checkout_date));
	}

	@Test
	public void aManagerSeesTheTeamByDepartmentAndAColleaguesDetail() {
		LocalDate day = LocalDate.now().withDayOfMonth(1);
		Attendance.record("m-1003", day.toString(), 0, 1, "08:45:00", "");
		Attendance.record("m-1003", day.toString(), 1, 0, "16:30:00", "");
		MBAttendancePositionActivity position = Attendance.positionScreen("wangjg", "manager123");
		position.findViewById(R.id.data_layout).performClick();
		final MBAttendanceListActivity list = Attendance.follow(position);
		final ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.list_org_name);
		App.waitFor("the team", () -> groups.getExpandableListAdapter() != null);

		assertEquals("星途示范商贸有限公司", text(list, R.id.company_name));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
			View group = groups.getExpandableListAdapter().getGroupView(i, false, null, groups);
			names.add(((TextView) group.findViewById(R.id.groupto)).getText().toString());
		}
		assertEquals(Arrays.asList("销售部(2)", "市场部(1)"), names);

		groups.expandGroup(1);
		App.idle();
		groups.performItemClick(null, 2, 0);
		final MBAttendanceOtherDetail colleague = Attendance.follow(list);
		assertEquals("张伟", text(colleague, R.id.text_monitor_name));
		final GridView month = (GridView) colleague.findViewById(R.id.gridview);
		App.waitFor("the colleague's month", () -> dayCell(month, day) != null);
		View cell = dayCell(month, day);
		month.performItemClick(cell, month.indexOfChild(cell) + month.getFirstVisiblePosition(), 0);
		MBAttendanceDetailActivity detail = Attendance.follow(colleague);
		App.waitFor("the colleague's day", () -> text(detail, R.id.text_checkout_date).length() > 0);
		assertEquals(day + " 08:45:00", text(detail, R.id.text_checkin_date));
		assertEquals(day + " 16:30:00", text(detail, R.id.text_checkout_date));
		assertEquals("您好,张伟", text(detail, R.id.text_monitor_name));
	}

	@Test
	public void readTheOwnRule() {
		MBAttendancePositionActivity position = Attendance.positionScreen("lina", "staff123");
		position.findViewById(R.id.btn_calender).performClick();
		MBAttendanceActivity calendar = Attendance.follow(position);
		assertEquals("标准班", text(calendar, R.id.attendance_name));
		calendar.findViewById(R.id.layout_detail).performClick();
		final MBAttendanceRuleActivity rule = Attendance.follow(calendar);
		final ListView places = (ListView) rule.findViewById(R.id.place_list);
		App.waitFor("the rule", () -> places.getAdapter() != null);

		assertEquals("星途示范商贸有限公司", text(rule, R.id.text_company_name));
		assertEquals("默认工作日历", text(rule, R.id.text_attendance_work_mode));
		assertEquals("时段考勤", text(rule, R.id.text_attendance_mode));
		assertEquals("09:00:00-18:00:00\n09:10以后打卡为缺勤\n17:50以前打卡为缺勤", text(rule, R.id.text_attendance_time));
		assertEquals(View.GONE, rule.findViewById(R.id.att_time_layout).getVisibility());
		assertEquals(Arrays.asList("公司总部(200.0米)", "双井办事处(300.0米)"),
				Arrays.asList(places.getAdapter().getItem(0), places.getAdapter().getItem(1)));
		assertEquals(2, places.getAdapter().getCount());
	}

	@Test
	public void theClockInReminderNotifiesWhileNotCheckedIn() {
		Attendance.rule().addProperty("workInterval", "1,2,3,4,5,6,7");
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		home.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_home_setting).performClick();
		MBSettingActivity settings = Attendance.follow(home);
		// the reminder times, as the reminder screen stores them: soon, and a little later
		LocalDateTime on = LocalDateTime.now().plusMinutes(2);
		LocalDateTime off = on.plusMinutes(2);
		Attendance.remindersOn(on, off);
		settings.findViewById(R.id.check_hintcard).performClick();

		Attendance.runClockService();
		App.waitFor("the reminders",
				() -> Attendance.reminder(Attendance.REMIND_ON) != null && Attendance.reminder(Attendance.REMIND_OFF) != null);
		assertEquals(Attendance.at(on), Attendance.reminder(Attendance.REMIND_ON).triggerAtTime);
		assertEquals(Attendance.at(off), Attendance.reminder(Attendance.REMIND_OFF).triggerAtTime);

		Attendance.alarms().fireAlarm(Attendance.reminder(Attendance.REMIND_ON));
		App.idle();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("上班时间到了，别忘了打卡!", shadowOf(notification).getContentText().toString());
		assertEquals(MBAttendancePositionActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** A photo (a small PNG) kept by the server, by its link on the app's server. */
	private static String photoLink() throws IOException {
		Attendance.site().attendancePhotos.put("test-photo", Files.readAllBytes(Paths.get("res/drawable/btn_photo.png")));
		Uri server = Uri.parse(MBHttpURL.getAttendanceDetailUrl());
		return server.getScheme() + "://" + server.getAuthority()
				+ "/fieldwork-mobile/attendance/checkrecord!photo.action?id=test-photo";
	}

	/** The month grid that the calendar screen shows. */
	private static GridView shown(MBAttendanceActivity calendar) {
		ViewFlipper flipper = (ViewFlipper) calendar.findViewById(55);
		for (int i = 0; i < flipper.getChildCount(); i++) {
			if (flipper.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (GridView) flipper.getChildAt(i);
			}
		}
		throw new AssertionError("no month shows");
	}

	/** The dates of the days that the calendar screen's month marks, in order. */
	private static List<String> marked(MBAttendanceActivity calendar) {
		GridView grid = shown(calendar);
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag != null) {
				days.add(((ItemInfo) tag).getDate());
			}
		}
		return days;
	}

	/**
	 * Swipes across the calendar from x to x. Robolectric's ViewFlipper switches without its
	 * animations, so they are played here to their end, as the device's frames do.
	 */
	private static void fling(MBAttendanceActivity calendar, float from, float to) {
		ViewFlipper flipper = (ViewFlipper) calendar.findViewById(55);
		View grid = shown(calendar);
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, to, 100, 0));
		for (Animation animation : new Animation[] { flipper.getInAnimation(), flipper.getOutAnimation() }) {
			animation.setStartTime(Animation.START_ON_FIRST_FRAME);
			animation.getTransformation(down, new Transformation());
			animation.getTransformation(down + animation.computeDurationHint() + 1, new Transformation());
		}
		App.idle();
	}

	/** Taps the day's cell on the calendar screen. */
	private static void tapDay(MBAttendanceActivity calendar, LocalDate day) {
		GridView grid = shown(calendar);
		View cell = dayCell(grid, day);
		assertNotNull(cell);
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		App.idle();
	}

	/** The cell of the day that carries its record, or null. */
	private static View dayCell(GridView grid, LocalDate day) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag != null && day.toString().equals(((ItemInfo) tag).getDate())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	/** The picture a photo preview shows (a square photo's crop is the photo itself). */
	private static Bitmap shown(View preview) {
		return ((BitmapDrawable) ((ImageView) preview).getDrawable()).getBitmap();
	}
}
