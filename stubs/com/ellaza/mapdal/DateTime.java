/*
 * Stand-in for com.ellaza.mapdal.DateTime of the maker's map SDK. Only RouteBase names it, as the
 * type its native traffic-time getter returns; nothing reads a member of it.
 */
package com.ellaza.mapdal;

public class DateTime {
}
