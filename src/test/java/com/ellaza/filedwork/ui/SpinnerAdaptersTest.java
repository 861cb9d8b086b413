package com.ellaza.filedwork.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.ClientListBean;
import com.ellaza.filedwork.ui.adapter.MBMultipleListAdapter;
import com.ellaza.filedwork.ui.adapter.MBMultipleSpinnerAdapter;
import com.ellaza.filedwork.ui.adapter.MBSingleSpinnerAdapter;
import com.ellaza.filedwork.ui.adapter.MBSingleSpinnerIdAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Which rows the picker adapters show as checked: the single pickers by text or by id, the
 * multiple picker by its list of chosen texts, the customer list by each item's flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpinnerAdaptersTest {

	private Activity activity;
	private ListView parent;
	private ArrayList<String> names = new ArrayList<String>(Arrays.asList("甲", "乙", "丙"));
	private ArrayList<String> ids = new ArrayList<String>(Arrays.asList("11", "12", "13"));

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new ListView(activity);
	}

	private boolean radioChecked(View row) {
		return ((RadioButton) row.findViewById(R.id.check)).isChecked();
	}

	@Test
	public void singlePickerChecksTheSelectedText() {
		MBSingleSpinnerAdapter adapter = new MBSingleSpinnerAdapter(names, activity, "乙");
		assertEquals(3, adapter.getCount());
		for (int i = 0; i < names.size(); i++) {
			View row = adapter.getView(i, null, parent);
			assertEquals(names.get(i),
					((TextView) row.findViewById(R.id.tv_list_item)).getText().toString());
			assertEquals(i == 1, radioChecked(row));
		}
		MBSingleSpinnerAdapter none = new MBSingleSpinnerAdapter(names, activity, null);
		for (int i = 0; i < names.size(); i++) {
			assertFalse(radioChecked(none.getView(i, null, parent)));
		}
	}

	@Test
	public void singleIdPickerChecksTheSelectedIdNotName() {
		MBSingleSpinnerIdAdapter adapter = new MBSingleSpinnerIdAdapter(names, activity, "13", ids);
		for (int i = 0; i < names.size(); i++) {
			View row = adapter.getView(i, null, parent);
			assertEquals(names.get(i),
					((TextView) row.findViewById(R.id.tv_list_item)).getText().toString());
			assertEquals(i == 2, radioChecked(row));
		}
		MBSingleSpinnerIdAdapter byName = new MBSingleSpinnerIdAdapter(names, activity, "丙", ids);
		assertFalse(radioChecked(byName.getView(2, null, parent)));
	}

	@Test
	public void multiplePickerFollowsItsCheckedList() {
		ArrayList<String> checked = new ArrayList<String>(Arrays.asList("甲", "丙"));
		MBMultipleSpinnerAdapter adapter = new MBMultipleSpinnerAdapter(names, checked, activity);
		View[] rows = new View[names.size()];
		for (int i = 0; i < names.size(); i++) {
			rows[i] = adapter.getView(i, null, parent);
			MBMultipleSpinnerAdapter.ViewHolder holder = (MBMultipleSpinnerAdapter.ViewHolder) rows[i]
					.getTag();
			assertEquals(i != 1, holder.getCb().isChecked());
		}
		// The picker adds a toggled key to the same list; a rebound row shows it.
		checked.add("乙");
		View rebound = adapter.getView(1, rows[1], parent);
		assertTrue(((MBMultipleSpinnerAdapter.ViewHolder) rebound.getTag()).getCb().isChecked());
	}

	@Test
	public void customerListShowsEachFlag() {
		ClientListBean bean = new ClientListBean();
		ArrayList<ClientListBean.ClientListSubBean> clients = new ArrayList<ClientListBean.ClientListSubBean>();
		for (int i = 0; i < names.size(); i++) {
			ClientListBean.ClientListSubBean client = bean.new ClientListSubBean();
			client.setId(ids.get(i));
			client.setText(names.get(i));
			client.setFlag(i == 0);
			clients.add(client);
		}
		MBMultipleListAdapter adapter = new MBMultipleListAdapter(clients, activity);
		for (int i = 0; i < clients.size(); i++) {
			MBMultipleListAdapter.ViewHolder holder = (MBMultipleListAdapter.ViewHolder) adapter
					.getView(i, null, parent).getTag();
			assertEquals(names.get(i), holder.tv.getText().toString());
			assertEquals(i == 0, holder.cb.isChecked());
		}
		assertEquals(0, new MBMultipleListAdapter(null, activity).getCount());
		CheckBox box = ((MBMultipleListAdapter.ViewHolder) adapter.getView(1, null, parent)
				.getTag()).cb;
		assertFalse(box.isChecked());
	}
}
