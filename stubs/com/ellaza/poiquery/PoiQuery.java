/*
 * Stand-in for com.ellaza.poiquery.PoiQuery of the maker's map SDK, the process-wide entry to the
 * native search engine, which is not part of this build. init needs NativeEnv, as the engine does,
 * and only marks the module initialised.
 */
package com.ellaza.poiquery;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.NativeEnv;

public class PoiQuery {
	private static PoiQuery mInstance = null;
	private boolean mInited = false;

	public static PoiQuery getInstance() {
		if (mInstance == null) {
			mInstance = new PoiQuery();
		}
		return mInstance;
	}

	private PoiQuery() {
	}

	public void init(PoiQueryInitParams params) throws InitializationException {
		if (!NativeEnv.isInited()) {
			throw new InitializationException(
					"NativeEnv is not initialized, so that PoiQuery cann't be initialized!");
		}
		mInited = true;
	}
}
