package com.ellaza.filedwork.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.support.App;

import java.util.ArrayList;
import java.util.List;

import server.FieldServer;
import server.ServerState;

/**
 * zhangwei's customer visits with the template fb-full (stubs/server/seed.json), opened from the
 * home screen, and the receipt form as a user fills it.
 */
final class Feedback {

	private Feedback() {
	}

	/** The customer visits' list, from the home screen. */
	static MBCustomerVisitActivity visits() {
		MBMainActivity home = App.<MBMainActivity>home("zhangwei", "staff456").get();
		App.waitFor("the count of the open visits", () -> App.prefs().getInt("size_customer") > 0);
		return App.openModule(home, "客户拜访");
	}

	/** Opens the task from the list. */
	static Activity task(Activity list, final String name) {
		App.waitFor("the task " + name, () -> names().contains(name));
		int row = names().indexOf(name) + 1;
		((ListView) list.findViewById(R.id.list_customer_visit)).performItemClick(null, row, row);
		return App.open(App.started(list)).get();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (TaskSubBean row : MBCustomerVisitActivity.getCurrentTaskList()) {
			names.add(row.getName());
		}
		return names;
	}

	/**
	 * Taps 回执 on the checked-in task's screen once it has the task's state; returns the form once
	 * its fields and photo cells are built.
	 */
	static Activity form(final Activity task) {
		App.waitFor("the state of the task", () -> !task.findViewById(R.id.btn_checkin).isEnabled());
		task.findViewById(R.id.btn_feedback).performClick();
		final Activity form = App.open(App.started(task)).get();
		final GridView photos = (GridView) form.findViewById(R.id.gridview_photo);
		App.waitFor("the form's fields", () -> photos.getChildCount() == 2);
		return form;
	}

	/** The input of the field with this title: an EditText, a Button or the date pickers' group. */
	@SuppressWarnings("unchecked")
	static <T extends View> T field(Activity form, String title) {
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.layout_customer_feedback);
		for (int i = 0; i < fields.getChildCount(); i++) {
			ViewGroup block = (ViewGroup) fields.getChildAt(i);
			if (((TextView) ((ViewGroup) block.getChildAt(0)).getChildAt(0)).getText().toString().equals(title + " ")) {
				return (T) block.getChildAt(1);
			}
		}
		throw new AssertionError("no field " + title);
	}

	/** Opens the choice field's picker; ticks the labels (one in a single choice) and answers. */
	static Intent choose(Activity form, String title, String... labels) {
		field(form, title).performClick();
		Intent intent = App.started(form);
		Activity picker = App.open(intent).get();
		ListView list = (ListView) picker.findViewById(picker.findViewById(R.id.lv) != null ? R.id.lv : R.id.listview);
		for (String label : labels) {
			int i = intent.getStringArrayListExtra("spinner_list").indexOf(label);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.button_confirm).performClick();
		}
		shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		App.idle();
		return intent;
	}

	/** Taps the photo cell, chooses 拍照 and answers as the camera screen does, with a JPEG. */
	static void photo(Activity form, int cell) {
		GridView photos = (GridView) form.findViewById(R.id.gridview_photo);
		photos.performItemClick(photos.getChildAt(cell), cell, cell);
		App.idle();
		App.takePhotoInDialog(form);
	}

	/** The task on the server. */
	static ServerState.Task server(String id) {
		for (ServerState.Task task : FieldServer.state().site(ServerState.MAIN).tasks) {
			if (task.id.equals(id)) {
				return task;
			}
		}
		throw new AssertionError("no task " + id);
	}
}
