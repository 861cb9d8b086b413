package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;

import java.util.List;

/**
 * Tasks of one calendar day, from any of the task modules, in the rows of the customer-visit
 * list. Business-expansion tasks ("businessfind") show no distance, and a distance is only shown
 * once one has been computed (above 0).
 */
public class MBCalendarTaskListAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 数据源 */
	private List<TaskSubBean> taskList;
	/** 当前类型 **/
	private int taskType;

	public MBCalendarTaskListAdapter(Context context, int taskType,
			List<TaskSubBean> taskList) {
		this.context = context;
		this.taskType = taskType;
		this.taskList = taskList;
	}

	/**
	 * Replaces the type and data; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setUpdateDate(int taskType, List<TaskSubBean> taskList) {
		this.taskType = taskType;
		this.taskList = taskList;
	}

	@Override
	public int getCount() {
		return taskList != null ? taskList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomView customView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customer_visit_listitem, null);
			customView = new CustomView();
			customView.textOrder = (TextView) convertView.findViewById(R.id.text_order);
			customView.textName = (TextView) convertView.findViewById(R.id.text_name);
			customView.textDesc = (TextView) convertView.findViewById(R.id.text_desc);
			customView.textTop = (TextView) convertView.findViewById(R.id.text_top);
			customView.textNumber = (TextView) convertView.findViewById(R.id.text_number);
			customView.textProcess = (TextView) convertView.findViewById(R.id.text_process);
			customView.textDate = (TextView) convertView.findViewById(R.id.text_date);
			customView.textDistance = (TextView) convertView.findViewById(R.id.text_distance);
			customView.imageIcon = (ImageView) convertView.findViewById(R.id.image_poi);
			customView.imageArrow = (ImageView) convertView.findViewById(R.id.image_arrow);
			convertView.setTag(customView);
		} else {
			customView = (CustomView) convertView.getTag();
		}
		TaskSubBean task = taskList.get(position);

		// 序号: position 0 shows "01.", position 9 shows "10.".
		if (position < 9) {
			customView.textOrder.setText("0" + (position + 1) + ".");
		} else {
			customView.textOrder.setText((position + 1) + ".");
		}
		// 名称 / 客户
		customView.textName.setText(task.getName());
		customView.textDesc.setText(task.getClientName());

		// 置顶
		if (task.getIsTop() == 1) {
			customView.textTop.setText("置顶");
			customView.textTop.setVisibility(View.VISIBLE);
		} else {
			customView.textTop.setVisibility(View.GONE);
		}

		// 重复 / 单次: only task type 1 repeats.
		if (task.getTaskType() == 1) {
			customView.textNumber
					.setBackgroundResource(R.drawable.textview_style_number_repeat);
			customView.textNumber.setText("重复");
		} else {
			customView.textNumber
					.setBackgroundResource(R.drawable.textview_style_number_once);
			customView.textNumber.setText("单次");
		}

		// 进度: the list type 3 (finished) or 4 (time limit) overrides each task's status.
		customView.imageArrow.setVisibility(View.VISIBLE);
		if (taskType == 3) {
			customView.textProcess.setText("已完成");
			customView.textProcess
					.setBackgroundResource(R.drawable.textview_style_un_process);
		} else if (taskType == 4) {
			customView.textProcess.setText("已过期");
			customView.textProcess
					.setBackgroundResource(R.drawable.textview_style_un_process);
			customView.imageArrow.setVisibility(View.INVISIBLE);
		} else if (task.getStatus() == 2) {
			customView.textProcess.setText("进行中");
			customView.textProcess
					.setBackgroundResource(R.drawable.textview_style_process);
		} else if (task.getStatus() == 3) {
			customView.textProcess.setText("已完成");
			customView.textProcess
					.setBackgroundResource(R.drawable.textview_style_un_process);
		} else {
			customView.textProcess.setText("未开始");
			customView.textProcess
					.setBackgroundResource(R.drawable.textview_style_un_process);
		}

		// 时间: the date part of the end time, "2020-01-02 18:00:00" shows "至2020-01-02".
		String endDate = task.getEndTime();
		if (endDate != null && endDate.indexOf(" ") != -1) {
			endDate = endDate.substring(0, endDate.indexOf(" "));
		}
		customView.textDate.setText("至" + endDate);

		// 距离, two decimals: 1.234 shows "1.23km".
		double distance = task.getDistance();
		if (distance > 0 && !"businessfind".equals(task.getModule())) {
			customView.imageIcon.setVisibility(View.VISIBLE);
			customView.textDistance.setVisibility(View.VISIBLE);
			customView.textDistance.setText(String.format("%.2f", distance) + "km");
		} else {
			customView.imageIcon.setVisibility(View.GONE);
			customView.textDistance.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 存放列表项控件句柄
	 */
	class CustomView {
		TextView textOrder;
		TextView textName;
		TextView textTop;
		TextView textDesc;
		TextView textNumber;
		TextView textProcess;
		TextView textDate;
		TextView textDistance;
		ImageView imageIcon;
		ImageView imageArrow;
	}
}
