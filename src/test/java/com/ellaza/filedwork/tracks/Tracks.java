package com.ellaza.filedwork.tracks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ellaza.filedwork.MBApplication;
import com.ellaza.filedwork.MBPersonTrackListActivity;
import com.ellaza.filedwork.MBTrackActivity;
import com.ellaza.filedwork.MBTrackHistoryActivity;
import com.ellaza.filedwork.MBTrackShowActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.LocationBean;
import com.ellaza.filedwork.model.bean.parser.TrackContactsBean;
import com.ellaza.filedwork.model.bean.parser.TrackHistoryBean;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.service.UploadTrackOnceService;
import com.ellaza.filedwork.support.App;
import com.ellaza.map.Annotation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * What the track tests share: positions uploaded by the app for a user, and the way from the home
 * screen through the track screens.
 */
final class Tracks {

	private Tracks() {
	}

	/** The day so many days before today, as the screens write it. */
	static String day(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).toString();
	}

	/**
	 * Logs in as the user, keeps the fixes "HH:mm lon lat" of the day on the phone as
	 * LocationService does, lets the login's UploadTrackOnceService take them to the server, and
	 * logs out.
	 */
	static void upload(String name, String password, String day, String... fixes) {
		App.logIn(App.loginForm(), name, password);
		for (String fix : fixes) {
			String[] parts = fix.split(" ");
			LocationBean bean = new LocationBean();
			bean.setCatchTime(day + " " + parts[0] + ":00");
			bean.setLongitude(Double.parseDouble(parts[1]));
			bean.setLatitude(Double.parseDouble(parts[2]));
			new MBLocationManager().saveTask(bean);
		}
		MBApplication app = (MBApplication) RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(UploadTrackOnceService.class.getName())) {
				Robolectric.buildService(UploadTrackOnceService.class, started).create().startCommand(0, 1);
			}
		}
		App.waitFor("the positions on the server", () -> new MBLocationManager().getLocationList().isEmpty());
		app.cleanAll();
	}

	/** Logs in as 王建国 and taps the module on the home screen; returns the screen it opens. */
	static <T extends Activity> T module(String name) {
		Activity home = App.home("wangjg", "manager123").get();
		return App.openModule(home, name);
	}

	/** The track screen's list of colleagues, once loaded. */
	static MBPersonTrackListActivity persons(MBTrackActivity track) {
		track.findViewById(R.id.btn_track_change).performClick();
		final MBPersonTrackListActivity list = App.<MBPersonTrackListActivity>open(App.started(track)).get();
		App.waitFor("the colleagues", () -> ((ExpandableListView) list.findViewById(R.id.list_contacts_visit))
				.getExpandableListAdapter() != null);
		return list;
	}

	/** Taps the button (btn_person_track or btn_person_position) of the colleague's row. */
	static void pick(MBPersonTrackListActivity persons, String name, int button) {
		ExpandableListView view = (ExpandableListView) persons.findViewById(R.id.list_contacts_visit);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(((TrackContactsBean.ChildBean) adapter.getChild(g, c)).getDname())) {
					adapter.getChildView(g, c, false, null, view).findViewById(button).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no colleague " + name);
	}

	/** Taps the show screen's date: the list of the days that have data, once it shows the day. */
	static MBTrackHistoryActivity days(MBTrackShowActivity show, String day) {
		show.findViewById(R.id.text_time).performClick();
		final MBTrackHistoryActivity history = App.<MBTrackHistoryActivity>open(App.started(show)).get();
		App.waitFor("the day " + day + " in the list", () -> days(history).contains(day));
		return history;
	}

	static List<String> days(MBTrackHistoryActivity history) {
		ListView list = (ListView) history.findViewById(R.id.list_customer_visit);
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TrackHistoryBean.TrackHistorySubBean) {
				days.add(((TrackHistoryBean.TrackHistorySubBean) item).getDay());
			}
		}
		return days;
	}

	/** Picks the day in the list of days and waits until the show screen has drawn its end. */
	static void showDay(MBTrackShowActivity show, String day, Point end) {
		MBTrackHistoryActivity history = days(show, day);
		((ListView) history.findViewById(R.id.list_customer_visit)).performItemClick(null,
				days(history).indexOf(day) + 1, 0);
		shadowOf(show).receiveResult(history.getIntent(), shadowOf(history).getResultCode(),
				shadowOf(history).getResultIntent());
		App.waitFor("the track of " + day, () -> marks(show).contains(end));
		App.idle();
	}

	/** The positions of the markers on the screen's map. */
	static List<Point> marks(Activity screen) {
		List<Point> marks = new ArrayList<Point>();
		for (Annotation annotation : ((DemoMapView) screen.findViewById(R.id.mapview_detail)).getMapRenderer()
				.getAnnotations()) {
			marks.add(annotation.getPosition());
		}
		return marks;
	}

	/** The map point of lon, lat as the screens compute it. */
	static Point point(double lon, double lat) {
		return new Point((int) (lon * 100000), (int) (lat * 100000));
	}
}
