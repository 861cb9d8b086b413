package com.ellaza.filedwork.resource;

/**
 * The route-planning settings of the app: whether routes are planned for walking, the route
 * method, the route description style, the search mode and the city used for bus queries. They
 * live for the process; DemoMapView reads them when it plans a route.
 */
public class NaviSetting {
	private static NaviSetting mInstance = null;

	private boolean mWalkRoute = false;
	/** 1 bus or car, 2 walking. */
	private int mRouteMethod = 1;
	/** One of RouteBase.DirectionsFlag. */
	private int mRouteDirectionsFlag = 0;
	/** 0 online, 1 offline. */
	private int mPoiQueryMode = 0;
	/**
	 * World region id of the current city for bus queries; -1 while no city is known, and no
	 * region data ships with the app's map engine, so nothing sets one.
	 */
	private int mCurrentCityId = -1;

	public static NaviSetting getInstance() {
		if (mInstance == null) {
			mInstance = new NaviSetting();
		}
		return mInstance;
	}

	private NaviSetting() {
	}

	public boolean getWalkRoute() {
		return mWalkRoute;
	}

	public void setWalkRoute(boolean walkRoute) {
		this.mWalkRoute = walkRoute;
	}

	public void setRouteMethod(int routeMethod) {
		this.mRouteMethod = routeMethod;
	}

	public int getRouteDirectionsFlag() {
		return mRouteDirectionsFlag;
	}

	public void setRouteDirectionsFlag(int flag) {
		this.mRouteDirectionsFlag = flag;
	}

	public void setPoiQueryMode(int mode) {
		this.mPoiQueryMode = mode;
	}

	public int getCurrentCityId() {
		return mCurrentCityId;
	}
}
