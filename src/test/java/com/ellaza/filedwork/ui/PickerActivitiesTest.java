package com.ellaza.filedwork.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.ui.custom.spinner.MBMultipleSpinner;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleIdSpinner;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The picker screens open from the callers' intents and hand back what was picked. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

	private final ArrayList<String> names = new ArrayList<String>(Arrays.asList("未开始", "进行中", "已完成"));

	private static <T extends Activity> T open(Class<T> picker, Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), picker);
		T activity = Robolectric.buildActivity(picker, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void singlePickerReturnsTheTappedNameAndIndex() {
		Intent intent = new Intent().putStringArrayListExtra("spinner_list", names)
				.putExtra(MBSingleSpinner.SPINNER_KEY, "state");
		MBSingleSpinner picker = open(MBSingleSpinner.class, intent);
		tapRow((ListView) picker.findViewById(R.id.lv), 1);
		assertTrue(picker.isFinishing());
		assertEquals(MBSingleSpinner.REQUESTCODE, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("进行中", result.getStringExtra(MBSingleSpinner.SPINNER_SELECT));
		assertEquals(1, result.getIntExtra(MBSingleSpinner.SPINNER_SELECT_INDEX, -1));
		assertEquals("state", result.getStringExtra(MBSingleSpinner.SPINNER_KEY));
	}

	@Test
	public void idPickerReturnsTheIdOfTheTappedName() {
		Intent intent = new Intent().putStringArrayListExtra("spinner_list", names)
				.putStringArrayListExtra(MBSingleIdSpinner.SPINNER_ID_LIST,
						new ArrayList<String>(Arrays.asList("11", "12", "13")));
		MBSingleIdSpinner picker = open(MBSingleIdSpinner.class, intent);
		tapRow((ListView) picker.findViewById(R.id.lv), 2);
		assertEquals("13", shadowOf(picker).getResultIntent().getStringExtra(MBSingleIdSpinner.SPINNER_SELECT));
	}

	@Test
	public void multiplePickerReturnsTheCheckedRowsEncodedAndDropsAnUnchecked() {
		Intent intent = new Intent().putStringArrayListExtra("spinner_list", names)
				.putExtra(MBMultipleSpinner.SPINNER_DATE_TYPE, 0);
		MBMultipleSpinner picker = open(MBMultipleSpinner.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		tapRow(list, 0);
		tapRow(list, 2);
		tapRow(list, 0);
		picker.findViewById(R.id.button_confirm).performClick();
		assertEquals(MBMultipleSpinner.REQUEST_CODE, shadowOf(picker).getResultCode());
		assertArrayEquals(new String[] { "%E5%B7%B2%E5%AE%8C%E6%88%90" },
				shadowOf(picker).getResultIntent().getStringArrayExtra(MBMultipleSpinner.SPINNER_SELECT));
	}

	@Test
	public void multiplePickerStartsFromTheCachedNumbersShownChecked() {
		Intent intent = new Intent().putStringArrayListExtra("spinner_list", new ArrayList<String>(Arrays.asList("1", "2", "3")))
				.putExtra(MBMultipleSpinner.SPINNER_DATE_TYPE, 1).putExtra("cache", "1;3;");
		MBMultipleSpinner picker = open(MBMultipleSpinner.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		picker.findViewById(R.id.button_confirm).performClick();
		assertArrayEquals(new int[] { 1, 3 },
				shadowOf(picker).getResultIntent().getIntArrayExtra(MBMultipleSpinner.SPINNER_SELECT));

		// a cached row shows checked, so a tap takes it out
		tapRow(list, 0);
		picker.findViewById(R.id.button_confirm).performClick();
		assertArrayEquals(new int[] { 3 },
				shadowOf(picker).getResultIntent().getIntArrayExtra(MBMultipleSpinner.SPINNER_SELECT));
	}
}
