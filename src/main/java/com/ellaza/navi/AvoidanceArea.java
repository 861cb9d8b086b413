/*
 * Named rectangle holder; the public constructor sets id to -1, while the private one builds the
 * Rect from four edges with a given id.
 */
package com.ellaza.navi;

import android.graphics.Rect;

public class AvoidanceArea {
	public String name;
	public Rect area;
	public int id;

	public AvoidanceArea(Rect rt, String name) {
		area = rt;
		this.name = name;
		this.id = -1;
	}

	private AvoidanceArea(int left, int top, int right, int bottom,
			String name, int id) {
		this.area = new Rect(left, top, right, bottom);
		this.name = name;
		this.id = id;
	}
}
