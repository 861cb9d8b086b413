/*
 * Stand-in for com.ellaza.mapdal.WorldManager of the maker's map SDK, the engine's store of
 * administrative regions. No region data ships with this build; init only marks the manager ready.
 */
package com.ellaza.mapdal;

public class WorldManager {
	private static WorldManager mInstance = null;
	private boolean mInited = false;

	public static WorldManager getInstance() {
		if (mInstance == null) {
			mInstance = new WorldManager();
		}
		return mInstance;
	}

	private WorldManager() {
	}

	public void init() {
		mInited = true;
	}
}
