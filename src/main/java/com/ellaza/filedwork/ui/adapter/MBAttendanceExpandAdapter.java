package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.AttendanceContactListBean;

import java.util.List;
import java.util.Map;

/**
 * Attendance staff list: the groups are the names in the array, in that order, and each group's
 * members are looked up in the map by that name and shown by account name.
 */
public class MBAttendanceExpandAdapter extends BaseExpandableListAdapter {
	/** 上下文 */
	private Context mContext;
	/** 组名 */
	private String[] group;
	/** 组名 -> 组员 */
	private Map<String, List<AttendanceContactListBean.ChildBean>> result;

	public MBAttendanceExpandAdapter(Context context, String[] group,
			Map<String, List<AttendanceContactListBean.ChildBean>> result) {
		this.mContext = context;
		this.group = group;
		this.result = result;
	}

	@Override
	public int getGroupCount() {
		return group != null ? group.length : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<AttendanceContactListBean.ChildBean> children = result
				.get(group[groupPosition]);
		return children != null ? children.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return result.get(group[groupPosition]).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group,
					null);
		}
		ImageView groupIcon = (ImageView) convertView
				.findViewById(R.id.groupIcon);
		groupIcon.setImageResource(isExpanded ? R.drawable.up : R.drawable.down);
		// 组名加人数,如 "销售部(3)"
		TextView groupText = (TextView) convertView.findViewById(R.id.groupto);
		groupText.setText(group[groupPosition] + "("
				+ getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.child,
					null);
		}
		AttendanceContactListBean.ChildBean childBean = result.get(
				group[groupPosition]).get(childPosition);
		TextView nameText = (TextView) convertView.findViewById(R.id.childto);
		nameText.setText(childBean.getAccountName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the list's OnChildClickListener to be called.
		return true;
	}
}
