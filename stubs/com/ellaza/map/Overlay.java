/*
 * Stand-in for com.ellaza.map.Overlay of the maker's map SDK: the common part of the shapes a
 * renderer can hold (colour, layer, visibility). It keeps what it is given; nothing is drawn.
 */
package com.ellaza.map;

public class Overlay {
	private int mColor;
	private int mLayer;
	private boolean mHidden = false;

	/** @param color 0xAARRGGBB */
	public void setColor(int color) {
		mColor = color;
	}

	public void setLayer(int layer) {
		mLayer = layer;
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}
}
