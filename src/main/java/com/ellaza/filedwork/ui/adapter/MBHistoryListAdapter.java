/*
 * Lists the visit feedback history of a task, one row per entry, reusing rows through a CustomView
 * tag. Each row shows a date and a visit ordinal counted down from the list size: with 5 entries,
 * position 0 reads 第5次拜访 and position 4 reads 第1次拜访. It also shows check-in and check-out clock
 * times. DateUtils.daysBetween decides whether the check-out time gets a day-of-month prefix.
 * Every timestamp is parsed with TIME_FORMAT and re-formatted through DateUtils.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistorySubBean;
import com.ellaza.filedwork.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class MBHistoryListAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 数据源 */
	ArrayList<TaskFeedbackHistorySubBean> taskBeanList;

	/**
	 * The pattern the stored timestamps are parsed with; the two patterns below are display
	 * formats only.
	 */
	private final static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private final static String DATE_FORMAT = "yyyy-MM-dd";
	private final static String TIME_FORMAT_HOUR = "HH:mm:ss";

	public MBHistoryListAdapter(Context context,
			ArrayList<TaskFeedbackHistorySubBean> taskBeanList) {
		this.context = context;
		this.taskBeanList = taskBeanList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return taskBeanList != null ? taskBeanList.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes the list is non-null.
		return taskBeanList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomView custotmView = null;
		if (convertView == null) {
			custotmView = new CustomView();
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.task_history_listitem,
					null);

			convertView.setTag(custotmView);
		} else {
			custotmView = (CustomView) convertView.getTag();
		}

		// Widgets are looked up again on each bind even when the row is reused.
		final TaskFeedbackHistorySubBean task = taskBeanList.get(position);
		// 完成日期
		custotmView.textFinishTime = (TextView) convertView
				.findViewById(R.id.text_finish_time);
		// 拜访次序
		custotmView.textOrder = (TextView) convertView
				.findViewById(R.id.text_order);
		// 签到
		custotmView.textCheckInTime = (TextView) convertView
				.findViewById(R.id.text_checkin_time);

		// 签退
		custotmView.textCheckoutTime = (TextView) convertView
				.findViewById(R.id.text_checkout_time);
		String finishTime = task.getLastUpdateTime();// 完成时间
		String checkInTime = task.getCheckoutTime();// 签到时间
		String checkOutTime = task.getCheckinTime();// 签退时间

		// The value is parsed into a Date with the full pattern and formatted back with the
		// date-only pattern, so the time part is dropped.
		finishTime = DateUtils.getFormatDateTime(DateUtils.getFormatDateTime(
				checkInTime, TIME_FORMAT), DATE_FORMAT);
		custotmView.textFinishTime.setText(finishTime);
		// 拜访次序是按照时间倒叙排列
		custotmView.textOrder.setText("第" + (taskBeanList.size() - position)
				+ "次拜访");
		// Stays 0 when parsing throws, which leaves the check-out time without a day prefix.
		long time = 0;
		try {
			time = DateUtils.daysBetween(checkInTime, checkOutTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 格式化时间,更换显示格式
		checkInTime = DateUtils.getFormatDateTime(DateUtils.getFormatDateTime(
				checkInTime, TIME_FORMAT), TIME_FORMAT_HOUR);
		// The parsed Date is kept because it is formatted twice: once for the clock time and once
		// for the day of month.
		Date chkOutTimeDate = DateUtils.getFormatDateTime(checkOutTime,
				TIME_FORMAT);
		checkOutTime = DateUtils.getFormatDateTime(chkOutTimeDate,
				TIME_FORMAT_HOUR);

		custotmView.textCheckInTime.setText(checkInTime);
		// A positive day difference prefixes the two-digit day from "dd": day 7 gives "07日"
		// followed by the clock time.
		if (time > 0) {
			// 格式化时间,更换显示格式
			String s = DateUtils.getFormatDateTime(chkOutTimeDate, "dd");
			checkOutTime = s + "日" + checkOutTime;
		}
		custotmView.textCheckoutTime.setText(checkOutTime);
		return convertView;
	}

	/**
	 * 存放列表项控件句柄
	 * 
	 */
	class CustomView {
		/** 拜访次序 */
		TextView textOrder;
		/** 完成时间 */
		TextView textFinishTime;
		/** 签到时间 **/
		TextView textCheckInTime;
		/** 签退时间 */
		TextView textCheckoutTime;

	}

}
