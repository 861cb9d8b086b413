/*
 * Gives Java callers one process-wide entry point to the query engine behind the native methods.
 * init must succeed, and NativeEnv must already be initialized, before any other call does
 * anything; until then every method is a no-op that returns -1, 0 or null. Query methods pass a
 * keyword, position, station id or BusRoutePlan to the native side and return nothing, and the
 * getResultAs methods read results back by index as BusLine, BusStation, BusRoute or
 * SubwayEntrance objects. The init flag is static, so all code that reaches this class shares it.
 */
package com.ellaza.bus;

import android.graphics.Point;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.NativeEnv;

public class BusQuery {
	private static final String TAG = "[BusQuery]";

	/**
	 * The instance in BusQueryInitParams.callback is passed to nativeInit; nothing in this class
	 * calls onBusQuery itself.
	 */
	public static abstract interface Listener {
		public abstract void onBusQuery(int paramInt);
	}

	public class Event {
		public static final int none = 0;
		public static final int start = 1;
		public static final int netFailed = 2;
		public static final int canceled = 3;
		public static final int noResult = 4;
		public static final int completed = 5;
		public static final int getCurrentCityFailed = 6;
	}

	public class Option {
		public static final int idAndName = 1;
		public static final int basic = 2;
		/**
		 * Equal to Integer.MAX_VALUE, so every bit except the sign bit is set.
		 */
		public static final int allFields = 2147483647;
	}

	private class Mode {
		public static final int online = 0;
		public static final int offline = 1;
		private static final int auto = 2;
	}

	/**
	 * Created lazily by getInstance on its first call; the private constructor leaves nothing else
	 * to set up.
	 */
	private static BusQuery mInstance = null;
	private static boolean mInited = false;

	public static BusQuery getInstance() {
		if (mInstance == null) {
			mInstance = new BusQuery();
		}
		return mInstance;
	}

	private BusQuery() {
	}

	public boolean init(BusQueryInitParams params) throws Exception {
		// Checked on every init call, even after a successful one, so init throws rather than
		// returning true if NativeEnv reports it is not initialized.
		if (!NativeEnv.isInited()) {
			throw new InitializationException(
					"NativeEnv is not initialized, so that BusQuery cann't be initialized!");
		}
		// Only the first successful call reaches nativeInit; later calls return true and ignore
		// their params, so new memory or result limits need cleanup first. If nativeInit returns
		// false the flag stays false and the next init tries again.
		if (!mInited) {
			mInited = nativeInit(params.desiredMemorySize, params.maxResultNumber, params.searchRange,
					params.callback);
			return mInited;
		}
		return true;
	}

	public void cleanup() {
		if (mInited) {
			// The flag drops before nativeCleanup runs, so from here on every other method treats
			// the engine as uninitialized.
			mInited = false;
			nativeCleanup();
		}
	}

	public boolean isInited() {
		return mInited;
	}

	private void setMode(int mode) {
		if (mInited) {
			nativeSetMode(mode);
		}
	}

	private int getMode() {
		if (mInited) {
			return nativeGetMode();
		}
		// -1 marks the not-initialized case, as in getWmrId.
		return -1;
	}

	public void setHost(String host) {
		if (mInited) {
			nativeSetHost(host);
		}
	}

	public void setWmrId(int wmrId) {
		if (mInited) {
			nativeSetWmrId(wmrId);
		}
	}

	public int getWmrId() {
		if (mInited) {
			return nativeGetWmrId();
		}
		return -1;
	}

	public void queryBusLinesByKeyword(String keyword, int option, boolean inCurrentView) {
		if (mInited) {
			nativeQueryBusLinesByKeyword(keyword, option, inCurrentView);
		}
	}

	/**
	 * The point is unpacked into x and y, so center must be non-null; radius is passed through
	 * unchanged.
	 */
	public void queryBusLinesByPosition(Point center, int radius) {
		if (mInited) {
			nativeQueryBusLinesByPosition(center.x, center.y, radius);
		}
	}

	public void queryBusLinesByStation(String stationId, int option) {
		if (mInited) {
			nativeQueryBusLinesByStation(stationId, option);
		}
	}

	public void queryBusLineDetail(BusLine line) {
		if (mInited) {
			// Only the line's id is sent, so any BusLine obtained from a result getter can serve
			// as the key.
			nativeQueryBusLineDetail(line.getId());
		}
	}

	public void queryStationsByKeyword(String keyword, int option, boolean inCurrentView) {
		if (mInited) {
			nativeQueryStationsByKeyword(keyword, option, inCurrentView);
		}
	}

	public void queryStationsByPosition(Point center, int radius) {
		if (mInited) {
			nativeQueryStationsByPosition(center.x, center.y, radius);
		}
	}

	public void querySubwayEntrances(String stationName) {
		if (mInited) {
			nativeQuerySubwayEntrances(stationName);
		}
	}

