package com.ellaza.filedwork.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ellaza.filedwork.ui.custom.RTPullListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * RTPullListView: the refresh header is row 0, so screens take 1 off a clicked position; a pull
 * past the header's height calls onRefresh once, until onRefreshComplete hides the header again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullListViewTest {

	private final List<String> items = Arrays.asList("a", "b", "c");
	private RTPullListView list;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new RTPullListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, items));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a drag of the given length from the top of the list, then lifts the finger. */
	private void pull(int distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10,
				10 + distance / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10,
				10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10,
				10 + distance, 0));
	}

	private View header() {
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void headerIsRowZeroAndClickedPositionsAreOneAhead() {
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(items.size() + 1, list.getAdapter().getCount());
		assertFalse(list.getAdapter().isEnabled(0));
		assertEquals("a", list.getItemAtPosition(1));

		final String[] clicked = new String[1];
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = items.get(position - 1);
			}
		});
		list.performItemClick(null, 2, 2);
		assertEquals("b", clicked[0]);
	}

	@Test
	public void pullPastHeaderRefreshesOnceUntilComplete() {
		final int[] calls = new int[1];
		list.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}
		});
		assertTrue(header().getPaddingTop() < 0);

		// A short pull does not reach the release point.
		pull(9);
		assertEquals(0, calls[0]);

		pull(3000);
		assertEquals(1, calls[0]);
		assertEquals(0, header().getPaddingTop());

		// While refreshing, another pull is ignored.
		pull(3000);
		assertEquals(1, calls[0]);

		list.onRefreshComplete();
		assertTrue(header().getPaddingTop() < 0);
		pull(3000);
		assertEquals(2, calls[0]);
	}

	@Test
	public void pullDoesNothingWhenSwitchedOff() {
		final int[] calls = new int[1];
		list.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}
		});
		list.setOnRefreshList(false);
		pull(3000);
		assertEquals(0, calls[0]);

		list.setOnRefreshList(true);
		pull(3000);
		assertEquals(1, calls[0]);
	}
}
