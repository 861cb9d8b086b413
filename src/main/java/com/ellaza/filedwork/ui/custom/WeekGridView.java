package com.ellaza.filedwork.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

/**
 * One-row grid of weekday names above the attendance calendar, with the same seven columns as
 * CalendarGridView so the names line up with the days.
 */
public class WeekGridView extends GridView {

	public WeekGridView(Context context) {
		super(context);
		init();
	}

	public WeekGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setNumColumns(7);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER_VERTICAL);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		setBackgroundColor(Color.WHITE);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalScrollBarEnabled(false);
	}
}
