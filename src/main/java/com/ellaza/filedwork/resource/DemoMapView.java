package com.ellaza.filedwork.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ellaza.map.Annotation;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.PolylineOverlay;
import com.ellaza.map.Vector2D;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.navi.CameraData;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RoutePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view of the map screens. It owns the map renderer, pans the map when dragged, zooms it
 * through the zoom buttons, keeps the car (or person) position, collects the start, destination
 * and way points of a route and asks the navigation session for it, and shows the route it is
 * given. It reports to the handler set by setZoomHandler:
 * <ul>
 * <li>MSG_MAP_READY (1): the map has its size and getMapRenderer can be used;</li>
 * <li>MSG_ANNOTATION_SELECTED (4): a clickable annotation was tapped, obj is a PoiFavorite with
 * its position, title and tag;</li>
 * <li>MSG_MAP_TOUCHED (5): a touch began on the map, obj is a copy of the MotionEvent;</li>
 * <li>MSG_MAP_TAPPED (6): the map was tapped outside any clickable annotation, obj is a copy of
 * the MotionEvent;</li>
 * <li>MSG_ZOOM_STATE (100): the data Bundle holds "zoomIn" and "zoomOut", whether the map can
 * still be zoomed that way.</li>
 * </ul>
 * In track mode (setTrack) the map only pans and zooms; taps and touches are not reported. The map
 * engine needs NativeEnv, so the first map view initialises it when no screen has done so.
 */
public class DemoMapView extends View {
	public static final int MSG_MAP_READY = 1;
	public static final int MSG_ANNOTATION_SELECTED = 4;
	public static final int MSG_MAP_TOUCHED = 5;
	public static final int MSG_MAP_TAPPED = 6;
	public static final int MSG_ZOOM_STATE = 100;

	/** Same data path and application name as the register screen gives the map engine. */
	private static final String APP_NAME = "qyfw";
	private static final String APP_DIR = "/mapbar/mlwdemo";
	/** Touch size, in pixels, of an annotation whose icon did not decode. */
	private static final int DEFAULT_ICON_SIZE = 48;
	private static final int ROUTE_COLOR = 0xFF2D83B0;
	private static final float ROUTE_WIDTH = 8;

	private MapRenderer mRenderer;
	private Handler mZoomHandler = null;
	private boolean mInited = false;
	private boolean mTrack = false;

	private final Point mCarPosition = new Point();
	private float mCarOri = 0;
	private boolean mCarIconShown = true;
	private boolean mCarLocked = false;

	private Point mStartPoint = null;
	private String mStartName = null;
	private Point mDestination = null;
	private String mDestinationName = null;
	private final ArrayList<PoiFavorite> mWayPoints = new ArrayList<PoiFavorite>();

	private RouteBase mRoute = null;
	private boolean mRouteTmc = false;
	private final List<PolylineOverlay> mRouteOverlays = new ArrayList<PolylineOverlay>();
	/** Route whose next-turn arrow is shown, null when none is. */
	private RouteBase mArrowRoute = null;
	private CameraData[] mCameras = null;

	private Annotation mSelected = null;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mMoved = false;
	private final int mTouchSlop;

	public DemoMapView(Context context) {
		this(context, null);
	}

	public DemoMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNativeEnv(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRenderer = new MapRenderer();
	}

