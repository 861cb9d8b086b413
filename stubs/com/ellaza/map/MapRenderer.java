/*
 * Stand-in for com.ellaza.map.MapRenderer of the maker's map SDK, whose renderer is native and is
 * not rebuilt. This one draws nothing: it keeps the centre, zoom level, annotations and overlays it
 * is given and converts between world and screen coordinates for a viewport of the map view's
 * size. World units are degrees x 100000; level 0 is the closest view (one world unit per pixel)
 * and every level up doubles the units per pixel.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MapRenderer {
	public static final float MIN_ZOOM_LEVEL = 0.0f;
	public static final float MAX_ZOOM_LEVEL = 14.0f;

	private final Point mCenter = new Point();
	private float mZoomLevel = MAX_ZOOM_LEVEL;
	private int mWidth = 0;
	private int mHeight = 0;
	private final List<Annotation> mAnnotations = new ArrayList<Annotation>();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	/** Sets the size in pixels of the view the map fills. */
	public void setViewport(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setWorldCenter(Point center) {
		mCenter.set(center.x, center.y);
	}

	/** The level is kept within MIN_ZOOM_LEVEL and MAX_ZOOM_LEVEL. */
	public void setZoomLevel(float level) {
		mZoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, level));
	}

	public float getZoomLevel() {
		return mZoomLevel;
	}

	/**
	 * Centres the map on the area and picks the closest level at which the whole area fits the
	 * viewport. Before the viewport has a size only the centre changes.
	 */
	public void fitWorldArea(Rect area) {
		mCenter.set(area.centerX(), area.centerY());
		if (mWidth > 0 && mHeight > 0) {
			double unitsPerPixel = Math.max((double) Math.abs(area.width()) / mWidth,
					(double) Math.abs(area.height()) / mHeight);
			float level = MIN_ZOOM_LEVEL;
			if (unitsPerPixel > 1) {
				level = (float) (Math.log(unitsPerPixel) / Math.log(2));
			}
			setZoomLevel(level);
		}
	}

	public Point screen2World(PointF screen) {
		double scale = unitsPerPixel();
		return new Point((int) Math.round(mCenter.x + (screen.x - mWidth / 2.0) * scale),
				(int) Math.round(mCenter.y - (screen.y - mHeight / 2.0) * scale));
	}

	public PointF world2Screen(Point world) {
		double scale = unitsPerPixel();
		return new PointF((float) (mWidth / 2.0 + (world.x - mCenter.x) / scale),
				(float) (mHeight / 2.0 - (world.y - mCenter.y) / scale));
	}

	public void addAnnotation(Annotation annotation) {
		if (!mAnnotations.contains(annotation)) {
			mAnnotations.add(annotation);
		}
	}

	public void removeAnnotation(Annotation annotation) {
		mAnnotations.remove(annotation);
	}

	/** The annotations held, in the order they were added. */
	public List<Annotation> getAnnotations() {
		return new ArrayList<Annotation>(mAnnotations);
	}

	public void addOverlay(Overlay overlay) {
		if (!mOverlays.contains(overlay)) {
			mOverlays.add(overlay);
		}
	}

	public void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	private double unitsPerPixel() {
		return Math.pow(2, mZoomLevel);
	}
}
