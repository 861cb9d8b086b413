/*
 * Common parent of route segments; type defaults to 0 unless a subclass constructor assigns it.
 */
package com.ellaza.bus;

public class BusSegmentBase {
	public int type = 0;

	public String toString() {
		return "{Type: " + this.type + "}";
	}
}
