/*
 * Stand-in for com.ellaza.poiquery.ReverseGeocoderDetail of the maker's map SDK: the place a
 * reverse geocoding found. The engine is not part of this build, so nothing fills one.
 */
package com.ellaza.poiquery;

public class ReverseGeocoderDetail {
	public String poiName;
	public String poiAddress;
}
