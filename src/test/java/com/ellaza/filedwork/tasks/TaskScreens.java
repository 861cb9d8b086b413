package com.ellaza.filedwork.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.ClientListBean;
import com.ellaza.filedwork.model.bean.parser.FeedBackTemplateBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.support.App;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.FieldServer;
import server.ServerState;

/**
 * The task screens as the tests of this package use them: lina (a staff member with tasks in all
 * three task modules, stubs/server/seed.json) on the home screen, a module's task list, a task's
 * screen, the pickers that answer with a result, and the task records on the server.
 */
final class TaskScreens {

	static final String MONITOR_ID = "m-1002";

	private TaskScreens() {
	}

	/**
	 * Logs lina in; returns the home screen once it has compared the server's counts of her open
	 * tasks with the phone's (empty) task store, so that the modules load their tasks.
	 */
	static MBMainActivity home() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		App.waitFor("the counts of the open tasks", () -> App.prefs().getInt("size_customer") > 0
				&& App.prefs().getInt("size_store_inspection") > 0 && App.prefs().getInt("size_work_expand") > 0);
		return home;
	}

	/** Opens a task module (客户拜访, 店面巡检, 业务拓展) and waits for its open tasks. */
	static MBCustomerVisitActivity list(Activity home, String name) {
		MBCustomerVisitActivity list = App.openModule(home, name);
		App.waitFor("the tasks of " + name, () -> !MBCustomerVisitActivity.getCurrentTaskList().isEmpty());
		return list;
	}

	static List<String> names(List<TaskSubBean> rows) {
		List<String> names = new ArrayList<String>();
		for (TaskSubBean row : rows) {
			names.add(row.getName());
		}
		return names;
	}

	/** Taps the task in the list shown (the first row of the list view is its pull header). */
	static <T extends Activity> T open(Activity screen, List<TaskSubBean> rows, String name) {
		int index = names(rows).indexOf(name);
		assertTrue(name + " is not listed: " + names(rows), index >= 0);
		ListView list = (ListView) screen.findViewById(R.id.list_customer_visit);
		list.performItemClick(null, index + 1, index + 1);
		return App.<T>open(App.started(screen)).get();
	}

	/** Waits until the task's screen has the task's state from the server; it takes taps only then. */
	static void waitForState(final Activity task) {
		App.waitFor("the state of the task", () -> Boolean.TRUE.equals(field(task, "isFeedbackStateUpdate")));
	}

	/** What the screen holds in the field (what it got from the server, and nothing shows). */
	static Object field(Activity screen, String name) {
		try {
			Field field = screen.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a visit step and returns the dialog it shows when the server has answered. */
	static String step(Activity task, int button) {
		App.tap(task.findViewById(button));
		App.waitFor("the answer to the visit step", () -> App.dialogMessage() != null);
		String message = App.dialogMessage();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	/** Picks the label in the choice screen (MBSingleSpinner) that the screen opened last. */
	static void pick(Activity caller, String label) {
		Activity spinner = App.open(App.started(caller)).get();
		ListView list = (ListView) spinner.findViewById(R.id.lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				App.returnResult(caller, spinner);
				return;
			}
		}
		throw new AssertionError("no choice " + label);
	}

	/** In the add form: ticks the customers (or stores, or business areas) in the picker. */
	static void pickTargets(Activity add, int button, String... names) {
		add.findViewById(button).performClick();
		final Activity picker = App.open(App.started(add)).get();
		final ListView list = (ListView) picker.findViewById(R.id.listview);
		App.waitFor("the choices", () -> list.getAdapter().getCount() > 0);
		for (String name : names) {
			int index = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(((ClientListBean.ClientListSubBean) list.getAdapter().getItem(i)).getText())) {
					index = i;
				}
			}
			assertTrue(name + " is not offered", index >= 0);
			list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		}
		assertEquals("已选中" + names.length + "项", ((TextView) picker.findViewById(R.id.text_count)).getText().toString());
		App.tap(picker.findViewById(R.id.btn_submit));
		App.returnResult(add, picker);
	}

	/** In the add form: opens the template picker and waits for the module's templates. */
	static Activity templates(Activity add) {
		add.findViewById(R.id.btn_customer_visit_addtask_select_muban).performClick();
		final Activity picker = App.open(App.started(add)).get();
		final ListView list = (ListView) picker.findViewById(R.id.receipt_templet_listview);
		App.waitFor("the templates", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return picker;
	}

	/** The row of the template in the template picker. */
	static View template(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.receipt_templet_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FeedBackTemplateBean.FeedBackTemplateSubBean) list.getAdapter().getItem(i)).getName())) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no template " + name);
	}

	/** Ticks the template in the template picker, which answers the add form with it. */
	static void chooseTemplate(Activity add, Activity picker, String name) {
		((CheckBox) template(picker, name).findViewById(R.id.receipt_templet_single_select)).setChecked(true);
		App.returnResult(add, picker);
	}

	/** In the add form: names the task, picks today as its end date and submits it. */
	static void submit(Activity add, String name) {
		((EditText) add.findViewById(R.id.customer_visit_addtask_edit_taskname)).setText(name);
		add.findViewById(R.id.btn_customer_visit_addtask_select_enddate).performClick();
		App.idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no date picker", picker);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		App.tap(add.findViewById(R.id.btn_customer_visit_addtask_submit));
		App.waitFor("the new task to be saved", add::isFinishing);
	}

	/** The task on the server. */
	static ServerState.Task task(String id) {
		for (ServerState.Task task : tasks()) {
			if (task.id.equals(id)) {
				return task;
			}
		}
		throw new AssertionError("no task " + id);
	}

	/** The tasks on the company's server. */
	static List<ServerState.Task> tasks() {
		return FieldServer.state().site(ServerState.MAIN).tasks;
	}

	/** lina's tasks of the module on the server. */
	static List<ServerState.Task> tasks(String module) {
		List<ServerState.Task> tasks = new ArrayList<ServerState.Task>();
		for (ServerState.Task task : tasks()) {
			if (task.module.equals(module) && task.executorId.equals(MONITOR_ID)) {
				tasks.add(task);
			}
		}
		return tasks;
	}
}
