/*
 * Stand-in for com.ellaza.navi.NaviSession of the maker's map SDK, the front of the native route
 * planning and guidance engine, which is not part of this build. The session keeps its state
 * (paused, mode, sound, the route taken) and answers every route request with the engine's
 * route-planning-failed event (EVENT_ROUTE_FAILED with a RouterErrorInfo), delivered to the event
 * handler on the main thread after the request returns. No route is ever made up.
 */
package com.ellaza.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.NativeEnv;

import java.lang.reflect.Constructor;

public class NaviSession {
	/** Event of a route request that failed; the data is a RouterErrorInfo. */
	private static final int EVENT_ROUTE_FAILED = 5;

	public interface EventHandler {
		void onNaviSessionEvent(int event, Object data);
	}

	private static NaviSession mInstance = null;

	private boolean mInited = false;
	private EventHandler mEventHandler = null;
	private NaviSessionParams mParams = null;
	private Handler mMainHandler = null;
	private boolean mPaused = false;
	private int mNaviMode = 0;
	private boolean mSoundEnabled = true;
	private boolean mDestinationOrientation = false;
	private boolean mManualStartState = true;
	private RouteBase mRoute = null;

	public static NaviSession getInstance() {
		if (mInstance == null) {
			mInstance = new NaviSession();
		}
		return mInstance;
	}

	private NaviSession() {
	}

	public void init(Context context, EventHandler handler, NaviSessionParams params)
			throws InitializationException {
		if (!NativeEnv.isInited()) {
			throw new InitializationException(
					"NativeEnv is not initialized, so that NaviSession cann't be initialized!");
		}
		mEventHandler = handler;
		mParams = params;
		mMainHandler = new Handler(Looper.getMainLooper());
		mPaused = false;
		mRoute = null;
		mInited = true;
	}

	public void cleanup() {
		mInited = false;
		mEventHandler = null;
		mRoute = null;
	}

	public boolean isInited() {
		return mInited;
	}

	/**
	 * Asks for routes for the plan. The engine that would compute them is not part of this build,
	 * so the answer is always the failure event, with RouterErrorInfo.Type.ComputeFailed.
	 */
	public void startRoute(RoutePlan plan) {
		if (!mInited) {
			return;
		}
		final EventHandler handler = mEventHandler;
		final RouterErrorInfo error = newRouterErrorInfo(RouterErrorInfo.Type.ComputeFailed, null);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onNaviSessionEvent(EVENT_ROUTE_FAILED, error);
			}
		});
	}

	/** RouterErrorInfo is built by the engine through its private constructor. */
	private static RouterErrorInfo newRouterErrorInfo(int errType, String errString) {
		try {
			Constructor<RouterErrorInfo> constructor = RouterErrorInfo.class.getDeclaredConstructor(
					int.class, String.class);
			constructor.setAccessible(true);
			return constructor.newInstance(errType, errString);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void takeRoute(RouteBase route) {
		mRoute = route;
	}

	public RouteBase getRoute() {
		return mRoute;
	}

	public void removeRoute() {
		mRoute = null;
	}

	public void pauseNavi() {
		mPaused = true;
	}

	public void resumeNavi() {
		mPaused = false;
	}

	public boolean isNaviPaused() {
		return mPaused;
	}

	/** @param mode 0 offline, 1 online */
	public void setNaviMode(int mode) {
		mNaviMode = mode;
	}

	public int getNaviMode() {
		return mNaviMode;
	}

	public void enableSound(boolean enable) {
		mSoundEnabled = enable;
	}

	public void enableDestinationOrientation(boolean enable) {
		mDestinationOrientation = enable;
	}

	/** Leaves the state in which guidance waits for the user to start it. */
	public void endManeualStartState() {
		mManualStartState = false;
	}

	/** No simulated drive is ever started here. */
	public boolean isInSimulation() {
		return false;
	}

	public void endSimulation() {
	}

	/*
	 * The engine's GPS-log player. No log can be played without the engine: nothing loads and
	 * there are no frames.
	 */
	public void GPSDebuggerLoad(String fileName) {
	}

	public int GPSDebuggerGetFrameNumber() {
		return 0;
	}

	public void GPSDebuggerSetSpeed(int speed) {
	}

	public void GPSDebuggerPlay() {
	}
}
