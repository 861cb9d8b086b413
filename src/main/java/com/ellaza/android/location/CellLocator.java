package com.ellaza.android.location;

/**
 * 基站定位。
 */
final class CellLocator {

	private CellLocator() {
	}

	/**
	 * 基站定位完成的通知。
	 */
	interface CellLocatorListener {
		void onCellLocated();
	}
}