	/**
	 * Initialises the map engine's environment if no screen has done it yet (the register screen
	 * does it with its own SDK key; after an ordinary login nothing has).
	 */
	private static void initNativeEnv(Context context) {
		if (!NativeEnv.isInited()) {
			NativeEnvParams params = new NativeEnvParams(
					Environment.getExternalStorageDirectory().getPath() + APP_DIR, APP_NAME,
					context.getResources().getDisplayMetrics().densityDpi, null, null);
			NativeEnv.init(context.getApplicationContext(), params);
			WorldManager.getInstance().init();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRenderer.setViewport(w, h);
		if (!mInited && w > 0 && h > 0) {
			mInited = true;
			sendMessage(MSG_MAP_READY, null);
			zoomChange();
		}
	}

	public void setZoomHandler(Handler handler) {
		mZoomHandler = handler;
	}

	public MapRenderer getMapRenderer() {
		return mRenderer;
	}

	/** True once the map has its size and MSG_MAP_READY has been sent. */
	public boolean isInited() {
		return mInited;
	}

	public void setTrack(boolean track) {
		mTrack = track;
	}

	public void onPause() {
		// Nothing is rendered, so there is no drawing to pause.
	}

	public void onResume() {
	}

	/** Stops the reports to the handler; the renderer stays usable for late callers. */
	public void onDestroy() {
		mZoomHandler = null;
	}

	// ---------------------------------------------------------------- zoom

	public void mapZoomIn(ImageView zoomIn, ImageView zoomOut) {
		mRenderer.setZoomLevel(mRenderer.getZoomLevel() - 1);
		zoomIn.setEnabled(canZoomIn());
		zoomOut.setEnabled(canZoomOut());
	}

	public void mapZoomOut(ImageView zoomIn, ImageView zoomOut) {
		mRenderer.setZoomLevel(mRenderer.getZoomLevel() + 1);
		zoomIn.setEnabled(canZoomIn());
		zoomOut.setEnabled(canZoomOut());
	}

	/** Reports the zoom state (MSG_ZOOM_STATE) after the level changed other than by the buttons. */
	public void zoomChange() {
		Bundle b = new Bundle();
		b.putBoolean("zoomIn", canZoomIn());
		b.putBoolean("zoomOut", canZoomOut());
		if (mZoomHandler != null) {
			Message msg = mZoomHandler.obtainMessage(MSG_ZOOM_STATE);
			msg.setData(b);
			mZoomHandler.sendMessage(msg);
		}
	}

	private boolean canZoomIn() {
		return mRenderer.getZoomLevel() > MapRenderer.MIN_ZOOM_LEVEL;
	}

	private boolean canZoomOut() {
		return mRenderer.getZoomLevel() < MapRenderer.MAX_ZOOM_LEVEL;
	}

	// ---------------------------------------------------------------- car

	public void showCarIcon(boolean show) {
		mCarIconShown = show;
	}

	/** While the car is locked the map follows it. */
	public void setCarPosition(Point position) {
		mCarPosition.set(position.x, position.y);
		if (mCarLocked) {
			mRenderer.setWorldCenter(mCarPosition);
		}
	}

	/** Returns a copy; (0, 0) until a position has been set. */
	public Point getCarPosition() {
		return new Point(mCarPosition);
	}

	/** @param ori heading of the car icon in degrees */
	public void setCarOriented(float ori) {
		mCarOri = ori;
	}

	public void lockCar(boolean lock) {
		mCarLocked = lock;
		if (lock) {
			mRenderer.setWorldCenter(mCarPosition);
		}
	}

	public boolean carIsLocked() {
		return mCarLocked;
	}

	public boolean isOpenGps() {
		LocationManager manager = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// ---------------------------------------------------------------- route

	public void setStartPoint(Point point, String name) {
		mStartPoint = new Point(point);
		mStartName = name;
	}

	public void setDestination(Point point, String name) {
		mDestination = new Point(point);
		mDestinationName = name;
	}

	public void setWayPoint(PoiFavorite wayPoint) {
		mWayPoints.add(wayPoint);
	}

	/**
	 * Asks the navigation session for routes from the start to the destination through the way
	 * points, walking when NaviSetting says so. The answer comes as a session event.
	 *
	 * @param rule 0 recommended, 1 shortest, 2 fastest, 3 cheapest
	 * @return false when the start or the destination is missing and nothing was asked
	 */
	public boolean startRoute(int rule) {
		if (mStartPoint == null || mDestination == null) {
			return false;
		}
		RoutePlan plan = new RoutePlan();
		plan.startPoint = mStartPoint;
		plan.startName = mStartName;
		plan.endPoint = mDestination;
		plan.endName = mDestinationName;
		plan.wayPoints.addAll(mWayPoints);
		plan.rule = rule;
		plan.walk = NaviSetting.getInstance().getWalkRoute();
		NaviSession.getInstance().startRoute(plan);
		return true;
	}

	/**
	 * Shows the route as lines through the points of its segments, replacing the route shown.
	 *
	 * @param route the route, or null to show none
	 * @param routeIndex which plan of its collection the route is
	 * @param tmc whether the route shows traffic colours
	 */
	public void setRoute(RouteBase route, int routeIndex, boolean tmc) {
		clearRouteOverlays();
		mRoute = route;
		mRouteTmc = tmc;
		if (route == null) {
			return;
		}
		route.setDirectionsFlag(NaviSetting.getInstance().getRouteDirectionsFlag());
		route.enableTmcColors(tmc);
		int num = route.getSegmentNumber();
		for (int i = 0; i < num; i++) {
			Point[] points = route.getSegmentFinePoints(i);
			if (points != null && points.length > 1) {
				PolylineOverlay overlay = new PolylineOverlay(points, false);
				overlay.setColor(ROUTE_COLOR);
				overlay.setWidth(ROUTE_WIDTH);
				mRenderer.addOverlay(overlay);
				mRouteOverlays.add(overlay);
			}
		}
	}

	public void setRouteTmc(boolean tmc) {
		mRouteTmc = tmc;
		if (mRoute != null) {
			mRoute.enableTmcColors(tmc);
		}
	}

	/** Removes the route shown, its arrow, and the start, destination and way points. */
	public void removeRoute() {
		clearRouteOverlays();
		mRoute = null;
		mArrowRoute = null;
		mStartPoint = null;
		mStartName = null;
		mDestination = null;
		mDestinationName = null;
		mWayPoints.clear();
	}

	private void clearRouteOverlays() {
		for (PolylineOverlay overlay : mRouteOverlays) {
			mRenderer.removeOverlay(overlay);
		}
		mRouteOverlays.clear();
	}

	/** Shows the arrow of the route's next turn. */
	public void drawArrow(RouteBase route) {
		mArrowRoute = route;
	}

	public void delArrow() {
		mArrowRoute = null;
	}

	/** Keeps the road cameras near the car to show. */
	public void drawCameras(CameraData[] cameras) {
		mCameras = cameras;
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mMoved = false;
			if (!mTrack) {
				sendMessage(MSG_MAP_TOUCHED, MotionEvent.obtain(ev));
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mMoved && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				// The world point under the previous touch position moves under the finger.
				PointF center = new PointF(getWidth() / 2f - (ev.getX() - mLastX),
						getHeight() / 2f - (ev.getY() - mLastY));
				mRenderer.setWorldCenter(mRenderer.screen2World(center));
				mCarLocked = false;
			}
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved && !mTrack) {
				onTap(ev);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * A tap on a clickable annotation selects it and shows its callout; a tap elsewhere is
	 * reported as a map tap.
	 */
	private void onTap(MotionEvent ev) {
		Annotation hit = findAnnotation(ev.getX(), ev.getY());
		if (hit == null) {
			sendMessage(MSG_MAP_TAPPED, MotionEvent.obtain(ev));
			return;
		}
		if (mSelected != null && mSelected != hit) {
			mSelected.setSelected(false);
			mSelected.showCallout(false);
		}
		mSelected = hit;
		hit.setSelected(true);
		hit.showCallout(true);
		PoiFavorite fav = new PoiFavorite();
		fav.pos = hit.getPosition();
		fav.name = hit.getTitle();
		fav.type = hit.getTag();
		sendMessage(MSG_ANNOTATION_SELECTED, fav);
	}

	/**
	 * The topmost visible clickable annotation whose icon covers the screen point, or null. The
	 * icon is placed so that its pivot lies on the annotation's position.
	 */
	private Annotation findAnnotation(float x, float y) {
		Annotation found = null;
		for (Annotation a : mRenderer.getAnnotations()) {
			if (!a.isClickable() || a.isHidden()) {
				continue;
			}
			int w = DEFAULT_ICON_SIZE;
			int h = DEFAULT_ICON_SIZE;
			if (a instanceof CustomAnnotation) {
				Bitmap icon = ((CustomAnnotation) a).getIcon();
				if (icon != null) {
					w = icon.getWidth();
					h = icon.getHeight();
				}
			}
			PointF p = mRenderer.world2Screen(a.getPosition());
			Vector2D pivot = a.getPivot();
			float left = p.x - pivot.x * w;
			float top = p.y - pivot.y * h;
			if (x >= left && x <= left + w && y >= top && y <= top + h
					&& (found == null || a.getZLevel() >= found.getZLevel())) {
				found = a;
			}
		}
		return found;
	}

	private void sendMessage(int what, Object obj) {
		if (mZoomHandler != null) {
			mZoomHandler.sendMessage(mZoomHandler.obtainMessage(what, obj));
		}
	}
}
