/*
 * Stand-in for com.ellaza.mapdal.PoiFavorite of the maker's map SDK: a named point, as the map
 * view reports a tapped annotation and as route planning takes way points.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

public class PoiFavorite {
	public String name;
	public String address;
	/** World position (degrees x 100000). */
	public Point pos;
	/** The caller's number for the point (the tag of the annotation it came from). */
	public int type;
}
