package com.ellaza.filedwork.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCalendarActivity;
import com.ellaza.filedwork.MBCalendarMsgActivity;
import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBSubCustomerVisitActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.support.App;
import com.ellaza.filedwork.util.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/**
 * Task calendar job: a month with the number of lina's tasks on each day, a
 * day's tasks, opening one, adding a task for the day. Also a task opened from the calendar after
 * a module's list: its screen and the calendar's handling of it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCalendarTest {

	/** A day with lina's task 拜访华联超市(日历) (stubs/server/seed.json). */
	private static final String DAY = "2024-06-12";
	private static final String TASK = "拜访华联超市(日历)";

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void aDayOfTheMonthListsItsTasksAndTakesANewOne() {
		final String today = DateUtils.getCurrentDate("yyyy-MM-dd");
		MBMainActivity home = TaskScreens.home();
		final MBCalendarActivity calendar = App.openModule(home, "日历");
		GridView days = (GridView) calendar.findViewById(R.id.calendar_main);
		int cell = cell(days, today);
		days.performItemClick(days.getAdapter().getView(cell, null, days), cell, cell);
		final MBCalendarMsgActivity day = App.<MBCalendarMsgActivity>open(App.started(calendar)).get();
		assertEquals(today, App.text(day, R.id.text_date));
		final ListView rows = (ListView) day.findViewById(R.id.list_customer_visit);
		App.waitFor("the day's tasks", () -> rows.getAdapter() != null);
		assertEquals(tasksOn(today), MBCalendarMsgActivity.getCurrentTaskList().size());

		// a new customer visit for the day
		day.findViewById(R.id.btn_poi).performClick();
		TaskScreens.pick(day, "客户拜访");
		Activity add = App.open(App.started(day)).get();
		TaskScreens.pickTargets(add, R.id.btn_customer_visit_addtask_select_customer, "华联超市(朝阳店)");
		TaskScreens.chooseTemplate(add, TaskScreens.templates(add), "拜访回执");
		TaskScreens.submit(add, "日历新增拜访");
		App.returnResult(day, add);
		App.waitFor("the new task on the day", () -> TaskScreens.names(MBCalendarMsgActivity.getCurrentTaskList())
				.contains("日历新增拜访"));

		Activity visit = TaskScreens.open(day, MBCalendarMsgActivity.getCurrentTaskList(), "日历新增拜访");
		assertTrue(visit instanceof MBSubCustomerVisitActivity);
		assertEquals("日历新增拜访", App.text(visit, R.id.text_work_name));
		TaskScreens.waitForState(visit);
		assertTrue(visit.findViewById(R.id.btn_checkin).isEnabled());

		// the month counts the day's tasks again once it is shown anew
		final int count = tasksOn(today);
		calendar.findViewById(R.id.btn_next_page).performClick();
		calendar.findViewById(R.id.btn_provious_page).performClick();
		App.waitFor("the count of the day", () -> (count + "项").equals(countText(calendar, today)));
	}

	@Test
	public void aTaskFromTheCalendarIsNotReadOnlyAfterTheFinishedList() {
		TaskScreens.home();
		// as the customer visits' list leaves it when its finished tasks were shown last
		MBCustomerVisitActivity.setCurrentTaskType(MBCustomerVisitActivity.TASK_FINISHED);
		MBCalendarMsgActivity day = day(DAY);
		Activity visit = TaskScreens.open(day, MBCalendarMsgActivity.getCurrentTaskList(), TASK);
		TaskScreens.waitForState(visit);

		// not checked in: the receipt form is refused, no finished receipt opens
		visit.findViewById(R.id.btn_feedback).performClick();
		assertEquals("请先签到!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(visit).getNextStartedActivity());
	}

	@Test
	public void aOneTimeTaskFinishedFromTheCalendarLeavesItsModulesStore() {
		MBMainActivity home = TaskScreens.home();
		TaskScreens.list(home, "客户拜访");
		MBTaskManager visits = new MBTaskManager(MBTaskManager.STATE_DB_CUSTOMER);
		TaskSubBean stored = visits.getTask("t-2108");
		assertNotNull(stored);
		// as its screen leaves a one-time task that it finished
		stored.setFinish(true);
		stored.save();

		MBCalendarMsgActivity day = day(DAY);
		Activity visit = TaskScreens.open(day, MBCalendarMsgActivity.getCurrentTaskList(), TASK);
		TaskScreens.waitForState(visit);
		visit.findViewById(R.id.btn_back).performClick();
		App.returnResult(day, visit);
		assertNull(visits.getTask("t-2108"));
	}

	/** The day's tasks, opened as the month opens them (extra Date). */
	private static MBCalendarMsgActivity day(final String date) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MBCalendarMsgActivity.class);
		intent.putExtra("Date", date);
		MBCalendarMsgActivity day = App.<MBCalendarMsgActivity>open(intent).get();
		App.waitFor("the tasks of " + date, () -> TaskScreens.names(MBCalendarMsgActivity.getCurrentTaskList())
				.contains(TASK));
		return day;
	}

	/** lina's tasks of the three modules on the server that run on the day. */
	private static int tasksOn(String day) {
		int count = 0;
		for (ServerState.Task task : TaskScreens.tasks()) {
			if (task.executorId.equals(TaskScreens.MONITOR_ID) && task.startTime.substring(0, 10).compareTo(day) <= 0
					&& task.endTime.substring(0, 10).compareTo(day) >= 0) {
				count++;
			}
		}
		return count;
	}

	/** The position of the day in the month's grid. */
	private static int cell(GridView days, String date) {
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			if (date.equals(days.getAdapter().getView(i, null, days).getTag())) {
				return i;
			}
		}
		throw new AssertionError("no day " + date);
	}

	/** The count the month shows on the day, or null. */
	private static String countText(Activity calendar, String date) {
		GridView days = (GridView) calendar.findViewById(R.id.calendar_main);
		ViewGroup cell = (ViewGroup) days.getAdapter().getView(cell(days, date), null, days);
		for (int i = 0; i < cell.getChildCount(); i++) {
			String text = ((TextView) cell.getChildAt(i)).getText().toString();
			if (text.endsWith("项")) {
				return text;
			}
		}
		return null;
	}
}
