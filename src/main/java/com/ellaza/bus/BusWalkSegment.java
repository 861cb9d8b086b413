/*
 * Describes a walking leg of a route: its distance, description text, direction text and the path
 * decoded from flat x, y pairs, with type set through the inherited field.
 */
package com.ellaza.bus;

import android.graphics.Point;

public class BusWalkSegment extends BusSegmentBase {
	public float distance;
	public String desc;
	public String direction;
	public Point[] points;

	private BusWalkSegment(int type, float distance, String desc, String direction, int[] pointData) {
		this.type = type;
		this.distance = distance;
		this.desc = desc;
		this.direction = direction;
		// Same pairing as in BusLine: pointData of length 2n gives n points, and an odd length
		// throws.
		this.points = new Point[(pointData.length >> 1)];
		for (int i = 0; i < pointData.length; i += 2) {
			this.points[i >> 1] = new Point(pointData[i], pointData[i + 1]);
		}
	}

	public String toString() {
		StringBuilder builder = new StringBuilder("{Type: " + this.type + "; distance: "
				+ this.distance + "; desc: " + this.desc + "; direction: " + this.direction + ""
				+ "{pointsNum: " + this.points.length + ";");

		for (int i = 0; i < this.points.length; i++) {
			builder.append(this.points[i].toString());
		}

		builder.append("}}");
		return builder.toString();
	}
}
