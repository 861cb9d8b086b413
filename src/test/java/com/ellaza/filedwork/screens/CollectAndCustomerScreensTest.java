package com.ellaza.filedwork.screens;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCollectActivity;
import com.ellaza.filedwork.MBCollectResultDetail;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Data collection job: the collection module, opened from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectAndCustomerScreensTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void collectionListsTheUsersRecordsNewestFirstAndOpensOne() {
		Activity home = App.home("lina", "staff123").get();
		final MBCollectActivity collect = (MBCollectActivity) App.openModule(home, "采集");
		final ListView list = (ListView) collect.findViewById(R.id.list_collect);
		App.waitFor("lina's customers", () -> list.getAdapter().getCount() == 3);
		assertEquals("便利蜂(望京店)", rowText(list, 0, R.id.text_name));
		assertEquals("审核中", rowText(list, 0, R.id.customer_result_status));
		assertEquals("第1/1页", text(collect, R.id.text_page_index));
		assertEquals(View.VISIBLE, collect.findViewById(R.id.btn_collect).getVisibility());

		collect.findViewById(R.id.tv_table_store).performClick();
		App.waitFor("lina's stores", () -> list.getAdapter().getCount() == 2);
		assertEquals("星途专卖(望京门店)", rowText(list, 0, R.id.text_name));
		assertEquals("审核未通过", rowText(list, 0, R.id.customer_result_status));

		list.performItemClick(null, 0, 0);
		Intent detail = App.started(collect);
		assertEquals(MBCollectResultDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(105, detail.getIntExtra("taskModule", 0));
		assertEquals("g-4003", detail.getStringExtra("GEO_ID"));
		assertEquals("审核未通过", detail.getStringExtra("GEO_STATUS"));
		final Activity shown = App.open(detail).get();
		App.waitFor("the record", () -> text(shown, R.id.customer_message_classify_text).equals("门店"));

		// the detail gives back the name and state it shows
		Intent back = new Intent().putExtra("customerName", "星途专卖(望京新店)").putExtra("status", "审核中");
		shadowOf(collect).receiveResult(detail, 5, back);
		assertEquals("星途专卖(望京新店)", rowText(list, 0, R.id.text_name));
		assertEquals("审核中", rowText(list, 0, R.id.customer_result_status));
	}

	static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
