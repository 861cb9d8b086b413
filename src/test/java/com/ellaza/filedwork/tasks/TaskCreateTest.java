package com.ellaza.filedwork.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;
import com.ellaza.filedwork.util.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ServerState;

/**
 * Task creation job: a customer visit created from the module's list for two customers with a
 * receipt template whose fields are previewed first; the new tasks are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCreateTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void aVisitOfTwoCustomersIsCreatedWithAPreviewedTemplate() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		list.findViewById(R.id.btn_main_customer_visit_addtask).performClick();
		Activity add = App.open(App.started(list)).get();
		assertEquals("李娜", App.text(add, R.id.customer_visit_addtask_workername));
		TaskScreens.pickTargets(add, R.id.btn_customer_visit_addtask_select_customer, "华联超市(朝阳店)", "美廉美(双井店)");
		assertEquals("  华联超市(朝阳店);美廉美(双井店)", App.text(add, R.id.btn_customer_visit_addtask_select_customer));

		Activity templates = TaskScreens.templates(add);
		TaskScreens.template(templates, "拜访回执(拍照)").findViewById(R.id.receipt_templet_detail).performClick();
		Activity preview = App.open(App.started(templates)).get();
		final ListView fields = (ListView) preview.findViewById(R.id.feedback_listview);
		App.waitFor("the template's fields", () -> fields.getAdapter() != null && fields.getAdapter().getCount() > 0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < fields.getAdapter().getCount(); i++) {
			View row = fields.getAdapter().getView(i, null, fields);
			shown.add(((TextView) row.findViewById(R.id.feedback_key)).getText() + " "
					+ ((TextView) row.findViewById(R.id.feedback_value)).getText());
		}
		assertEquals("[拜访小结 大文本, 门头照片 图片, 货架照片 图片]", shown.toString());
		TaskScreens.chooseTemplate(add, templates, "拜访回执(拍照)");
		assertEquals("  拜访回执(拍照)", App.text(add, R.id.btn_customer_visit_addtask_select_muban));

		// pinned, so that it is on the list's first page
		((CheckBox) add.findViewById(R.id.customer_visit_addtask_select)).setChecked(true);
		TaskScreens.submit(add, "回访两家超市");
		App.returnResult(list, add);

		String today = DateUtils.getCurrentDate("yyyy-MM-dd");
		List<String> clients = new ArrayList<String>();
		for (ServerState.Task task : TaskScreens.tasks("customervisit")) {
			if (task.name.equals("回访两家超市")) {
				clients.add(task.clientId);
				assertEquals("fb-visit-photo", task.feedbackModelId);
				assertEquals(1, task.isTop);
				assertEquals(0, task.taskType);
				assertTrue(task.startTime.startsWith(today) && task.endTime.startsWith(today));
			}
		}
		Collections.sort(clients);
		assertEquals("[g-3001, g-3002]", clients.toString());
		assertEquals(2, Collections.frequency(TaskScreens.names(MBCustomerVisitActivity.getCurrentTaskList()), "回访两家超市"));
	}

	@Test
	public void theAddFormNamesWhatIsMissingBeforeItAsksTheServer() {
		MBCustomerVisitActivity list = TaskScreens.list(TaskScreens.home(), "客户拜访");
		list.findViewById(R.id.btn_main_customer_visit_addtask).performClick();
		Activity add = App.open(App.started(list)).get();
		View submit = add.findViewById(R.id.btn_customer_visit_addtask_submit);
		submit.performClick();
		assertEquals("客户不能为空!", ShadowToast.getTextOfLatestToast());
		TaskScreens.pickTargets(add, R.id.btn_customer_visit_addtask_select_customer, "美廉美(双井店)");
		submit.performClick();
		assertEquals("回执单模板不能为空!", ShadowToast.getTextOfLatestToast());
		TaskScreens.chooseTemplate(add, TaskScreens.templates(add), "拜访回执");
		submit.performClick();
		assertEquals("任务名称不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.customer_visit_addtask_edit_taskname)).setText("回访美廉美");
		submit.performClick();
		assertEquals("结束日期不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());

		// 店面巡检 (zhangwei may add): switching from 店面 to 竞品 drops the store and template picked
		MBCustomerVisitActivity stores = App.openModule(App.home("zhangwei", "staff456").get(), "店面巡检");
		assertEquals(View.VISIBLE, stores.findViewById(R.id.btn_main_customer_visit_addtask).getVisibility());
		stores.findViewById(R.id.btn_main_customer_visit_addtask).performClick();
		Activity addStore = App.open(App.started(stores)).get();
		addStore.findViewById(R.id.btn_store_inspection_addtask_type_customer).performClick();
		TaskScreens.pick(addStore, "店面");
		TaskScreens.pickTargets(addStore, R.id.btn_store_inspection_addtask_type_muban, "星途专卖(双井门店)");
		TaskScreens.chooseTemplate(addStore, TaskScreens.templates(addStore), "巡检回执");
		addStore.findViewById(R.id.btn_store_inspection_addtask_type_customer).performClick();
		TaskScreens.pick(addStore, "竞品");
		addStore.findViewById(R.id.btn_customer_visit_addtask_submit).performClick();
		assertEquals("店面不能为空!", ShadowToast.getTextOfLatestToast());
	}
}
