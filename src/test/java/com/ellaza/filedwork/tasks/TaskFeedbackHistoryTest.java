package com.ellaza.filedwork.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.MBFinishFBDetailActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Task history job: the feedback history of a repeating customer visit, and a submitted receipt
 * with its photos; a finished one-time task opens read-only with its receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFeedbackHistoryTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes only real pictures, not an error page
	public void theHistoryOpensASubmittedReceiptWithItsPhotos() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		Activity visit = TaskScreens.open(list, MBCustomerVisitActivity.getCurrentTaskList(), "回访华联超市(每周)");
		visit.findViewById(R.id.layout_history).performClick();
		Intent intent = App.started(visit);
		assertEquals(100, intent.getIntExtra("taskModule", 0));
		Activity history = App.open(intent).get();
		final ListView rounds = (ListView) history.findViewById(R.id.list_customer_visit);
		App.waitFor("the rounds", () -> rounds.getAdapter() != null && rounds.getAdapter().getCount() == 3);

		// newest first, with the day and the times of arrival and departure
		View latest = rounds.getAdapter().getView(1, null, rounds);
		assertEquals("第2次拜访", text(latest, R.id.text_order));
		assertEquals("2024-05-20", text(latest, R.id.text_finish_time));
		assertEquals("09:05:10", text(latest, R.id.text_checkin_time));
		assertEquals("09:48:33", text(latest, R.id.text_checkout_time));

		rounds.performItemClick(latest, 1, 1);
		Activity receipt = App.open(App.started(history)).get();
		final LinearLayout fields = (LinearLayout) receipt.findViewById(R.id.layout_content);
		App.waitFor("the receipt's fields", () -> fields.getChildCount() == 3);
		LinearLayout summary = (LinearLayout) fields.getChildAt(0);
		assertEquals("拜访小结", text(summary.getChildAt(0)));
		assertEquals("新品已上架", text(summary.getChildAt(1)));
		assertEquals("门头照片", text(((LinearLayout) fields.getChildAt(1)).getChildAt(0)));
		assertEquals("货架照片", text(((LinearLayout) fields.getChildAt(2)).getChildAt(0)));
		final ImageView door = (ImageView) ((LinearLayout) fields.getChildAt(1)).getChildAt(1);
		final ImageView shelf = (ImageView) ((LinearLayout) fields.getChildAt(2)).getChildAt(1);
		App.waitFor("the photos", () -> door.getDrawable() != null && shelf.getDrawable() != null);
	}

	@Test
	public void aFinishedOneTimeTaskOpensReadOnlyWithItsReceipt() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		list.findViewById(R.id.linear_customer_visit_selecttask).performClick();
		TaskScreens.pick(list, "已完成");
		App.waitFor("the finished tasks", () -> MBCustomerVisitActivity.getCurrentTaskList().size() == 10);
		list.findViewById(R.id.linear_customer_visit_sorttask).performClick();
		TaskScreens.pick(list, "按派发时间");
		App.waitFor("the newest finished task", () -> "拜访华联超市(上周)".equals(
				MBCustomerVisitActivity.getCurrentTaskList().get(0).getName()));

		final Activity visit = TaskScreens.open(list, MBCustomerVisitActivity.getCurrentTaskList(), "拜访华联超市(上周)");
		App.waitFor("the read-only state and the receipt", () -> "查看回执单".equals(App.text(visit, R.id.btn_feedback))
				&& TaskScreens.field(visit, "taskBeanList") != null);
		assertFalse(visit.findViewById(R.id.btn_checkin).isEnabled());
		assertFalse(visit.findViewById(R.id.btn_checkout).isEnabled());
		visit.findViewById(R.id.btn_feedback).performClick();
		Intent intent = App.started(visit);
		assertEquals(MBFinishFBDetailActivity.class.getName(), intent.getComponent().getClassName());
		final LinearLayout fields = (LinearLayout) App.open(intent).get().findViewById(R.id.layout_content);
		App.waitFor("the receipt's fields", () -> fields.getChildCount() == 2);
		assertEquals("节前备货已落实", text(((LinearLayout) fields.getChildAt(0)).getChildAt(1)));
		assertEquals("5000", text(((LinearLayout) fields.getChildAt(1)).getChildAt(1)));
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
