/*
 * Describes a riding leg of a route: the line taken, its duration, the stations passed as parallel
 * id and name arrays, and the path decoded from a flat x, y array. The inherited type field is set
 * from the constructor argument.
 */
package com.ellaza.bus;

import android.graphics.Point;

public class BusSegment extends BusSegmentBase {

	public String lineName;
	public int duration;
	public String[] stationIds;
	public String[] stationNames;
	public Point[] points;

	private BusSegment(int type, String lineName, int duration,
			String[] stationIds, String[] stationNames, int[] pointData) {
		this.type = type;
		this.lineName = lineName;
		this.duration = duration;
		this.stationIds = stationIds;
		this.stationNames = stationNames;
		// Pairs are read as in BusLine, so pointData must have even length.
		this.points = new Point[(pointData.length >> 1)];
		for (int i = 0; i < pointData.length; i += 2) {
			this.points[i >> 1] = new Point(pointData[i], pointData[i + 1]);
		}
	}

	public String toString() {
		StringBuilder builder = new StringBuilder("{Type: " + this.type
				+ "; lineName: " + this.lineName + "; duration: "
				+ this.duration + "; " + "{" + "stationNum: "
				+ this.stationIds.length);

		for (int i = 0; i < this.stationIds.length; i++) {
			builder.append(";(" + this.stationIds[i] + ", "
					+ this.stationNames[i] + ")");
		}

		builder.append("}}");
		return builder.toString();
	}
}
