/*
 * Stand-in for com.ellaza.map.CalloutStyle of the maker's map SDK: the look of the bubble shown
 * above an annotation. The renderer draws nothing, so the values are only kept with the
 * annotation.
 */
package com.ellaza.map;

import android.graphics.Color;

public class CalloutStyle {
	/** Icon of the bubble's left button; 0 means no button. */
	public int leftIcon;
	/** Icon of the bubble's right button; 0 means no button. */
	public int rightIcon;
	/** Where the bubble sits on the annotation icon, as fractions of the icon size. */
	public Vector2D anchor = new Vector2D(0.5f, 0.0f);
	public int titleColor = Color.BLACK;
}
