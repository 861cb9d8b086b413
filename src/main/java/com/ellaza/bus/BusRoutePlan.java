/*
 * Bundles start and end points with a LineShift value and an Option value; BusQuery.queryBusRoutes
 * and queryBusRoutesWalkOnly unpack it into six ints.
 */
package com.ellaza.bus;

import android.graphics.Point;

public class BusRoutePlan {
	public class LineShift {
		public static final int day = 0;
		public static final int night = 1;
		public static final int mix = 2;
	}

	public class Option {
		public static final int lessWalking = 0;
		public static final int lessTransfer = 1;
		public static final int fastest = 2;
		public static final int avoidSubway = 3;
	}

	public Point startPoint;
	public Point endPoint;
	public int shift;
	public int userOption;

	/**
	 * Leaves both points null; set them before passing the plan to a query or calling toString,
	 * since both dereference them.
	 */
	public BusRoutePlan() {
	}

	public BusRoutePlan(Point startPoint, Point endPoint, int shift,
			int userOption) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.shift = shift;
		this.userOption = userOption;
	}

	/**
	 * Rebuilds a plan from raw coordinates, the same six values the query methods send out.
	 */
	private BusRoutePlan(int startX, int startY, int endX, int endY, int shift,
			int userOption) {
		this.startPoint = new Point(startX, startY);
		this.endPoint = new Point(endX, endY);
		this.shift = shift;
		this.userOption = userOption;
	}

	public String toString() {
		return "{ " + "startPoint: " + this.startPoint.toString() + "; "
				+ "endPoint: " + this.endPoint.toString() + "; " + "shift=: "
				+ this.shift + "; " + "userOptoin: " + this.userOption + "}";
	}
}
