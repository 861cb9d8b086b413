package com.ellaza.filedwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CalendarListBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.ui.adapter.WeekGridViewAdapter;
import com.ellaza.filedwork.util.CalendarUtil;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 日历 module: a month with the number of the user's tasks on each day, for the task modules
 * the user may use (customer visits, store inspections, business expansion). The arrows change the
 * month; a day of the month opens MBCalendarMsgActivity with its tasks ("Date" = yyyy-MM-dd).
 */
public class MBCalendarActivity extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack, AdapterView.OnItemClickListener {
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final int CELL_COUNT = 42;

	/**
	 * A day of the month shown.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private TextView textCurrentMonth;
	private GridView gridCalendar;
	private HttpLoader taskCount;
	private CalendarListBean calendarBean;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gridCalendar.setAdapter(new TaskCountAdapter(MBCalendarActivity.this, calStartDate,
						calendarBean.getData()));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		findViewById(R.id.btn_provious_page).setOnClickListener(this);
		findViewById(R.id.btn_next_page).setOnClickListener(this);
		textCurrentMonth = (TextView) findViewById(R.id.text_current_month);
		((GridView) findViewById(R.id.week_layout)).setAdapter(new WeekGridViewAdapter(this));
		gridCalendar = (GridView) findViewById(R.id.calendar_main);
		gridCalendar.setOnItemClickListener(this);
		showMonth();
	}

	/**
	 * Shows the month of calStartDate without counts and asks for its counts.
	 */
	private void showMonth() {
		textCurrentMonth.setText(calStartDate.get(Calendar.YEAR) + "年"
				+ CalendarUtil.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1) + "月");
		gridCalendar.setAdapter(new TaskCountAdapter(this, calStartDate, null));
		if (taskCount != null) {
			taskCount.cancel();
		}
		String module = moduleParameter();
		// Without any task module there is nothing to count.
		if (module.length() == 0) {
			return;
		}
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
			return;
		}
		Calendar first = Calendar.getInstance();
		first.setTime(calStartDate.getTime());
		first.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = Calendar.getInstance();
		last.setTime(first.getTime());
		last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
		showProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("module", module);
		map.put("startTime", DateUtils.getFormatDateTime(first.getTime(), DATE_PATTERN));
		map.put("endTime", DateUtils.getFormatDateTime(last.getTime(), DATE_PATTERN));
		map.put("executorId", share.getString("monitorId"));
		taskCount = new HttpLoader(MBHttpURL.getCalendarListUrl(), InterfaceType.CALENDAR_LIST, this, this, map);
		taskCount.start();
	}

	/**
	 * The task modules among the user's permissions, as MBCalendarMsgActivity sends them, e.g.
	 * "customervisit,shopinspect".
	 */
	private String moduleParameter() {
		String parameter = "";
		List<String> listPermissionId = RegexpUtil.string2SceneList(share.getString("permissionid"));
		for (String permission : listPermissionId) {
			if (permission.equals("294a3b83-5c64-4248-b4ef-c1c359a13680")) {// 客户拜访
				parameter += "customervisit" + ",";
			} else if (permission.equals("3b026d12-f499-4857-a7f8-5a6fa16e84bd")) {// 店面巡检
				parameter += "shopinspect" + ",";
			} else if (permission.equals("6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c")) {// 业务拓展
				parameter += "businessfind" + ",";
			}
		}
		if (parameter.length() > 0) {
			parameter = parameter.substring(0, parameter.length() - 1);
		}
		return parameter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_provious_page:
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.add(Calendar.MONTH, -1);
			showMonth();
			break;
		case R.id.btn_next_page:
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.add(Calendar.MONTH, 1);
			showMonth();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Days of the shown month carry their date as the cell's tag; the neighbouring months'
		// days do not open.
		if (view.getTag() instanceof String) {
			Bundle bundle = new Bundle();
			bundle.putString("Date", (String) view.getTag());
			switchView(this, MBCalendarMsgActivity.class, bundle);
		}
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		CalendarListBean bean = (CalendarListBean) object;
		if (bean == null) {
			return;
		}
		String message = bean.getMessage();
		checkMessageState(message);
		if ("0".equals(message)) {
			calendarBean = bean;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	protected void dialogDismissHandler() {
		if (taskCount != null) {
			taskCount.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (taskCount != null) {
			taskCount.cancel();
		}
	}

	/**
	 * Six weeks from the Sunday on or before the 1st, as WeekGridViewAdapter's header; each day
	 * of the month shows its number and, when it has tasks, their count.
	 */
	static class TaskCountAdapter extends BaseAdapter {
		private Context context;
		private int month;
		private List<Date> dates = new ArrayList<Date>();
		private Map<String, Integer> counts;
		private String today = DateUtils.getCurrentDate(DATE_PATTERN);

		TaskCountAdapter(Context context, Calendar cal, Map<String, Integer> counts) {
			this.context = context;
			this.counts = counts;
			Calendar start = Calendar.getInstance();
			start.setTime(cal.getTime());
			start.set(Calendar.DAY_OF_MONTH, 1);
			month = start.get(Calendar.MONTH);
			start.add(Calendar.DAY_OF_MONTH, -(start.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
			for (int i = 0; i < CELL_COUNT; i++) {
				dates.add(start.getTime());
				start.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setBackgroundColor(Color.WHITE);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					parent.getWidth() > 0 ? parent.getWidth() / 7 : AbsListView.LayoutParams.WRAP_CONTENT));
			Calendar day = Calendar.getInstance();
			day.setTime(dates.get(position));
			String date = DateUtils.getFormatDateTime(dates.get(position), DATE_PATTERN);
			boolean inMonth = day.get(Calendar.MONTH) == month;

			TextView dayText = new TextView(context);
			dayText.setGravity(Gravity.CENTER);
			dayText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			dayText.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
			if (date.equals(today)) {
				dayText.setBackgroundResource(R.drawable.calendar_current_day);
			}
			cell.addView(dayText);
			if (inMonth) {
				cell.setTag(date);
				Integer count = counts != null ? counts.get(date) : null;
				if (count != null && count > 0) {
					TextView countText = new TextView(context);
					countText.setGravity(Gravity.CENTER);
					countText.setTextColor(Color.rgb(0x1e, 0x88, 0xe5));
					countText.setText(count + "项");
					cell.addView(countText);
				}
			}
			return cell;
		}
	}

}
