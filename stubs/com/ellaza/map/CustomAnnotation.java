/*
 * Stand-in for com.ellaza.map.CustomAnnotation of the maker's map SDK: an annotation whose icon
 * is a bitmap supplied by the app. The bitmap may be null (a resource that did not decode).
 */
package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CustomAnnotation extends Annotation {
	private final Bitmap mIcon;

	public CustomAnnotation(int zLevel, Point position, int id, Vector2D pivot, Bitmap icon) {
		super(zLevel, position, id, pivot);
		mIcon = icon;
	}

	public Bitmap getIcon() {
		return mIcon;
	}
}
