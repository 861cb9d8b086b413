/*
 * Carries the memory size, result limit, search range and listener that BusQuery.init passes to
 * nativeInit.
 */
package com.ellaza.bus;

public class BusQueryInitParams {
	public int desiredMemorySize;
	public int maxResultNumber;
	public int searchRange;
	public BusQuery.Listener callback;

	public BusQueryInitParams(int desiredMemorySize, int maxResultNumber,
			int searchRange, BusQuery.Listener callback) {
		this.desiredMemorySize = desiredMemorySize;
		this.maxResultNumber = maxResultNumber;
		this.searchRange = searchRange;
		this.callback = callback;
	}

	public BusQueryInitParams() {
		// nativeSetDefault fills the fields, then callback is forced to null, so a listener must
		// be assigned afterwards.
		nativeSetDefault(this);
		this.callback = null;
	}

	private static native void nativeSetDefault(BusQueryInitParams param);
}
