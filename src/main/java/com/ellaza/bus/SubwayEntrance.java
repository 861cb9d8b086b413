/*
 * Holds one subway entrance's name, nearby points of interest and line name, as returned by
 * BusQuery.getResultAsSubwayEntrance; toString prints all three.
 */
package com.ellaza.bus;

public class SubwayEntrance {
	public String name;
	public String nearbyPois;
	public String lineName;

	private SubwayEntrance(String name, String nearbyPois, String lineName) {
		this.name = name;
		this.nearbyPois = nearbyPois;
		this.lineName = lineName;
	}

	public String toString() {
		return "{Name: " + this.name + "; nearByPois: " + this.nearbyPois + "; lineName: "
				+ this.lineName + "}";
	}
}
