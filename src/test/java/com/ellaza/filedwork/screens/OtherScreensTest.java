package com.ellaza.filedwork.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBAttendanceDetailActivity;
import com.ellaza.filedwork.MBAttendanceOtherDetail;
import com.ellaza.filedwork.MBRequestPersonActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean.ItemInfo;
import com.ellaza.filedwork.model.dao.MBSendPhoneNum;
import com.ellaza.filedwork.model.datebase.SendPhoneNumBean;
import com.ellaza.filedwork.support.App;
import com.ellaza.filedwork.util.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FieldServer;
import server.ServerState;

/**
 * Screens the jobs open: a colleague's attendance and the phone book, each opened from its caller
 * or with the intent its caller builds.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void colleaguesAttendanceMarksTheMonthAndOpensADay() {
		final String today = DateUtils.getCurrentDate("yyyy-MM-dd");
		JsonObject record = new JsonObject();
		record.addProperty("monitorId", "m-1003");
		record.addProperty("date", today);
		record.addProperty("checkType", 0);
		record.addProperty("checkStatus", 0);
		ServerState.Site site = FieldServer.state().site(ServerState.MAIN);
		synchronized (FieldServer.state()) {
			if (site.checkRecords == null) {
				site.checkRecords = new JsonArray();
			}
			site.checkRecords.add(record);
		}
		try {
			App.logIn(App.loginForm(), "wangjg", "manager123");
			// as MBAttendanceListActivity opens it for 张伟
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MBAttendanceOtherDetail.class);
			intent.putExtra("id", "a-1003");
			intent.putExtra("name", "张伟");
			Activity other = App.open(intent).get();
			assertEquals("张伟", ((TextView) other.findViewById(R.id.text_monitor_name)).getText().toString());
			final GridView grid = (GridView) other.findViewById(R.id.gridview);
			final int day = position(grid, today);
			App.waitFor("today's mark", () -> grid.getAdapter().getView(day, null, grid).getTag() != null);
			View cell = grid.getAdapter().getView(day, null, grid);
			assertEquals(0, ((ItemInfo) cell.getTag()).getCheckStatus());

			grid.performItemClick(cell, day, day);
			Intent detail = App.started(other);
			assertEquals(MBAttendanceDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(today, detail.getStringExtra("Date"));
			assertEquals("a-1003", detail.getStringExtra("id"));
		} finally {
			synchronized (FieldServer.state()) {
				site.checkRecords.remove(record);
			}
		}
	}

	@Test
	public void phoneBookListsContactsByLetterAndMarksTheInvitedOnes() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		SendPhoneNumBean invited = new SendPhoneNumBean();
		invited.setPhoneNum("13900000009");
		MBSendPhoneNum.saveCollect(invited);

		Activity person = Robolectric.buildActivity(MBRequestPersonActivity.class).setup().get();
		person.findViewById(R.id.btn_contact).performClick();
		Activity contacts = App.open(App.started(person)).get();
		ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
		assertArrayEquals(new String[] { "Alice", "王建国", "123客服" }, names(list));
		assertEquals("A", CollectAndCustomerScreensTest.rowText(list, 0, R.id.catalog));
		assertEquals("W", CollectAndCustomerScreensTest.rowText(list, 1, R.id.catalog));
		assertEquals("重新发送", CollectAndCustomerScreensTest.rowText(list, 0, R.id.btn_send));
		assertEquals("发送邀请短信", CollectAndCustomerScreensTest.rowText(list, 1, R.id.btn_send));

		((EditText) contacts.findViewById(R.id.filter_edit)).setText("王");
		assertArrayEquals(new String[] { "王建国" }, names(list));
	}

	/** The phone book's numbers, as the contacts provider answers. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "王建国", "138 0000 0001" });
			cursor.addRow(new Object[] { "123客服", "13800000002" });
			cursor.addRow(new Object[] { "Alice", "13900000009" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String[] names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = CollectAndCustomerScreensTest.rowText(list, i, R.id.title);
		}
		return names;
	}

	/** The grid cell whose date is the day: the day of the month's cells start at the 1st. */
	private static int position(GridView grid, String day) {
		int first = 0;
		while (!"1".equals(((TextView) ((android.view.ViewGroup) grid.getAdapter().getView(first, null, grid))
				.getChildAt(0)).getText().toString())) {
			first++;
		}
		return first + Integer.parseInt(day.substring(8)) - 1;
	}
}
