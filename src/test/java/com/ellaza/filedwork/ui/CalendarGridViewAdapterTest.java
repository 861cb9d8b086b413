package com.ellaza.filedwork.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.model.bean.parser.AttendanceListBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean.ItemInfo;
import com.ellaza.filedwork.ui.adapter.CalendarGridViewAdapter;
import com.ellaza.filedwork.ui.custom.CalendarGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * CalendarGridViewAdapter for May 2024, whose 1st is a Wednesday: six Sunday-first weeks from
 * 28 April, cells with id 5000 + position, and a day's ItemInfo (keyed "yyyy-MM-dd") as the tag of
 * that day's cell only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarGridViewAdapterTest {

	private Activity activity;
	private Calendar may;
	private ItemInfo sixth;
	private Map<String, ItemInfo> attendance;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		may = Calendar.getInstance();
		may.clear();
		may.set(2024, Calendar.MAY, 17);

		AttendanceListBean bean = new AttendanceListBean();
		sixth = bean.new ItemInfo();
		sixth.setDate("2024-05-06");
		sixth.setCheckStatus(1);
		sixth.setIsWork(1);
		ItemInfo lastOfApril = bean.new ItemInfo();
		lastOfApril.setDate("2024-04-30");
		attendance = new HashMap<String, ItemInfo>();
		attendance.put("2024-05-06", sixth);
		attendance.put("2024-04-30", lastOfApril);
	}

	private static String dayText(LinearLayout cell) {
		return ((TextView) cell.getChildAt(0)).getText().toString();
	}

	@Test
	public void cellsAreTheDaysOfSixWeeksFromTheSundayBeforeThe1st() {
		CalendarGridViewAdapter adapter = new CalendarGridViewAdapter(activity, may);
		GridView grid = new CalendarGridView(activity);
		assertEquals(42, adapter.getCount());

		LinearLayout first = (LinearLayout) adapter.getView(0, null, grid);
		assertEquals(5000, first.getId());
		assertEquals("28", dayText(first));
		LinearLayout firstOfMay = (LinearLayout) adapter.getView(3, null, grid);
		assertEquals(5003, firstOfMay.getId());
		assertEquals("1", dayText(firstOfMay));
		assertEquals("31", dayText((LinearLayout) adapter.getView(33, null, grid)));
		assertEquals("8", dayText((LinearLayout) adapter.getView(41, null, grid)));
		// The passed calendar is left as it was.
		assertEquals(17, may.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void onlyTheDaysWithAttendanceOfTheShownMonthCarryTheirItemInfo() {
		CalendarGridViewAdapter adapter = new CalendarGridViewAdapter(activity, may, attendance);
		GridView grid = new CalendarGridView(activity);
		for (int position = 0; position < adapter.getCount(); position++) {
			LinearLayout cell = (LinearLayout) adapter.getView(position, null, grid);
			if (position == 8) {
				assertEquals("6", dayText(cell));
				assertSame(sixth, cell.getTag());
			} else {
				// 30 April (position 2) is outside May, so it has no tag either.
				assertNull("position " + position, cell.getTag());
			}
		}

		CalendarGridViewAdapter withoutData = new CalendarGridViewAdapter(activity, may);
		assertNull(withoutData.getView(8, null, grid).getTag());
	}

	@Test
	public void theScreenFindsACellById() {
		GridView grid = new CalendarGridView(activity);
		grid.setAdapter(new CalendarGridViewAdapter(activity, may, attendance));
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idle();

		LinearLayout cell = (LinearLayout) grid.findViewById(5000 + 8);
		assertSame(sixth, cell.getTag());
		assertEquals("2024-05-06", ((ItemInfo) cell.getTag()).getDate());
	}
}
