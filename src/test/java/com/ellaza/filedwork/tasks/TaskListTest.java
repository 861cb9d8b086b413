package com.ellaza.filedwork.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.ServerState;

/**
 * Task list job: a task module's list (客户拜访 of lina): the open tasks, kept on the phone,
 * filtered, sorted and searched there; the finished and the expired ones paged from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void openTasksAreFilteredSortedAndSearchedAndClosedOnesPaged() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		List<ServerState.Task> open = visits(0);
		assertEquals(page(1, open.size()), App.text(list, R.id.text_page_index));
		assertEquals(Math.min(open.size(), 10), rows().size());

		// the name search, among all open tasks
		list.findViewById(R.id.linear_customer_visit_searchtask).performClick();
		EditText search = (EditText) list.findViewById(R.id.customer_visit_edit_name);
		search.setText("华联");
		// Robolectric's activity reports as focused the view it is told (the box the user typed in)
		shadowOf(list).setCurrentFocus(search);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		int found = 0;
		for (ServerState.Task task : open) {
			found += task.name.contains("华联") ? 1 : 0;
		}
		assertEquals(Math.min(found, 10), rows().size());
		for (String name : TaskScreens.names(rows())) {
			assertTrue(name, name.contains("华联"));
		}
		list.findViewById(R.id.customer_visit_text_cancel).performClick();

		// 进行中: the ones checked in
		list.findViewById(R.id.linear_customer_visit_selecttask).performClick();
		TaskScreens.pick(list, "进行中");
		List<String> started = new ArrayList<String>();
		for (ServerState.Task task : open) {
			if (task.checkIn) {
				started.add(task.name);
			}
		}
		assertEquals(sorted(started), sorted(TaskScreens.names(rows())));
		assertEquals(page(1, started.size()), App.text(list, R.id.text_page_index));

		// 未开始, by the time they were given out, the pinned ones first
		list.findViewById(R.id.linear_customer_visit_selecttask).performClick();
		TaskScreens.pick(list, "未开始");
		list.findViewById(R.id.linear_customer_visit_sorttask).performClick();
		TaskScreens.pick(list, "按派发时间");
		assertEquals(page(1, open.size() - started.size()), App.text(list, R.id.text_page_index));
		List<TaskSubBean> shown = new ArrayList<TaskSubBean>(rows());
		assertEquals(Math.min(open.size() - started.size(), 10), shown.size());
		for (int i = 1; i < shown.size(); i++) {
			TaskSubBean before = shown.get(i - 1);
			TaskSubBean after = shown.get(i);
			assertTrue(before.getIsTop() > after.getIsTop() || before.getIsTop() == after.getIsTop()
					&& before.getAssignTime().compareTo(after.getAssignTime()) >= 0);
			assertTrue(after.getName(), !after.isCheckIn());
		}

		// the finished and the expired ones come from the server a page at a time, by end time
		for (int status : new int[] { 3, 4 }) {
			List<String> closed = byEndTime(visits(status));
			list.findViewById(R.id.linear_customer_visit_selecttask).performClick();
			TaskScreens.pick(list, status == 3 ? "已完成" : "已过期");
			showsPage(list, closed, 1);
			list.findViewById(R.id.btn_next_page).performClick();
			showsPage(list, closed, 2);
		}
	}

	@Test
	public void aCachedMiddlePageOfFinishedTasksKeepsAllItsRows() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		List<String> finished = byEndTime(visits(3));
		assertTrue("three pages, the last one partial", finished.size() > 20 && finished.size() % 10 != 0);
		list.findViewById(R.id.linear_customer_visit_selecttask).performClick();
		TaskScreens.pick(list, "已完成");
		showsPage(list, finished, 1);
		list.findViewById(R.id.btn_next_page).performClick();
		showsPage(list, finished, 2);
		list.findViewById(R.id.btn_next_page).performClick();
		showsPage(list, finished, 3);
		list.findViewById(R.id.btn_provious_page).performClick();
		list.findViewById(R.id.btn_provious_page).performClick();
		showsPage(list, finished, 1);

		// leaving a search shows the whole page again from the cached rows
		list.findViewById(R.id.linear_customer_visit_searchtask).performClick();
		list.findViewById(R.id.customer_visit_text_cancel).performClick();
		showsPage(list, finished, 1);

		list.findViewById(R.id.btn_next_page).performClick();
		showsPage(list, finished, 2);

		// paging back in an opened search before searching pages the list the search started from
		list.findViewById(R.id.linear_customer_visit_searchtask).performClick();
		list.findViewById(R.id.btn_provious_page).performClick();
		showsPage(list, finished, 1);
	}

	@Test
	public void theLastPageOfExpiredTasksIsFetchedOnce() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		List<String> expired = byEndTime(visits(4));
		assertTrue("two pages, the last one partial", expired.size() > 10 && expired.size() < 20);
		list.findViewById(R.id.linear_customer_visit_selecttask).performClick();
		TaskScreens.pick(list, "已过期");
		showsPage(list, expired, 1);
		list.findViewById(R.id.btn_next_page).performClick();
		showsPage(list, expired, 2);
		list.findViewById(R.id.btn_provious_page).performClick();
		list.findViewById(R.id.btn_next_page).performClick();
		showsPage(list, expired, 2);

		// leaving a search shows the page again from the tasks the list holds
		list.findViewById(R.id.linear_customer_visit_searchtask).performClick();
		list.findViewById(R.id.customer_visit_text_cancel).performClick();
		assertEquals(expired.subList(10, expired.size()), TaskScreens.names(rows()));
	}

	/** Waits until the list shows that page of the closed tasks (names in the server's order). */
	private static void showsPage(final MBCustomerVisitActivity list, final List<String> tasks, final int page) {
		final List<String> expected = tasks.subList((page - 1) * 10, Math.min(page * 10, tasks.size()));
		App.waitFor("page " + page, () -> page(page, tasks.size()).equals(App.text(list, R.id.text_page_index))
				&& expected.equals(TaskScreens.names(rows())));
	}

	private static List<TaskSubBean> rows() {
		return MBCustomerVisitActivity.getCurrentTaskList();
	}

	/** lina's customer visits on the server: open (0), finished (3) or expired (4). */
	private static List<ServerState.Task> visits(int status) {
		List<ServerState.Task> tasks = new ArrayList<ServerState.Task>();
		for (ServerState.Task task : TaskScreens.tasks("customervisit")) {
			int state = !task.finish ? 0 : task.feedback ? 3 : 4;
			if (state == status) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	private static List<String> byEndTime(List<ServerState.Task> tasks) {
		List<ServerState.Task> sorted = new ArrayList<ServerState.Task>(tasks);
		Collections.sort(sorted, Comparator.comparing((ServerState.Task t) -> t.endTime));
		List<String> names = new ArrayList<String>();
		for (ServerState.Task task : sorted) {
			names.add(task.name);
		}
		return names;
	}

	private static List<String> sorted(List<String> names) {
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		return sorted;
	}

	private static String page(int page, int tasks) {
		int pages = tasks / 10 + (tasks % 10 == 0 ? 0 : 1);
		return pages == 0 ? "第1/1页" : "第" + page + "/" + pages + "页";
	}
}
