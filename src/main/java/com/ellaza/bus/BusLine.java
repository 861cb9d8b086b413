/*
 * Holds one bus or subway line as returned by BusQuery's line getters: descriptive fields kept as
 * strings, parallel arrays of station ids and names, and two point lists built from flat
 * coordinate arrays. The constructor is private, so code outside the class cannot create
 * instances; BusQuery.getResultAsBusLine is where callers obtain them, and
 * BusQuery.queryBusLineDetail reads the id back through getId.
 */
package com.ellaza.bus;

import android.graphics.Point;

public class BusLine {
	/**
	 * Private with a getter only; BusQuery.queryBusLineDetail sends this value when asking for a
	 * line's details.
	 */
	private String id;
	public String name;
	public int type;
	public String oppositeLineId;
	public String startStation;
	public String endStation;
	public String length;
	public String card;
	public String rule;
	public String price;
	public String origTimeSpan;
	public String destTimeSpan;
	public String company;
	public String interval;
	public String rushTimeInterval;
	public String monthTicket;
	public String airCoditioner;
	/**
	 * Index i of stationIds and stationNames describes the same station; toString requires
	 * stationNames to be at least as long as stationIds.
	 */
	public  String[] stationIds;
	public String[] stationNames;
	public Point[] stationPositions;
	public Point[] points;

	public String getId() {
		return id;
	}

	public class Type {

		public static final int none = 0;
		public static final int subway = 1;
		public static final int bus = 2;
		public static final int walk = 3;
	}

	private BusLine(String id, String name, int type, String oppositeLineId, String startStation,
			String endStation, String length, String card, String rule, String price, String origTimeSpan,
			String destTimeSpan, String company, String interval, String rushTimeInterval,
			String monthTicket, String airCoditioner, String[] stationIds, String[] stationNames,
			int[] stationPositionData, int[] pointData) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.oppositeLineId = oppositeLineId;
		this.startStation = startStation;
		this.endStation = endStation;
		this.length = length;
		this.card = card;
		this.rule = rule;
		this.price = price;
		this.origTimeSpan = origTimeSpan;
		this.destTimeSpan = destTimeSpan;
		this.company = company;
		this.interval = interval;
		this.rushTimeInterval = rushTimeInterval;
		this.monthTicket = monthTicket;
		this.airCoditioner = airCoditioner;
		this.stationIds = stationIds;
		this.stationNames = stationNames;
		// Coordinates arrive flattened as x0, y0, x1, y1, so the point count is half the length;
		// for {10, 20, 30, 40} the loop builds (10, 20) and (30, 40). The length must be even:
		// with an odd length the last pair reads one past the end and throws
		// ArrayIndexOutOfBoundsException.
		this.stationPositions = new Point[(stationPositionData.length >> 1)];
		for (int i = 0; i < stationPositionData.length; i += 2) {
			this.stationPositions[i >> 1] = new Point(stationPositionData[i], stationPositionData[i + 1]);
		}
		// Same pairing as for the station positions; an empty pointData gives an empty points
		// array.
		this.points = new Point[(pointData.length >> 1)];
		for (int i = 0; i < pointData.length; i += 2) {
			this.points[i >> 1] = new Point(pointData[i], pointData[i + 1]);
		}
	}

	public String toString() {
		StringBuilder builder = new StringBuilder("{Id: " + this.id + "; name: " + this.name + "; type: "
				+ this.type + "; oppositeLineId: " + this.oppositeLineId + "; startStation: "
				+ this.startStation + "; endStation: " + this.endStation + "; length=" + this.length
				+ "; card: " + this.card + "; rule: " + this.rule + "; price: " + this.price
				+ "; origTimeSpan: " + this.origTimeSpan + "; destTimeSpan: " + this.destTimeSpan
				+ "; company: " + this.company + "; interval: " + this.interval + "; rushTimeInterval: "
				+ this.rushTimeInterval + "; monthTicket: " + this.monthTicket + "; airConditionar: "
				+ this.airCoditioner + "; {" + "stationNum: " + this.stationIds.length + ";");

		// Each station prints as an (id, name) pair taken from the two parallel arrays.
		for (int i = 0; i < this.stationIds.length; i++) {
			builder.append("(" + this.stationIds[i] + ", " + this.stationNames[i] + ")");
		}

		builder.append("}; {" + "pointsNum: " + this.points.length + ";");
		for (int i = 0; i < this.points.length; i++) {
			builder.append(this.points[i].toString());
		}

		builder.append("}}");
		return builder.toString();
	}

}
