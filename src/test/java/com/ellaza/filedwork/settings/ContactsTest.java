package com.ellaza.filedwork.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBContactsActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.FieldServer;
import server.ServerState;

/**
 * Settings, the contacts: the company's people by department, and calling one.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void theColleaguesShowByDepartmentAndOneIsCalled() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBContactsActivity contacts = SettingsTest.<MBContactsActivity>menu(home, R.id.layout_home_contact).get();
		final ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.list_contacts_visit);
		App.waitFor("the contacts", () -> list.getExpandableListAdapter() != null);

		Map<String, List<ServerState.User>> departments = new LinkedHashMap<String, List<ServerState.User>>();
		for (ServerState.User user : FieldServer.state().site(ServerState.MAIN).users) {
			departments.computeIfAbsent(user.department, name -> new ArrayList<ServerState.User>()).add(user);
		}
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(departments.size(), adapter.getGroupCount());
		int group = 0;
		for (Map.Entry<String, List<ServerState.User>> department : departments.entrySet()) {
			View row = adapter.getGroupView(group, false, null, list);
			assertEquals(department.getKey(), text(row, R.id.expandable_text));
			assertEquals("(" + department.getValue().size() + ")", text(row, R.id.expandable_size));
			for (int child = 0; child < department.getValue().size(); child++) {
				View item = adapter.getChildView(group, child, false, null, list);
				assertEquals(department.getValue().get(child).name, text(item, R.id.text_contacts_name));
				assertEquals(department.getValue().get(child).phone, text(item, R.id.text_contacts_number));
			}
			group++;
		}

		ServerState.User colleague = departments.values().iterator().next().get(0);
		adapter.getChildView(0, 0, false, null, list).findViewById(R.id.image_contacts_call).performClick();
		Intent call = App.started(contacts);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + colleague.phone), call.getData());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
