/*
 * Stand-in for com.ellaza.navi.RouteCollection of the maker's map SDK: the routes a route request
 * produced, one for each plan. The engine is not part of this build, so nothing fills one.
 */
package com.ellaza.navi;

public class RouteCollection {
	public int num;
	public RouteBase[] routes;
}
