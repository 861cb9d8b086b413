/*
 * Stand-in for com.ellaza.navi.RoutePlan of the maker's map SDK: what a route request asks for
 * (start, destination, way points, rule and whether it is a walking route).
 */
package com.ellaza.navi;

import android.graphics.Point;

import com.ellaza.mapdal.PoiFavorite;

import java.util.ArrayList;

public class RoutePlan {
	public Point startPoint;
	public String startName;
	public Point endPoint;
	public String endName;
	public ArrayList<PoiFavorite> wayPoints = new ArrayList<PoiFavorite>();
	/** 0 recommended, 1 shortest, 2 fastest, 3 cheapest. */
	public int rule;
	public boolean walk;
}
