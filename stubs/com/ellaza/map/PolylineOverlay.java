/*
 * Stand-in for com.ellaza.map.PolylineOverlay of the maker's map SDK: a line through world
 * points, closed into a ring when asked. It keeps what it is given; nothing is drawn.
 */
package com.ellaza.map;

import android.graphics.Point;

public class PolylineOverlay extends Overlay {
	private final Point[] mPoints;
	private final boolean mClosed;
	private int mStrokeStyle;
	private int mOutlineColor;
	private float mWidth;

	public PolylineOverlay(Point[] points, boolean closed) {
		mPoints = points;
		mClosed = closed;
	}

	public void setStrokeStyle(int style) {
		mStrokeStyle = style;
	}

	public void setOutlineColor(int color) {
		mOutlineColor = color;
	}

	public void setWidth(float width) {
		mWidth = width;
	}
}
