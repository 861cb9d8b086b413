package com.ellaza.filedwork.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBBusActivity;
import com.ellaza.filedwork.MBCustomerMsgActivity;
import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.MBCustomerVisitMapActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.MessageSubBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.resource.NaviManager;
import com.ellaza.filedwork.resource.NaviSetting;
import com.ellaza.filedwork.support.App;
import com.ellaza.map.Annotation;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.PolylineOverlay;
import com.ellaza.map.Vector2D;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.FieldServer;
import server.ServerState;

/**
 * Map jobs: the customer map screen and the bus screen, opened from the screens that open them,
 * on the map engine's stand-ins (no route and no bus plan is ever found).
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	@Before
	public void start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		App.startServer();
	}

	@Test
	public void aModulesTasksAndAKindOfRecordsArePinnedAndFitted() {
		Activity home = App.home("lina", "staff123").get();
		Activity list = App.openModule(home, "客户拜访");
		App.waitFor("the tasks", () -> !MBCustomerVisitActivity.getCurrentTaskList().isEmpty());
		List<TaskSubBean> tasks = MBCustomerVisitActivity.getCurrentTaskList();
		MBCustomerVisitMapActivity map = map(list, tasks.size());
		for (int i = 0; i < tasks.size(); i++) {
			pin(map, i, tasks.get(i).getClientName(), tasks.get(i).getLon(), tasks.get(i).getLat(),
					R.drawable.poi_customer_0 + i);
		}
		fitted(map);

		Activity records = App.openModule(home, "客户信息");
		App.waitFor("the records", () -> !MBCustomerMsgActivity.getCurrentTaskList().isEmpty());
		List<MessageSubBean> messages = MBCustomerMsgActivity.getCurrentTaskList();
		map = map(records, messages.size());
		for (int i = 0; i < messages.size(); i++) {
			pin(map, i, messages.get(i).getCustomerName(), messages.get(i).getLon(), messages.get(i).getLat(),
					R.drawable.poi_competition_0 + i);
		}
		fitted(map);
	}

	@Test
	public void colleaguesAreShownAtTheirLastPositions() {
		MBCustomerVisitMapActivity map = colleaguesMap(2);
		int i = 0;
		for (ServerState.User user : site().users) {
			if (!user.loginId.equals("lina")) {
				JsonObject last = lastPoint(user.monitorId);
				pin(map, i, user.name, last.get("longitude").getAsDouble(), last.get("latitude").getAsDouble(),
						R.drawable.poi_salesman_0 + i++);
			}
		}
		fitted(map);
	}

	@Test
	public void noMoreThanTenColleaguesArePinned() {
		List<ServerState.User> added = new ArrayList<ServerState.User>();
		List<JsonObject> points = new ArrayList<JsonObject>();
		synchronized (FieldServer.state()) {
			for (int i = 0; i < 9; i++) {
				ServerState.User user = new ServerState.User();
				user.monitorId = "m-map-" + i;
				user.loginId = user.monitorId;
				user.name = "同事" + i;
				user.department = "销售部";
				user.phone = "1390000000" + i;
				JsonObject point = new JsonObject();
				point.addProperty("monitorId", user.monitorId);
				point.addProperty("longitude", 116.40 + i / 100.0);
				point.addProperty("latitude", 39.90);
				point.addProperty("catchTime", "2024-05-06 12:00:00");
				added.add(user);
				points.add(point);
				site().users.add(user);
				site().uploadedPoints.add(point);
			}
		}
		try {
			colleaguesMap(10);
		} finally {
			synchronized (FieldServer.state()) {
				site().users.removeAll(added);
				for (JsonObject point : points) {
					site().uploadedPoints.remove(point);
				}
			}
		}
	}

	@Test
	public void aCarRouteToAPinnedCustomerEndsInTheRouteError() {
		MBCustomerVisitMapActivity map = visitMap();
		Annotation destination = tapLastPin(map);
		assertEquals(View.VISIBLE, map.findViewById(R.id.layout_custom_position_info).getVisibility());
		assertEquals(destination.getTitle(), App.text(map, R.id.custom_name));
		MBBusActivity bus = bus(map);
		bus.findViewById(R.id.ibtn_car).performClick();
		assertTrue(bus.isFinishing());
		assertFalse(NaviSetting.getInstance().getWalkRoute());
		ProgressDialog computing = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(computing.isShowing());
		App.waitFor("the route error", () -> "路线计算失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(computing.isShowing());
		assertEquals(View.GONE, map.findViewById(R.id.layout_nav_type).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.layout_current_position).getVisibility());
	}

	@Test
	public void aBusPlanFindsNothingAndAWalkIsAskedInstead() {
		MBCustomerVisitMapActivity map = visitMap();
		tapLastPin(map);
		MBBusActivity bus = bus(map);
		assertTrue(ShadowToast.showedToast("无结果"));
		assertFalse(bus.isFinishing());
		bus.findViewById(R.id.ibtn_walk).performClick();
		assertTrue(bus.isFinishing());
		assertTrue(NaviSetting.getInstance().getWalkRoute());
		App.waitFor("the route error", () -> "路线计算失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void oneTaskAndOneRecordAreShownOnTheMap() {
		Activity home = App.home("lina", "staff123").get();
		Activity list = App.openModule(home, "客户拜访");
		App.waitFor("the tasks", () -> !MBCustomerVisitActivity.getCurrentTaskList().isEmpty());
		TaskSubBean task = MBCustomerVisitActivity.getCurrentTaskList().get(0);
		((ListView) list.findViewById(R.id.list_customer_visit)).performItemClick(null, 1, 1);
		MBCustomerVisitMapActivity map = map(App.open(App.started(list)).get(), 1);
		pin(map, 0, task.getClientName(), task.getLon(), task.getLat(), R.drawable.poi_customer_0);
		fitted(map);

		home = App.home("wangjg", "manager123").get();
		Activity records = App.openModule(home, "客户信息");
		App.waitFor("the records", () -> names().contains("京客隆(国贸店)"));
		((ListView) records.findViewById(R.id.list_customer_msg)).performItemClick(null,
				names().indexOf("京客隆(国贸店)") + 1, 0);
		Activity record = App.open(App.started(records)).get();
		App.waitFor("the record", () -> App.text(record, R.id.customer_message_classify_text).length() > 0);
		record.findViewById(R.id.btn_edit).performClick();
		map = map(App.open(App.started(record)).get(), 1);
		JsonObject customer = customer("京客隆(国贸店)");
		pin(map, 0, "京客隆(国贸店)", customer.get("lon").getAsDouble(), customer.get("lat").getAsDouble(),
				R.drawable.poi_competition_0);
		fitted(map);
	}

	@Test
	public void theBusPlansEndRowNamesTheDestination() throws ReflectiveOperationException {
		MBCustomerVisitMapActivity map = visitMap();
		Annotation destination = tapLastPin(map);
		MBBusActivity bus = bus(map);
		Field foot = MBBusActivity.class.getDeclaredField("footView");
		foot.setAccessible(true);
		assertEquals(destination.getTitle(), text((View) foot.get(bus), R.id.tv_bus_segment_detail));
	}

	@Test
	public void droppingADrawnBusPlanClearsItsLinesAndMarkers() {
		MBCustomerVisitMapActivity map = visitMap();
		DemoMapView view = (DemoMapView) map.findViewById(R.id.glView_navi);
		PolylineOverlay line = new PolylineOverlay(new Point[] { new Point(11645000, 3992000),
				new Point(11646000, 3991000) }, false);
		CustomAnnotation marker = new CustomAnnotation(10001, new Point(11645000, 3992000), 1,
				new Vector2D(0.5f, 0.82f), null);
		view.getMapRenderer().addOverlay(line);
		view.getMapRenderer().addAnnotation(marker);
		NaviManager.getNaviManager().setPolyLineList(new ArrayList<PolylineOverlay>(List.of(line)));
		NaviManager.getNaviManager().setCustomAnnotList(new ArrayList<CustomAnnotation>(List.of(marker)));

		map.findViewById(R.id.btn_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertNull(NaviManager.getNaviManager().getPolyLineList());
		assertNull(NaviManager.getNaviManager().getCustomAnnotList());
		assertFalse(view.getMapRenderer().getAnnotations().contains(marker));
		assertFalse(map.isFinishing());
	}

	/** Taps the screen's map button and waits for the map to show the pins. */
	private static MBCustomerVisitMapActivity map(Activity from, final int pins) {
		from.findViewById(R.id.btn_poi).performClick();
		final MBCustomerVisitMapActivity map = (MBCustomerVisitMapActivity) App.open(App.started(from)).get();
		App.waitFor(pins + " pins", () -> renderer(map).getAnnotations().size() == pins);
		return map;
	}

	/** lina's map of the tasks of 客户拜访. */
	private static MBCustomerVisitMapActivity visitMap() {
		Activity list = App.openModule(App.home("lina", "staff123").get(), "客户拜访");
		App.waitFor("the tasks", () -> !MBCustomerVisitActivity.getCurrentTaskList().isEmpty());
		return map(list, MBCustomerVisitActivity.getCurrentTaskList().size());
	}

	/** lina's colleagues on the map, opened from the contacts. */
	private static MBCustomerVisitMapActivity colleaguesMap(int pins) {
		Activity home = App.home("lina", "staff123").get();
		home.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_home_contact).performClick();
		return map(App.open(App.started(home)).get(), pins);
	}

	private static MapRenderer renderer(MBCustomerVisitMapActivity map) {
		return ((DemoMapView) map.findViewById(R.id.glView_navi)).getMapRenderer();
	}

	private static void pin(MBCustomerVisitMapActivity map, int index, String title, double lon, double lat, int icon) {
		CustomAnnotation pin = (CustomAnnotation) renderer(map).getAnnotations().get(index);
		assertEquals(title, pin.getTitle());
		assertEquals(new Point((int) (lon * 100000), (int) (lat * 100000)), pin.getPosition());
		assertTrue(title, pin.getIcon().sameAs(BitmapFactory.decodeResource(map.getResources(), icon)));
	}

	/** Every pin lies within the map view. */
	private static void fitted(MBCustomerVisitMapActivity map) {
		View view = map.findViewById(R.id.glView_navi);
		for (Annotation pin : renderer(map).getAnnotations()) {
			PointF p = renderer(map).world2Screen(pin.getPosition());
			assertTrue(pin.getTitle() + " at " + p, p.x >= 0 && p.x <= view.getWidth() && p.y >= 0 && p.y <= view.getHeight());
		}
	}

	/** Taps the pin drawn last (it lies on top); returns it. */
	private static Annotation tapLastPin(MBCustomerVisitMapActivity map) {
		List<Annotation> pins = renderer(map).getAnnotations();
		Annotation pin = pins.get(pins.size() - 1);
		PointF p = renderer(map).world2Screen(pin.getPosition());
		View view = map.findViewById(R.id.glView_navi);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		App.idle();
		return pin;
	}

	/** Taps 路线 in the pin's panel and opens the bus screen it starts. */
	private static MBBusActivity bus(MBCustomerVisitMapActivity map) {
		map.findViewById(R.id.ib_route_plan).performClick();
		Intent intent = App.started(map);
		MBBusActivity bus = (MBBusActivity) App.open(intent).get();
		App.idle();
		return bus;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (MessageSubBean message : MBCustomerMsgActivity.getCurrentTaskList()) {
			names.add(message.getCustomerName());
		}
		return names;
	}

	private static ServerState.Site site() {
		return FieldServer.state().site(ServerState.MAIN);
	}

	/** The user's position on the server with the latest catchTime. */
	private static JsonObject lastPoint(String monitorId) {
		JsonObject last = null;
		for (JsonElement element : site().uploadedPoints) {
			JsonObject point = element.getAsJsonObject();
			if (monitorId.equals(point.get("monitorId").getAsString()) && (last == null
					|| point.get("catchTime").getAsString().compareTo(last.get("catchTime").getAsString()) > 0)) {
				last = point;
			}
		}
		return last;
	}

	private static JsonObject customer(String name) {
		for (JsonElement element : site().customers) {
			if (name.equals(element.getAsJsonObject().get("geoName").getAsString())) {
				return element.getAsJsonObject();
			}
		}
		throw new AssertionError("no customer " + name);
	}
}
