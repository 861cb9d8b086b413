/*
 * Binds a list of TaskSubBean records to list rows, reusing inflated rows through a CustomView
 * stored as the row's tag. Each row shows a zero-padded order number, the task name and client, a
 * top badge, a single/repeat label, a progress label, the end date and, for modules other than
 * 102, the distance in km. The progress label is chosen first by the adapter-wide taskType and
 * only then by the task's own status. setUpdateDate replaces taskType and the list together but
 * does not redraw, so callers follow it with notifyDataSetChanged.
 */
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

public class MBCustomerVisitListAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 数据源 */
	private List<TaskSubBean> taskList;
	/** 当前类型 **/
	private int taskType;

	/**
	 * Read only in getView, where the value 102 turns off the distance display.
	 */
	private int module;

	public MBCustomerVisitListAdapter(Context context, int taskType,
			List<TaskSubBean> taskList, int module) {
		this.context = context;
		this.taskType = taskType;
		this.taskList = taskList;
		this.module = module;
	}

	/**
	 * Both values are swapped in one call so the tab type always matches the list it labels; the
	 * list view redraws only after notifyDataSetChanged.
	 */
	public void setUpdateDate(int taskType, List<TaskSubBean> taskList) {
		this.taskType = taskType;
		this.taskList = taskList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row in that case.
		return taskList != null ? taskList.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position rather than the TaskSubBean, so callers needing the bean must index
		// their own list.
		return position;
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
		// A CustomView is created only when a row is first inflated; on reuse the one stored in
		// the tag is taken back, although its widgets are looked up again below on every bind.
		CustomView custotmView = null;
		if (convertView == null) {
			custotmView = new CustomView();
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.customer_visit_listitem,
					null);
			convertView.setTag(custotmView);
		} else {
			custotmView = (CustomView) convertView.getTag();
		}

		final TaskSubBean task = taskList.get(position);
		// 序号
		custotmView.textOrder = (TextView) convertView
				.findViewById(R.id.text_order);
		// Positions 0 to 8 get a leading zero: position 0 shows "01." and position 8 shows "09.",
		// while position 9 shows "10." through the else branch.
		if (position < 9) {
			custotmView.textOrder.setText("0" + (position + 1) + ".");
		} else {
			custotmView.textOrder.setText(new StringBuilder(String
					.valueOf(position + 1)).append(".").toString());
		}

		// 名称
		custotmView.textName = (TextView) convertView
				.findViewById(R.id.text_name);
		// 客户
		custotmView.textDesc = (TextView) convertView
				.findViewById(R.id.text_desc);
		String name = task.getName();
		String desc = task.getClientName();
		custotmView.textName.setText(name);
		custotmView.textDesc.setText(desc);
		// 置顶
		custotmView.textTop = (TextView) convertView
				.findViewById(R.id.text_top);
		custotmView.imageArrow = (ImageView) convertView
				.findViewById(R.id.image_arrow);
		boolean top = false;
		// Only an isTop value of exactly 1 shows the badge; every other value hides it with GONE.
		if (task.getIsTop() == 1) {
			top = true;
		}
		if (top) {
			custotmView.textTop.setText("置顶");
			custotmView.textTop.setVisibility(View.VISIBLE);

		} else {
			custotmView.textTop.setVisibility(View.GONE);
		}
		// 重复
		custotmView.textNumber = (TextView) convertView
				.findViewById(R.id.text_number);
		// 重复 单次 判断
		boolean single = false;
		// This is the task's own type, not the adapter's taskType field: 1 shows the repeat label,
		// and any other value, 0 included, shows the single label.
		if (task.getTaskType() == 1) {
			single = false;
		} else {
			single = true;
		}
		if (single) {
			custotmView.textNumber
					.setBackgroundResource(R.drawable.textview_style_number_once);
			custotmView.textNumber.setText("单次");
		} else {
			custotmView.textNumber
					.setBackgroundResource(R.drawable.textview_style_number_repeat);
			custotmView.textNumber.setText("重复");
		}
		// 进度
		int status = task.getStatus();
		custotmView.textProcess = (TextView) convertView
				.findViewById(R.id.text_process);

		// The adapter-wide type takes precedence over the task status: 3 shows completed, 4 shows
		// expired and hides the arrow, and any other value falls through to the per-task status
		// below.
		if (taskType == 3) {
			custotmView.textProcess.setText("已完成");
			custotmView.textProcess
					.setBackgroundResource(R.drawable.textview_style_un_process);
			custotmView.imageArrow.setVisibility(View.VISIBLE);
		} else if (taskType == 4) {
			custotmView.textProcess.setText("已过期");
			custotmView.textProcess
					.setBackgroundResource(R.drawable.textview_style_un_process);
			custotmView.imageArrow.setVisibility(View.INVISIBLE);
		} else {
			custotmView.imageArrow.setVisibility(View.VISIBLE);
			// Statuses other than 1, 2 or 3 clear the progress text and background so a recycled
			// row keeps nothing from an earlier task.
			if (status == 2) {
				custotmView.textProcess
						.setBackgroundResource(R.drawable.textview_style_process);
				custotmView.textProcess.setText("进行中");
				custotmView.imageArrow.setVisibility(View.VISIBLE);
			} else if (status == 1
					|| status == 3) {
				custotmView.textProcess.setText("未开始 ");
				custotmView.textProcess
						.setBackgroundResource(R.drawable.textview_style_un_process);
				custotmView.imageArrow.setVisibility(View.VISIBLE);
			} else {
				custotmView.textProcess.setText("");
				custotmView.textProcess.setBackgroundResource(0);
			}
		}

		// 时间
		custotmView.textDate = (TextView) convertView
				.findViewById(R.id.text_date);
		String startDate = task.getStartTime();// 开始时间
		// The text up to the first space is kept as the date part; a value with no space makes
		// indexOf return -1 and substring throw StringIndexOutOfBoundsException.
		startDate = startDate.substring(0, startDate.indexOf(" "));
		String endDate = task.getEndTime();// 结束时间
		endDate = endDate.substring(0, endDate.indexOf(" "));
		// Only the end date is shown, after the 至 prefix.
		custotmView.textDate.setText("至" + endDate);
		// 距离
		custotmView.textDistance = (TextView) convertView
				.findViewById(R.id.text_distance);
		custotmView.imageIcon = (ImageView) convertView
				.findViewById(R.id.image_poi);
		// Hidden at the start of each bind so a recycled row does not keep the icon from an
		// earlier task.
		custotmView.imageIcon.setVisibility(View.GONE);
		Double distance = task.getDistance();
		// 模块102不显示距离
		if (distance != null) {
			if (module != 102) {
				custotmView.imageIcon.setVisibility(View.VISIBLE);
				// Formatted to two decimals in the default locale, so 3.456 becomes "3.46" and is
				// shown as "3.46km".
				String temp = String.format("%.2f", distance);
				custotmView.textDistance.setVisibility(View.VISIBLE);
				custotmView.textDistance.setText(temp + "km");
			}
		} else {
			custotmView.imageIcon.setVisibility(View.GONE);
			custotmView.textDistance.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 存放列表项控件句柄
	 * 
	 */
	class CustomView {
		/** 序号 */
		TextView textOrder;
		/** 名称 */
		TextView textName;
		/** 置顶 */
		TextView textTop;
		/** 描述 */
		TextView textDesc;
		/** 单次 */
		TextView textNumber;
		/** 状态 */
		TextView textProcess;
		/** time */
		TextView textDate;
		/** distance */
		TextView textDistance;
		/** 图片 **/
		ImageView imageIcon;
		/** 箭头 **/
		ImageView imageArrow;

	}

}
