/*
 * Shows report history rows, reusing each row's widgets through a ViewHolder kept in the view's
 * tag. Each row shows a type label for codes "1", "2" or "3" and the report date up to its first
 * space. It also shows the report content and the score.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.ReportHistoryListBean;

import java.util.List;

/**
 * 查询报告历史记录的Adapter类
 */
public class MBHistoryReportAdapter extends BaseAdapter {

	/**上下文*/
	private Context context;
	/**结果值*/
	private List<ReportHistoryListBean> reportList;

	/**
	 * 构造函数
	 * @param context
	 * @param reportList
	 */
	public MBHistoryReportAdapter(Context context,
			List<ReportHistoryListBean> reportList) {
		this.context = context;
		this.reportList = reportList;
	}

	@Override
	public int getCount() {
		// Assumes a non-null list; a null one throws here.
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.report_history_item, null);
			holder.reportContent = (TextView) convertView
					.findViewById(R.id.text_report_content);
			holder.reportDate = (TextView) convertView
					.findViewById(R.id.text_report_date);
			holder.reportType = (TextView) convertView
					.findViewById(R.id.text_report_type);
			holder.reportScore = (TextView) convertView
					.findViewById(R.id.text_report_score);
			convertView.setTag(holder);
		} else {
			// The split on a space below keeps only the date part of the report date; text without
			// a space is shown whole.
			holder = (ViewHolder) convertView.getTag();
		}

		// 报告类型
		if (reportList.get(position).getReportType().equals("1")) {
			// Codes other than "1" to "3" set no text, so a recycled row keeps its earlier label.
			holder.reportType.setText("日报");
		} else if (reportList.get(position).getReportType().equals("2")) {
			holder.reportType.setText("周报");
		} else if (reportList.get(position).getReportType().equals("3")) {
			holder.reportType.setText("月报");
		}
		// 报告日期
		holder.reportDate.setText(reportList.get(position).getReportDate()
				.split(" ")[0]);
		// 报告内容
		holder.reportContent.setText(reportList.get(position)
				.getReportContent());
		// 报告得分
		holder.reportScore
				.setText(reportList.get(position).getReportScore());

		// Content and score are written on every bind, so recycled rows never show stale values
		// for them.
		return convertView;
	}

	/**
	 * 报告查询列表历史记录ViewHolder类
	 * 
	 */
	public class ViewHolder {

		/**
		 * 报告内容
		 */
		TextView reportContent;

		/**
		 * 报告类型
		 */
		TextView reportType;

		/**
		 * 报告时间
		 */
		TextView reportDate;

		/**
		 * 报表评分
		 */
		TextView reportScore;
	}

}
