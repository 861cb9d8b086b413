/*
 * Stand-in for com.ellaza.poiquery.ReverseGeocoder of the maker's map SDK, which asks the native
 * search engine for the place at a point. That engine is not part of this build: every request is
 * answered with the failure event (EVENT_FAILED, error ERROR_FAILED), delivered to the event
 * handler on the main thread after start returns, with the user data given to the constructor.
 */
package com.ellaza.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

public class ReverseGeocoder {
	/** Event of a failed request. */
	private static final int EVENT_FAILED = 3;
	/** Error: the place could not be found. */
	private static final int ERROR_FAILED = 2;

	public interface EventHandler {
		void onReverseGeoRequest(ReverseGeocoder geocoder, int event, int errorNo, Object userData);
	}

	private final EventHandler mEventHandler;
	private final Object mUserData;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mMode = 0;
	private ReverseGeocoderDetail mResult = null;

	public ReverseGeocoder(EventHandler handler, Object userData) {
		mEventHandler = handler;
		mUserData = userData;
	}

	/** @param mode 0 online, 1 offline */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void start(Point point) {
		mResult = null;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mEventHandler.onReverseGeoRequest(ReverseGeocoder.this, EVENT_FAILED, ERROR_FAILED,
						mUserData);
			}
		});
	}

	/** The place found by the last request; null, as no request succeeds. */
	public ReverseGeocoderDetail getResult() {
		return mResult;
	}
}
