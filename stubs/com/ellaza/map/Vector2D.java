/*
 * Stand-in for com.ellaza.map.Vector2D of the maker's map SDK: a pair of floats, used for the
 * icon pivots of annotations and the anchor of their callouts (fractions of the icon size).
 */
package com.ellaza.map;

public class Vector2D {
	public float x;
	public float y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
