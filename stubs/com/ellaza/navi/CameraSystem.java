/*
 * Stand-in for com.ellaza.navi.CameraSystem of the maker's map SDK, the engine's list of road
 * cameras near the car. No camera data ships with this build, so the list is empty.
 */
package com.ellaza.navi;

public class CameraSystem {
	private static int mFilterMode = 0;

	public static void setFilterMode(int mode) {
		mFilterMode = mode;
	}

	public static CameraData[] getCameras() {
		return new CameraData[0];
	}
}
