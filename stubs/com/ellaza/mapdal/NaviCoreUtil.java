/*
 * Stand-in for com.ellaza.mapdal.NaviCoreUtil of the maker's map SDK: the helper that turns a
 * distance in metres into display text.
 */
package com.ellaza.mapdal;

import java.util.Locale;

public class NaviCoreUtil {
	public static class DistanceString {
		public String distanceString;
	}

	/**
	 * Metres below 1000 are shown whole ("850米"), longer distances in kilometres with the given
	 * number of decimals ("1.3公里" for 1280 with 1 decimal). english uses "m" and "km".
	 */
	public static DistanceString distance2String(int distance, int decimals, boolean english) {
		DistanceString result = new DistanceString();
		if (distance < 1000) {
			result.distanceString = distance + (english ? "m" : "米");
		} else {
			result.distanceString = String.format(Locale.US, "%." + decimals + "f", distance / 1000.0)
					+ (english ? "km" : "公里");
		}
		return result;
	}
}
