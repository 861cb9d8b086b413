package com.ellaza.filedwork.resource;

import android.graphics.Rect;

import com.ellaza.bus.BusRoute;
import com.ellaza.filedwork.MBCustomerVisitMapActivity;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.PolylineOverlay;

import java.util.ArrayList;

/**
 * Holds the state that the customer map screen shares with the bus screen: the map screen and its
 * map view, the bus plans found, the plan chosen, what was drawn for it and the area it covers,
 * and whether GPS has a fix.
 */
public class NaviManager {
	private static NaviManager mNaviManager = null;

	/** True while GPS has a fix. */
	public boolean gpsLocationed = false;
	/** Index in the bus plans of the plan shown. */
	public int mBusRouteIndex = 0;

	private MBCustomerVisitMapActivity mMapActivity;
	private DemoMapView mMapView;
	private BusRoute[] mResultObjects;
	private ArrayList<PolylineOverlay> mPolyLineList;
	private ArrayList<CustomAnnotation> mCustomAnnotList;
	private Rect mRect;

	public static NaviManager getNaviManager() {
		if (mNaviManager == null) {
			mNaviManager = new NaviManager();
		}
		return mNaviManager;
	}

	private NaviManager() {
	}

	public MBCustomerVisitMapActivity getmMapActivity() {
		return mMapActivity;
	}

	public void setmMapActivity(MBCustomerVisitMapActivity mapActivity) {
		this.mMapActivity = mapActivity;
	}

	public DemoMapView getmMapView() {
		return mMapView;
	}

	public void setmMapView(DemoMapView mapView) {
		this.mMapView = mapView;
	}

	public BusRoute[] getmResultObjects() {
		return mResultObjects;
	}

	public void setmResultObjects(BusRoute[] resultObjects) {
		this.mResultObjects = resultObjects;
	}

	public ArrayList<PolylineOverlay> getPolyLineList() {
		return mPolyLineList;
	}

	public void setPolyLineList(ArrayList<PolylineOverlay> polyLineList) {
		this.mPolyLineList = polyLineList;
	}

	public ArrayList<CustomAnnotation> getCustomAnnotList() {
		return mCustomAnnotList;
	}

	public void setCustomAnnotList(ArrayList<CustomAnnotation> customAnnotList) {
		this.mCustomAnnotList = customAnnotList;
	}

	public Rect getmRect() {
		return mRect;
	}

	public void setmRect(Rect rect) {
		this.mRect = rect;
	}
}