	public void queryBusRoutes(BusRoutePlan plan) {
		if (mInited) {
			// Both plan points are unpacked, so a plan from the no-argument constructor, whose
			// points are null, throws NullPointerException here.
			nativeQueryBusRoutes(plan.startPoint.x, plan.startPoint.y, plan.endPoint.x, plan.endPoint.y,
					plan.shift, plan.userOption);
		}
	}

	public void queryBusRoutesWalkOnly(BusRoutePlan plan) {
		if (mInited) {
			nativeQueryBusRoutesWalkOnly(plan.startPoint.x, plan.startPoint.y, plan.endPoint.x,
					plan.endPoint.y, plan.shift, plan.userOption);
		}
	}

	public void cancel() {
		if (mInited) {
			nativeCancel();
		}
	}

	public int getResultNumber() {
		if (mInited) {
			return nativeGetResultNumber();
		}
		return 0;
	}

	/**
	 * Passing the same index as both start and end asks the native side for a range of one item;
	 * an empty result becomes null.
	 */
	public BusLine getResultAsBusLine(int index) {
		if (mInited) {
			BusLine[] lines = nativeGetResultAsBusLine(index, index);
			if (lines.length > 0) {
				return lines[0];
			}
		}
		return null;
	}

	/**
	 * The range runs from start to end inclusive, as the single-index overload shows by passing
	 * index twice; an empty array is turned into null, so callers must test for null rather than
	 * for length.
	 */
	public BusLine[] getResultAsBusLine(int start, int end) {
		if (mInited) {
			BusLine[] lines = nativeGetResultAsBusLine(start, end);
			if (lines.length > 0) {
				return lines;
			}
		}
		return null;
	}

	public BusStation getResultAsStation(int index) {
		if (mInited) {
			BusStation[] stations = nativeGetResultAsBusStation(index, index);
			if (stations.length > 0) {
				return stations[0];
			}
		}
		return null;
	}

	/**
	 * Same null-for-empty rule as the BusLine range getter.
	 */
	public BusStation[] getResultAsStation(int start, int end) {
		if (mInited) {
			BusStation[] stations = nativeGetResultAsBusStation(start, end);
			if (stations.length > 0) {
				return stations;
			}
		}
		return null;
	}

	public BusRoute getResultAsBusRoute(int index) {
		if (mInited) {
			BusRoute[] routes = nativeGetResultAsBusRoute(index, index);
			if (routes.length > 0) {
				return routes[0];
			}
		}
		return null;
	}

	public BusRoute[] getResultAsBusRoute(int start, int end) {
		if (mInited) {
			BusRoute[] routes = nativeGetResultAsBusRoute(start, end);
			if (routes.length > 0) {
				return routes;
			}
		}
		return null;
	}

	public SubwayEntrance getResultAsSubwayEntrance(int index) {
		if (mInited) {
			SubwayEntrance[] sedata = nativeGetResultAsSubwayEntrance(index, index);
			if (sedata.length > 0) {
				return sedata[0];
			}
		}
		return null;
	}

	public SubwayEntrance[] getResultAsSubwayEntrance(int start, int end) {
		if (mInited) {
			SubwayEntrance[] sedata = nativeGetResultAsSubwayEntrance(start, end);
			if (sedata.length > 0) {
				return sedata;
			}
		}
		return null;
	}

	private static native boolean nativeInit(int paramInt1, int paramInt2, int paramInt3,
			BusQuery.Listener paramListener);

	private static native void nativeCleanup();

	private static native void nativeSetMode(int paramInt);

	private static native int nativeGetMode();

	private static native void nativeSetHost(String paramString);

	private static native void nativeSetWmrId(int paramInt);

	private static native int nativeGetWmrId();

	private static native void nativeQueryBusLinesByKeyword(String paramString, int paramInt,
			boolean paramBoolean);

	private static native void nativeQueryBusLinesByPosition(int paramInt1, int paramInt2, int paramInt3);

	private static native void nativeQueryBusLinesByStation(String paramString, int paramInt);

	private static native void nativeQueryBusLineDetail(String paramString);

	private static native void nativeQueryStationsByKeyword(String paramString, int paramInt,
			boolean paramBoolean);

	private static native void nativeQueryStationsByPosition(int paramInt1, int paramInt2, int paramInt3);

	private static native void nativeQuerySubwayEntrances(String paramString);

	private static native void nativeQueryBusRoutes(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4, int paramInt5, int paramInt6);

	private static native void nativeQueryBusRoutesWalkOnly(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4, int paramInt5, int paramInt6);

	private static native void nativeCancel();

	private static native int nativeGetResultNumber();

	private static native BusLine[] nativeGetResultAsBusLine(int paramInt1, int paramInt2);

	private static native BusStation[] nativeGetResultAsBusStation(int paramInt1, int paramInt2);

	private static native BusRoute[] nativeGetResultAsBusRoute(int paramInt1, int paramInt2);

	private static native SubwayEntrance[] nativeGetResultAsSubwayEntrance(int paramInt1, int paramInt2);
}
