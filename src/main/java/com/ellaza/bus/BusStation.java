/*
 * Represents a bus or subway stop with its id, name, position and an array of BusLine objects, as
 * returned by BusQuery.getResultAsStation.
 */
package com.ellaza.bus;

import android.graphics.Point;

public class BusStation {
	public class Type {
		public static final int unknow = 0;
		public static final int subway = 1;
		public static final int bus = 2;
	}

	public int type;
	private String id;
	public String name;
	public Point pos;
	public BusLine[] lines;

	public String getId() {
		return id;
	}

	private BusStation(int type, String id, String name, BusLine[] lines, int x, int y) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.lines = lines;
		// The position arrives as two ints and is wrapped in a Point here.
		this.pos = new Point(x, y);
	}

	public String toString() {
		StringBuilder builder = new StringBuilder("{Id: " + this.id + "; type: " + this.type
				+ "; name: " + this.name + "; pos: " + this.pos.toString() + "; " + "{lineNum: "
				+ this.lines.length);

		// Each line prints through BusLine.toString, so lines must be non-null and every element
		// must have its station and point arrays set.
		for (int i = 0; i < this.lines.length; i++) {
			builder.append("; " + this.lines[i].toString());
		}

		builder.append("}}");
		return builder.toString();
	}
}
