/*
 * Binds a list of report-related tasks to rows showing name, aim, description and status. The aim
 * is prefixed with a bracketed label picked from the task type. The status string "0" to "3" is
 * turned into a text label. Row views are looked up once at inflation and kept in a ViewHolder tag
 * for recycled rows.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.ReportRelationTaskBean;

import java.util.ArrayList;

public class MBReportRelationTaskAdapter extends BaseAdapter {

	/*
	 * 
	 * 1、声明成员变量，存储数据源，构造函数中对数据源进行初始化
	 * 
	 * 2、getCount(),getItem把数据源的数据信息告诉ViewAdapter getCount()，告诉数据项的数量
	 * getItem()告诉数据项的对象
	 * 
	 * 3、getView方法里面实现了BaseAdapter与每个子界面的绑定
	 */

	private Context context;
	private ArrayList<ReportRelationTaskBean> reportList;

	public MBReportRelationTaskAdapter(Context context,
			ArrayList<ReportRelationTaskBean> reportList) {
		super();
		this.context = context;
		this.reportList = reportList;
	}

	@Override
	public int getCount() {
		// reportList must be non-null, because size() is called on it directly.
		return reportList.size();
	}

	@Override
	public Object getItem(int position) {
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.relation_task_item, null);
			viewHolder.taskDescrite = (TextView) convertView
					.findViewById(R.id.task_descripbe);
			viewHolder.taskAim = (TextView) convertView
					.findViewById(R.id.task_aim);
			viewHolder.taskName = (TextView) convertView
					.findViewById(R.id.task_name);
			viewHolder.taskStatus = (TextView) convertView
					.findViewById(R.id.task_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// tag starts empty, so a task type other than the three known ones shows the aim with no
		// prefix. For example, type "shopinspect" with aim "X" shows "(店面)X". getTaskType and
		// getTaskStatus must not return null, since equals is called on their results.
		String tag ="";
		if (reportList.get(position).getTaskType().equals("customervisit")) {
			tag = "(客户)";
		}
		if (reportList.get(position).getTaskType().equals("shopinspect")) {
			tag = "(店面)";
		}
		if (reportList.get(position).getTaskType().equals("businessfind")) {
			tag = "(拓展)";
		}
		viewHolder.taskName.setText(reportList.get(position).getTaskName());
		viewHolder.taskAim.setText(tag+reportList.get(position).getTaskAim());
		viewHolder.taskDescrite.setText(reportList.get(position)
				.getTaskDescripte());
		// Only statuses "0" to "3" set a label; any other status clears the text on the
		// recycled view.
		if (reportList.get(position).getTaskStatus().equals("0")) {
			viewHolder.taskStatus.setText("草稿");
		}else if (reportList.get(position).getTaskStatus().equals("1")) {
			viewHolder.taskStatus.setText("未处理");
		}else if (reportList.get(position).getTaskStatus().equals("2")) {
			viewHolder.taskStatus.setText("处理中");
		}else if (reportList.get(position).getTaskStatus().equals("3")) {
			viewHolder.taskStatus.setText("完成");
		}else {
			viewHolder.taskStatus.setText("");
		}

		return convertView;
	}

	/**
	 * Filled once when a row is inflated, then taken back from the view tag on reuse.
	 */
	public class ViewHolder {
		TextView taskName;
		TextView taskAim;
		TextView taskDescrite;
		TextView taskStatus;
	}

}
