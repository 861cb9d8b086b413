package com.ellaza.filedwork.tracks;

import static com.ellaza.filedwork.support.App.text;
import static com.ellaza.filedwork.tracks.Tracks.day;
import static com.ellaza.filedwork.tracks.Tracks.days;
import static com.ellaza.filedwork.tracks.Tracks.marks;
import static com.ellaza.filedwork.tracks.Tracks.module;
import static com.ellaza.filedwork.tracks.Tracks.persons;
import static com.ellaza.filedwork.tracks.Tracks.pick;
import static com.ellaza.filedwork.tracks.Tracks.point;
import static com.ellaza.filedwork.tracks.Tracks.showDay;
import static com.ellaza.filedwork.tracks.Tracks.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBPersonTrackListActivity;
import com.ellaza.filedwork.MBTrackActivity;
import com.ellaza.filedwork.MBTrackHistoryActivity;
import com.ellaza.filedwork.MBTrackShowActivity;
import com.ellaza.filedwork.MBTrackSummaryActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import server.FieldServer;
import server.ServerState;

/**
 * Tracks: each job from the home screen (王建国, who may see his colleagues' tracks)
 * against the backend stand-in; the positions are uploaded by the app. Each test has its own days.
 */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void ownPositionAndItsAddressOnTheMap() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4552);
		fix.setLatitude(39.9218);
		fix.setTime(Timestamp.valueOf(day(0) + " 09:30:15").getTime());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);

		final MBTrackActivity track = module("轨迹");

		App.waitFor("the address", () -> text(track, R.id.text_track_address).length() > 0);
		assertEquals("朝阳区朝阳路1号", text(track, R.id.text_track_address));
		assertEquals("王建国", text(track, R.id.text_track_name));
		assertEquals(day(0) + " 09:30:15", text(track, R.id.text_track_time));
		assertTrue(marks(track).contains(point(116.4552, 39.9218)));
	}

	@Test
	public void colleaguesLastPositionAndState() {
		upload("zhangwei", "staff456", day(1), "08:00 116.4551 39.9219", "09:00 116.4591 39.9081");
		final MBTrackActivity track = module("轨迹");
		MBPersonTrackListActivity persons = persons(track);

		pick(persons, "张伟", R.id.btn_person_position);
		shadowOf(track).receiveResult(persons.getIntent(), shadowOf(persons).getResultCode(),
				shadowOf(persons).getResultIntent());

		App.waitFor("张伟's position", () -> "张伟".equals(text(track, R.id.text_track_name)));
		assertEquals("朝阳区建国门外大街20号", text(track, R.id.text_track_address));
		assertEquals(day(1) + " 09:00:00", text(track, R.id.text_track_time));
		assertTrue(marks(track).contains(point(116.4591, 39.9081)));
	}

	@Test
	public void pickADayWithDataForOneselfAndForAColleague() {
		upload("wangjg", "manager123", day(3), "09:00 116.4551 39.9219");
		upload("lina", "staff123", day(4), "10:00 116.4612 39.8937");
		MBTrackActivity track = module("轨迹");
		track.findViewById(R.id.btn_show_track).performClick();
		MBTrackShowActivity own = App.<MBTrackShowActivity>open(App.started(track)).get();

		assertFalse(days(days(own, day(3))).contains(day(4)));
		showDay(own, day(3), point(116.4551, 39.9219));
		assertEquals(day(3), text(own, R.id.text_time));

		MBPersonTrackListActivity persons = persons(track);
		pick(persons, "李娜", R.id.btn_person_track);
		MBTrackShowActivity lina = App.<MBTrackShowActivity>open(App.started(persons)).get();
		assertFalse(days(days(lina, day(4))).contains(day(3)));
		showDay(lina, day(4), point(116.4612, 39.8937));
	}

	@Test
	public void theListOfDaysClosesOnBack() {
		MBTrackActivity track = module("轨迹");
		track.findViewById(R.id.btn_show_track).performClick();
		MBTrackShowActivity show = App.<MBTrackShowActivity>open(App.started(track)).get();
		show.findViewById(R.id.text_time).performClick();
		MBTrackHistoryActivity history = App.<MBTrackHistoryActivity>open(App.started(show)).get();

		history.findViewById(R.id.btn_back).performClick();

		assertTrue(history.isFinishing());
	}

	@Test
	public void aFailedPageOfDaysLeavesTheListReadyToLoadAgain() {
		upload("lina", "staff123", day(15), "09:00 116.4551 39.9219");
		upload("lina", "staff123", day(30), "09:00 116.4551 39.9219");
		MBPersonTrackListActivity persons = persons(module("轨迹"));
		pick(persons, "李娜", R.id.btn_person_track);
		MBTrackShowActivity lina = App.<MBTrackShowActivity>open(App.started(persons)).get();
		MBTrackHistoryActivity history = days(lina, day(15));
		final TextView more = (TextView) history.findViewById(R.id.more);
		assertEquals("点击加载更多", more.getText().toString());

		// 李娜 leaves the company before the next page is asked for: the server answers an error
		ServerState.User user = FieldServer.state().site(ServerState.MAIN).userByMonitorId("m-1002");
		user.monitorId = "m-left";
		try {
			more.performClick();
			App.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "参数非法".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			user.monitorId = "m-1002";
		}
		App.idle();

		assertEquals("点击加载更多", more.getText().toString());
		assertTrue(more.isClickable());
		// tapped again, the list gets the days of the page that failed
		more.performClick();
		App.waitFor("the day of the page that failed", () -> days(history).contains(day(30)));
	}

	@Test
	public void playBackADayAndStepToThePreviousAndNextDay() {
		upload("wangjg", "manager123", day(6), "08:00 116.4551 39.9219", "08:03 116.4552 39.9219",
				"08:06 116.4551 39.9220", "08:09 116.4590 39.9080", "08:12 116.4612 39.8937",
				"10:00 116.4347 39.9241", "10:05 116.4070 39.9700");
		upload("wangjg", "manager123", day(7), "14:00 116.3276 39.9780");
		MBTrackActivity track = module("轨迹");
		track.findViewById(R.id.btn_show_track).performClick();
		final MBTrackShowActivity show = App.<MBTrackShowActivity>open(App.started(track)).get();

		showDay(show, day(6), point(116.4070, 39.9700));
		// the stay and the start at the first position, the end at the last one
		assertEquals(List.of(point(116.4551, 39.9219), point(116.4551, 39.9219), point(116.4070, 39.9700)),
				marks(show));
		assertEquals(List.of(2, 3, 2), lines(show));

		show.findViewById(R.id.btn_provious_track).performClick();
		App.waitFor("the day before", () -> marks(show).contains(point(116.3276, 39.9780)));
		assertEquals(day(7), text(show, R.id.text_time));
		assertEquals(List.of(point(116.3276, 39.9780), point(116.3276, 39.9780)), marks(show));

		show.findViewById(R.id.btn_next_track).performClick();
		App.waitFor("the day after", () -> marks(show).contains(point(116.4070, 39.9700)));
		assertEquals(day(6), text(show, R.id.text_time));
		assertEquals(List.of(2, 3, 2), lines(show));
	}

	@Test
	public void theDaysSummaryListsSegmentStartsEndsAndStaysOfFiveMinutes() {
		upload("wangjg", "manager123", day(9), "09:00 116.4347 39.9241", "09:05 116.4551 39.9219",
				"09:07 116.4551 39.9219", "09:12 116.4551 39.9219", "09:15 116.4590 39.9080",
				"11:00 116.4612 39.8937", "11:02 116.4812 39.9962", "11:05 116.4812 39.9962",
				"11:08 116.3276 39.9780");
		MBTrackActivity track = module("轨迹");
		track.findViewById(R.id.btn_show_track).performClick();
		MBTrackShowActivity show = App.<MBTrackShowActivity>open(App.started(track)).get();
		showDay(show, day(9), point(116.3276, 39.9780));

		show.findViewById(R.id.btn_track_summary).performClick();
		final MBTrackSummaryActivity summary = App.<MBTrackSummaryActivity>open(App.started(show)).get();

		assertEquals(day(9), text(summary, R.id.text_date));
		final ListView rows = (ListView) summary.findViewById(R.id.list_contacts_visit);
		assertEquals(List.of("09:00:00 上线", "09:05:00 停留7分钟", "09:15:00 下线", "11:00:00 上线", "11:08:00 下线"),
				rows(rows));
		App.waitFor("the addresses", () -> rowText(rows.getChildAt(1), R.id.text_address).length() > 0);
		assertEquals("朝阳区朝阳路1号", rowText(rows.getChildAt(1), R.id.text_address));
	}

	@Test
	public void shareAColleaguesDay() {
		upload("lina", "staff123", day(12), "15:00 116.4551 39.9219", "15:10 116.4590 39.9080");
		MBPersonTrackListActivity persons = persons(module("轨迹"));
		pick(persons, "李娜", R.id.btn_person_track);
		final MBTrackShowActivity show = App.<MBTrackShowActivity>open(App.started(persons)).get();
		showDay(show, day(12), point(116.4590, 39.9080));
		final UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		final int opened = share.getOpenCount();

		show.findViewById(R.id.ib_share_track).performClick();

		App.waitFor("the share panel", () -> share.getOpenCount() > opened);
		ServerState.Site site = FieldServer.state().site(ServerState.MAIN);
		Object shared = site.sharedTracks.get(site.sharedTracks.size() - 1);
		assertEquals("m-1002", ReflectionHelpers.getField(shared, "monitorId"));
		assertEquals("王建国", ReflectionHelpers.getField(shared, "shareName"));
		assertTrue(share.getTargetUrl().endsWith("/locus/locus!showShareLocus.action?id="
				+ ReflectionHelpers.getField(shared, "id")));
		assertTrue(share.getShareContent().endsWith(share.getTargetUrl()));
	}

	/** The number of points of each line on the show screen's map, in the order drawn. */
	private static List<Integer> lines(MBTrackShowActivity show) {
		List<Integer> lines = new ArrayList<Integer>();
		Object renderer = ReflectionHelpers.getField(show, "mRenderer");
		for (Object line : ReflectionHelpers.<List<?>>getField(renderer, "mOverlays")) {
			lines.add(ReflectionHelpers.<Point[]>getField(line, "mPoints").length);
		}
		return lines;
	}

	/** Each summary row as "time label". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String label = rowText(row, R.id.text_attendance);
			rows.add(rowText(row, R.id.text_time) + " " + (label.isEmpty() ? rowText(row, R.id.text_stay_time) : label));
		}
		return rows;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
