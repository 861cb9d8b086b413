package com.ellaza.filedwork.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

/**
 * Month grid of the attendance calendar: seven equal columns, one per weekday, separated by
 * one-pixel grey lines that show through the spacing.
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		init();
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setNumColumns(7);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER_VERTICAL);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
		// Taps are handled by the screen's gesture detector, so no cell highlight is drawn.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalScrollBarEnabled(false);
	}
}
