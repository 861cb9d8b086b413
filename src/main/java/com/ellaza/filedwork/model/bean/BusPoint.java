package com.ellaza.filedwork.model.bean;

import android.graphics.Point;

/**
 * 公交换乘路段Bean
 * type is 1 for a subway, 2 for a bus and 3 for a walking segment; points is the segment's line.
 */
public class BusPoint {
	private int type;
	private Point[] points;

	public BusPoint(int type, Point[] points) {
		this.type = type;
		this.points = points;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Point[] getPoints() {
		return points;
	}

	public void setPoints(Point[] points) {
		this.points = points;
	}
}
