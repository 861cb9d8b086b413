package com.ellaza.filedwork;

import static com.ellaza.filedwork.background.Background.store;
import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.support.App;
import com.ellaza.filedwork.util.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import server.FieldServer;
import server.ServerState;

/**
 * The app's start: the launcher, the first-run guide, the login form, the home screen
 * with the modules granted to the user and their task counts, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void firstStartShowsTheGuideAndThenTheLoginForm() {
		Activity start = App.launch();
		ViewPager guide = (ViewPager) start.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) start.findViewById(R.id.layout_dot);
		assertEquals(4, guide.getAdapter().getCount());
		// the dot of the page shown is the disabled one
		assertFalse(dots.getChildAt(0).isEnabled());
		guide.setCurrentItem(1);
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		guide.setCurrentItem(2);
		guide.setCurrentItem(3);
		assertNotNull(start.findViewById(R.id.btn_login));
		assertNull(start.findViewById(R.id.viewpager));

		Activity next = App.launch();
		assertNotNull(next.findViewById(R.id.btn_login));
		assertNull(next.findViewById(R.id.viewpager));
	}

	@Test
	public void homeShowsTheGrantedModulesTheDateAndTheOpenTasks() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();

		// lina's modules by their order; 沟通 only adds the contact entry to the menu
		assertEquals(Arrays.asList("客户拜访", "店面巡检", "业务拓展", "考勤", "采集", "客户信息", "日报", "日历", "系统升级"),
				App.moduleNames(home));
		final TextView open = (TextView) home.findViewById(R.id.text_un_finish_size);
		final String expected = "当前未完成任务"
				+ (open("m-1002", "customervisit") + open("m-1002", "shopinspect") + open("m-1002", "businessfind"))
				+ "条";
		App.waitFor("the open tasks", () -> open.getText().toString().equals(expected));
		assertEquals(View.VISIBLE, open.getVisibility());
		final TextView time = (TextView) home.findViewById(R.id.text_time);
		App.waitFor("the clock", () -> time.getText().length() > 0);
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals(DateUtils.getYearMonth(), text(home, R.id.text_year_month));
		assertEquals(DateUtils.getDayOfWeek(), text(home, R.id.text_week));
	}

	@Test
	public void aUserGrantedOneModuleSeesIt() {
		ServerState.User zhangwei = null;
		for (ServerState.User user : FieldServer.state().site(ServerState.MAIN).users) {
			zhangwei = user.loginId.equals("zhangwei") ? user : zhangwei;
		}
		LinkedHashMap<String, List<String>> granted = zhangwei.permissions;
		synchronized (FieldServer.state()) {
			zhangwei.permissions = new LinkedHashMap<String, List<String>>();
			zhangwei.permissions.put("294a3b83-5c64-4248-b4ef-c1c359a13680", Arrays.asList("新增"));
		}
		try {
			MBMainActivity home = App.<MBMainActivity>home("zhangwei", "staff456").get();
			assertEquals(Arrays.asList("客户拜访"), App.moduleNames(home));
		} finally {
			synchronized (FieldServer.state()) {
				zhangwei.permissions = granted;
			}
		}
	}

	@Test
	public void anEmptyFieldAndAWrongPasswordAreRefused() {
		final Activity form = App.loginForm();
		App.tap(form.findViewById(R.id.btn_login));
		assertEquals("用户名或密码不能为空!", App.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		((EditText) form.findViewById(R.id.edit_username)).setText("lina");
		((EditText) form.findViewById(R.id.edit_password)).setText("wrong-password");
		App.tap(form.findViewById(R.id.btn_login));
		App.waitFor("the refusal", () -> App.dialogMessage() != null);
		assertEquals("用户名或密码错误,请重新输入", App.dialogMessage());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertNull(App.prefs().getString("session_id"));
	}

	@Test
	public void theNextStartFillsInTheNameAndARememberedPassword() {
		App.logIn(App.loginForm(), "lina", "staff123");
		Activity next = App.loginForm();
		assertEquals("lina", text(next, R.id.edit_username));
		assertEquals("", text(next, R.id.edit_password));

		((CheckBox) next.findViewById(R.id.check_remind)).performClick();
		App.logIn(next, "lina", "staff123");
		Activity third = App.loginForm();
		assertTrue(((CheckBox) third.findViewById(R.id.check_remind)).isChecked());
		assertEquals("lina", text(third, R.id.edit_username));
		assertEquals("staff123", text(third, R.id.edit_password));
	}

	@Test
	public void aStartWhileLoggedInGoesStraightToTheHomeScreen() {
		App.logIn(App.loginForm(), "lina", "staff123");
		// as MBBootBroadcastReceiver marks a login made in the background
		((MBApplication) RuntimeEnvironment.getApplication()).setLogin(true);

		Activity start = App.launch();
		assertEquals(MBMainActivity.class.getName(), App.started(start).getComponent().getClassName());
		assertNull(start.findViewById(R.id.btn_login));
	}

	@Test
	public void eachModuleOpensItsScreenWithItsBundle() {
		// module name, screen, taskModule (0: none), whether the module id is passed
		Object[][] screens = {
				{ "客户拜访", MBCustomerVisitActivity.class, 100, true },
				{ "店面巡检", MBCustomerVisitActivity.class, 101, true },
				{ "业务拓展", MBCustomerVisitActivity.class, 102, true },
				{ "考勤", MBAttendancePositionActivity.class, 0, false },
				{ "采集", MBCollectActivity.class, 0, true },
				{ "客户信息", MBCustomerMsgActivity.class, 104, true },
				{ "店面信息", MBCustomerMsgActivity.class, 105, true },
				{ "竞品信息", MBCustomerMsgActivity.class, 106, true },
				{ "日报", MBCreateReportActivity.class, 0, false },
				{ "日历", MBCalendarActivity.class, 0, false },
				{ "轨迹", MBTrackActivity.class, 0, false },
				{ "找人", MBRequestPersonActivity.class, 0, false },
				{ "系统升级", MBSystemUpdateActivity.class, 0, false } };
		MBMainActivity home = App.<MBMainActivity>home("wangjg", "manager123").get();
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertEquals(screens.length, grid.getAdapter().getCount());

		for (Object[] screen : screens) {
			int position = App.moduleNames(home).indexOf(screen[0]);
			HashMap<?, ?> item = (HashMap<?, ?>) grid.getAdapter().getItem(position);
			grid.performItemClick(null, position, 0);
			Intent intent = App.started(home);
			assertEquals(screen[0].toString(), ((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
			assertEquals(screen[0].toString(), screen[2], intent.getIntExtra("taskModule", 0));
			assertEquals(screen[0].toString(), (Boolean) screen[3] ? item.get("itemid") : null,
					intent.getStringExtra("id"));
		}
	}

	@Test
	public void serverCountsAboveTheStoredTasksShowNewTaskBadges() {
		// the phone holds one customer visit and all the open store inspections
		store(MBTaskManager.STATE_DB_CUSTOMER, 1);
		int shops = open("m-1002", "shopinspect");
		store(MBTaskManager.STATE_DB_STORE_INSPECTION, shops);
		final int visits = open("m-1002", "customervisit");
		int expands = open("m-1002", "businessfind");
		assertTrue(visits > 1 && shops > 0 && expands > 0);

		final MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		final String total = "当前未完成任务" + (visits + shops + expands) + "条";
		App.waitFor("the three counts", () -> text(home, R.id.text_un_finish_size).equals(total));

		assertEquals("(1)", cellText(home, "客户拜访", R.id.text_task_size));
		assertEquals(String.valueOf(visits - 1), cellText(home, "客户拜访", R.id.text_new_size));
		assertEquals(visits - 1, App.prefs().getInt("size_customer"));
		assertEquals("(" + shops + ")", cellText(home, "店面巡检", R.id.text_task_size));
		assertNull(cellText(home, "店面巡检", R.id.text_new_size));
		assertEquals("(0)", cellText(home, "业务拓展", R.id.text_task_size));
		assertEquals(String.valueOf(expands), cellText(home, "业务拓展", R.id.text_new_size));
	}

	@Test
	public void aModuleNotGrantedLeavesTheFirstModulesCount() {
		// zhangwei has customer visits first, and no business expansion
		store(MBTaskManager.STATE_DB_CUSTOMER, 2);
		MBMainActivity home = App.<MBMainActivity>home("zhangwei", "staff456").get();

		assertEquals("客户拜访", App.moduleNames(home).get(0));
		assertEquals("(2)", cellText(home, "客户拜访", R.id.text_task_size));
	}

	@Test
	public void logoutEndsTheSessionAndShowsTheLoginForm() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		final String session = App.prefs().getString("session_id");
		final String token = App.prefs().getString("token");

		home.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_home_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();

		Intent login = App.started(home);
		assertEquals(MBLoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(App.prefs().getString("session_id"));
		assertNull(App.prefs().getString("monitorId"));
		App.waitFor("the server to end the session",
				() -> FieldServer.state().session(ServerState.MAIN, session, token) == null);
		Activity form = App.open(login).get();
		assertEquals("lina", text(form, R.id.edit_username));
	}

	/** The module names on the home screen's grid, in its order. */
	/** The text of a view in the grid cell of the module as the grid draws it; null if hidden. */
	private static String cellText(Activity home, String module, int id) {
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(App.moduleNames(home).indexOf(module), null, grid);
		TextView view = (TextView) cell.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** The user's unfinished tasks of the module on the server. */
	private static int open(String monitorId, String module) {
		int open = 0;
		for (ServerState.Task task : FieldServer.state().site(ServerState.MAIN).tasks) {
			if (task.module.equals(module) && task.executorId.equals(monitorId) && !task.finish) {
				open++;
			}
		}
		return open;
	}
}
