/*
 * Stand-in for com.ellaza.map.CircleOverlay of the maker's map SDK: a filled circle around a world
 * point. It keeps what it is given; nothing is drawn.
 */
package com.ellaza.map;

import android.graphics.Point;

public class CircleOverlay extends Overlay {
	private final Point mCenter = new Point();
	private float mRadius;
	private int mBorderColor;

	public CircleOverlay(Point center, float radius) {
		mCenter.set(center.x, center.y);
		mRadius = radius;
	}

	/** The point is copied, so later changes to the caller's Point do not move the circle. */
	public void setCenter(Point center) {
		mCenter.set(center.x, center.y);
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
	}
}
