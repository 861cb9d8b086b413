package com.ellaza.filedwork.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean.ItemInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Cells of one month of the attendance calendar: six weeks starting on the Sunday on or before
 * the 1st, matching the Sunday-first header of WeekGridViewAdapter. Each cell is a LinearLayout
 * with id 5000 + position. A day of the shown month that has an entry in the attendance map,
 * keyed by its date as "yyyy-MM-dd", carries that ItemInfo as the cell's tag and shows a mark:
 * overtime when isWork is 0 (a rest day), normal when checkStatus is 1, otherwise an exception.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	/** 格子 id 的起始值,格子 id 为 5000 + position */
	private static final int CELL_ID_BASE = 5000;
	/** 六周 */
	private static final int CELL_COUNT = 42;
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private Context context;
	private int width;
	/** 当前显示的月份(Calendar.MONTH) */
	private int iMonthViewCurrentMonth;
	/** 每个格子的日期 */
	private ArrayList<Date> titles;
	private Calendar calToday = Calendar.getInstance();
	private Map<String, ItemInfo> attendanceMap;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

	public CalendarGridViewAdapter(Context context, Calendar cal) {
		this(context, cal, null);
	}

	/**
	 * @param cal
	 *            any day of the month to show; it is not changed
	 * @param attendanceMap
	 *            签到数据, keyed by "yyyy-MM-dd"; may be null
	 */
	public CalendarGridViewAdapter(Context context, Calendar cal,
			Map<String, ItemInfo> attendanceMap) {
		this.context = context;
		this.attendanceMap = attendanceMap;
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Cells are about square: a 720 px wide display gives 102 px high cells.
		width = display.getWidth() / 7;
		titles = getDates(cal);
	}

	/**
	 * For example a month whose 1st is a Wednesday starts its grid three days earlier, on the
	 * Sunday before.
	 */
	private ArrayList<Date> getDates(Calendar cal) {
		Calendar start = Calendar.getInstance();
		start.setTime(cal.getTime());
		start.set(Calendar.DAY_OF_MONTH, 1);
		iMonthViewCurrentMonth = start.get(Calendar.MONTH);
		start.add(Calendar.DAY_OF_MONTH,
				-(start.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		ArrayList<Date> dates = new ArrayList<Date>();
		for (int i = 0; i < CELL_COUNT; i++) {
			dates.add(start.getTime());
			start.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call, so a cell never keeps another day's tag.
		LinearLayout iv = new LinearLayout(context);
		iv.setId(CELL_ID_BASE + position);
		iv.setOrientation(LinearLayout.VERTICAL);
		iv.setGravity(Gravity.CENTER);
		iv.setBackgroundColor(Color.WHITE);
		iv.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, width));

		Date date = titles.get(position);
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(date);
		boolean inMonth = calCalendar.get(Calendar.MONTH) == iMonthViewCurrentMonth;

		// 日期
		TextView dayText = new TextView(context);
		dayText.setGravity(Gravity.CENTER);
		dayText.setText(String.valueOf(calCalendar.get(Calendar.DAY_OF_MONTH)));
		if (!inMonth) {
			dayText.setTextColor(Color.LTGRAY);
		} else {
			dayText.setTextColor(Color.BLACK);
		}
		if (equalsDate(calToday, calCalendar)) {
			dayText.setBackgroundResource(R.drawable.calendar_current_day);
		}
		iv.addView(dayText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 签到状态
		if (inMonth && attendanceMap != null) {
			ItemInfo item = attendanceMap.get(dateFormat.format(date));
			if (item != null) {
				iv.setTag(item);
				ImageView stateImage = new ImageView(context);
				if (item.getIsWork() == 0) {
					stateImage.setImageResource(R.drawable.attendance_overtime);
				} else if (item.getCheckStatus() == 1) {
					stateImage.setImageResource(R.drawable.attendance_normal);
				} else {
					stateImage.setImageResource(R.drawable.attendance_exception);
				}
				int size = width / 4;
				iv.addView(stateImage, new LinearLayout.LayoutParams(size, size));
			}
		}
		return iv;
	}

	private boolean equalsDate(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
