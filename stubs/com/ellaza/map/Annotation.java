/*
 * Stand-in for com.ellaza.map.Annotation of the maker's map SDK: a point marker with a title and
 * a callout bubble. It keeps what it is given; the renderer draws nothing.
 */
package com.ellaza.map;

import android.graphics.Point;

public class Annotation {
	private final int mZLevel;
	private final Point mPosition;
	private final int mId;
	private final Vector2D mPivot;
	private String mTitle;
	private int mTag;
	private boolean mClickable = true;
	private boolean mSelected = false;
	private boolean mHidden = false;
	private boolean mCalloutShown = false;
	private CalloutStyle mCalloutStyle = new CalloutStyle();

	/**
	 * @param zLevel drawing level; a higher level lies on top
	 * @param position world position (degrees x 100000), copied
	 * @param id the caller's number for the annotation
	 * @param pivot point of the icon placed on the position, as fractions of the icon size
	 */
	protected Annotation(int zLevel, Point position, int id, Vector2D pivot) {
		mZLevel = zLevel;
		mPosition = new Point(position);
		mId = id;
		mPivot = pivot;
	}

	public int getZLevel() {
		return mZLevel;
	}

	public Point getPosition() {
		return new Point(mPosition);
	}

	public Vector2D getPivot() {
		return mPivot;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public int getTag() {
		return mTag;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}

	public boolean isHidden() {
		return mHidden;
	}

	public void showCallout(boolean show) {
		mCalloutShown = show;
	}

	/**
	 * Returns the style object itself; callers change its fields and hand it back through
	 * setCalloutStyle.
	 */
	public CalloutStyle getCalloutStyle() {
		return mCalloutStyle;
	}

	public void setCalloutStyle(CalloutStyle style) {
		mCalloutStyle = style;
	}
}
