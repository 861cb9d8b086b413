package com.ellaza.filedwork.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCollectActivity;
import com.ellaza.filedwork.MBCustomerFeedbackActivity;
import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.MBFenceActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBTaskHistoryActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.support.App;
import com.ellaza.map.MapRenderer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.FieldServer;
import server.ServerState;

/**
 * Task visit jobs: a customer visit, a store inspection and a business expansion task of
 * lina opened from its module's list, checked in and checked out; the business area on the fence
 * screen and data collection for the task. Also the execution history that the store inspection
 * and business expansion screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskVisitTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void aCustomerVisitIsCheckedInAndOut() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		final Activity visit = TaskScreens.open(list, MBCustomerVisitActivity.getCurrentTaskList(), "拜访美廉美(签到)");
		TaskScreens.waitForState(visit);
		App.waitFor("the customer", () -> App.text(visit, R.id.text_customer_phone).length() > 0);
		assertEquals("钱店长", App.text(visit, R.id.text_customer_contacts));
		App.tap(visit.findViewById(R.id.btn_checkout));
		assertEquals("请先签到!", ShadowToast.getTextOfLatestToast());
		assertNull(TaskScreens.task("t-2101").round);

		assertEquals("签到成功!", TaskScreens.step(visit, R.id.btn_checkin));
		// the receipt form takes over once checked in
		visit.findViewById(R.id.btn_feedback).performClick();
		Intent form = App.started(visit);
		assertEquals(MBCustomerFeedbackActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("客户拜访", form.getStringExtra("NAME"));
		assertEquals("t-2101", ((TaskSubBean) form.getParcelableExtra("TASK")).getTaskID());

		assertEquals("签出成功!", TaskScreens.step(visit, R.id.btn_checkout));
		visitedOnce(list, visit, "t-2101");
	}

	@Test
	public void aStoreInspectionIsCheckedInAndOut() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "店面巡检");
		Activity inspection = TaskScreens.open(list, MBCustomerVisitActivity.getCurrentTaskList(), "巡检朝阳门店(签到)");
		TaskScreens.waitForState(inspection);
		assertEquals("签到成功!", TaskScreens.step(inspection, R.id.btn_checkin));
		assertEquals("签出成功!", TaskScreens.step(inspection, R.id.btn_checkout));
		visitedOnce(list, inspection, "t-2102");
	}

	@Test
	public void aBusinessExpansionIsWorkedInItsAreaWithDataCollection() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "业务拓展");
		final Activity expansion = TaskScreens.open(list, MBCustomerVisitActivity.getCurrentTaskList(), "开拓朝阳业务区");
		TaskScreens.waitForState(expansion);
		App.waitFor("the business area", () -> App.text(expansion, R.id.text_fence_name).length() > 0);
		assertEquals("朝阳业务区", App.text(expansion, R.id.text_fence_name));

		assertEquals("签到成功!", TaskScreens.step(expansion, R.id.btn_checkin));
		expansion.findViewById(R.id.btn_collect).performClick();
		Intent collect = App.started(expansion);
		assertEquals(MBCollectActivity.class.getName(), collect.getComponent().getClassName());
		assertEquals("t-2104", collect.getStringExtra("TASK_ID"));
		Activity collecting = App.open(collect).get();
		assertFalse(collecting.isFinishing());
		// a store collected there is linked to the task
		collecting.findViewById(R.id.tv_table_store).performClick();
		collecting.findViewById(R.id.btn_collect).performClick();
		final Activity add = App.open(App.started(collecting)).get();
		App.waitFor("the types", () -> App.text(add, R.id.btn_sub_type).equals("门店"));
		((EditText) add.findViewById(R.id.edit_name)).setText("星途专卖(朝阳新店)");
		add.findViewById(R.id.btn_collect_again).performClick();
		shadowOf(add).receiveResult(App.started(add), Activity.RESULT_OK,
				new Intent().putExtra("longitude", 116.45).putExtra("latitude", 39.91));
		App.tap(add.findViewById(R.id.btn_submit));
		App.waitFor("the record to be made", add::isFinishing);
		// taken off the server again, so that lina's records stay as the other tests count them
		JsonArray stores = FieldServer.state().site("main").stores;
		JsonObject made = stores.remove(stores.size() - 1).getAsJsonObject();
		assertEquals("星途专卖(朝阳新店)", made.get("geoName").getAsString());
		assertEquals("t-2104", made.has("taskId") ? made.get("taskId").getAsString() : null);
		assertEquals("签出成功!", TaskScreens.step(expansion, R.id.btn_checkout));

		// the area's outline, fitted into the map
		expansion.findViewById(R.id.btn_fence).performClick();
		Intent fence = App.started(expansion);
		assertEquals(MBFenceActivity.class.getName(), fence.getComponent().getClassName());
		String outline = "116.42 39.88,116.50 39.88,116.50 39.94,116.42 39.94,116.42 39.88";
		assertEquals(outline, fence.getStringExtra("FENCE"));
		final DemoMapView map = (DemoMapView) App.open(fence).get().findViewById(R.id.mapview_detail);
		final MapRenderer renderer = map.getMapRenderer();
		App.waitFor("the area on the map", () -> {
			for (String corner : outline.split(",")) {
				String[] lonlat = corner.split(" ");
				PointF screen = renderer.world2Screen(new Point((int) (Double.parseDouble(lonlat[0]) * 100000),
						(int) (Double.parseDouble(lonlat[1]) * 100000)));
				// the corners may fall on the edges: a pixel either way is in
				if (map.getWidth() == 0 || screen.x < -1 || screen.y < -1 || screen.x > map.getWidth() + 1
						|| screen.y > map.getHeight() + 1) {
					return false;
				}
			}
			return true;
		});
		visitedOnce(list, expansion, "t-2104");
	}

	@Test
	public void storeAndBusinessHistoryIsAskedForInTheTasksModule() {
		MBMainActivity home = TaskScreens.home();
		String[][] repeating = { { "店面巡检", "巡检朝阳门店(每周)", "t-2103", "101" },
				{ "业务拓展", "开拓朝阳业务区(每月)", "t-2105", "102" } };
		for (String[] task : repeating) {
			MBCustomerVisitActivity list = TaskScreens.list(home, task[0]);
			Activity screen = TaskScreens.open(list, MBCustomerVisitActivity.getCurrentTaskList(), task[1]);
			screen.findViewById(task[0].equals("店面巡检") ? R.id.layout_history : R.id.work_layout_history).performClick();
			Intent intent = App.started(screen);
			assertEquals(MBTaskHistoryActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(Integer.parseInt(task[3]), intent.getIntExtra("taskModule", 0));
			final Activity history = App.open(intent).get();
			final ListView rows = (ListView) history.findViewById(R.id.list_customer_visit);
			final int rounds = TaskScreens.task(task[2]).history.size();
			App.waitFor("the history of " + task[1],
					() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == rounds);
			assertNull(App.dialogMessage());
		}
	}

	/**
	 * After both steps: the server holds the times (arrival before departure), the list shows the
	 * task in progress, and reopened it offers neither step again.
	 */
	private static void visitedOnce(MBCustomerVisitActivity list, Activity task, String id) {
		ServerState.Task record = TaskScreens.task(id);
		assertTrue(record.checkIn && record.checkOut && !record.finish);
		String arrival = record.round.get("checkoutTime").getAsString();
		String departure = record.round.get("checkinTime").getAsString();
		assertTrue(arrival + " / " + departure, arrival.length() == 19 && departure.compareTo(arrival) >= 0);

		task.findViewById(R.id.btn_back).performClick();
		App.returnResult(list, task);
		int index = TaskScreens.names(MBCustomerVisitActivity.getCurrentTaskList()).indexOf(record.name);
		ListView rows = (ListView) list.findViewById(R.id.list_customer_visit);
		View row = rows.getAdapter().getView(index + rows.getHeaderViewsCount(), null, rows);
		assertEquals("进行中", ((TextView) row.findViewById(R.id.text_process)).getText().toString());

		Activity again = TaskScreens.open(list, MBCustomerVisitActivity.getCurrentTaskList(), record.name);
		TaskScreens.waitForState(again);
		assertFalse(again.findViewById(R.id.btn_checkin).isEnabled());
		assertFalse(again.findViewById(R.id.btn_checkout).isEnabled());
	}
}
