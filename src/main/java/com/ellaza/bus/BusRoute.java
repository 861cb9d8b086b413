/*
 * Describes one transit plan found by a route query: summary text, costs, travel time, distance
 * and an ordered array of segments whose runtime classes may be BusSegment or BusWalkSegment, both
 * subclasses of BusSegmentBase. toString delegates to each segment's own toString, so the output
 * shows the subclass fields.
 */
package com.ellaza.bus;

public class BusRoute {
	public String transferBrief;
	public String transferDetail;
	public float transferCost;
	public float taxiCost;
	public boolean isNight;
	public int travelTime;
	public int distance;
	public BusSegmentBase[] segments;

	private BusRoute(String transferBrief, String transferDetail,
			float transferCost, float taxiCost, boolean isNight, int travelTime, int distance,
			BusSegmentBase[] segments) {
		this.transferBrief = transferBrief;
		this.transferDetail = transferDetail;
		this.transferCost = transferCost;
		this.taxiCost = taxiCost;
		this.isNight = isNight;
		this.travelTime = travelTime;
		this.distance = distance;
		this.segments = segments;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder("{Brief: "+ this.transferBrief+"; detail: " + this.transferDetail+ 
				"; transferCost: " + this.transferCost
				+ "; taxiCost: " + this.taxiCost + "; isNight: " + this.isNight 
				+ "; travelTime: " + this.travelTime +"; distance: " + this.distance
				+"; " + "{segmentsNum=" + this.segments.length);

		// segments must be non-null; an empty array prints segmentsNum=0 and no entries.
		for (int i = 0; i < this.segments.length; i++) {
			builder.append("; " + this.segments[i].toString());
		}

		builder.append("}}");
		return builder.toString();
	}

}
