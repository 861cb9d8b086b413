package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;

import java.util.List;

/**
 * Check-in places of the attendance rule, one text per row as the screen built it, e.g.
 * "Office(200.0米)".
 */
public class MBAttendanceRuleAdapter extends BaseAdapter {
	private Context context;
	private List<String> placeList;

	public MBAttendanceRuleAdapter(Context context, List<String> placeList) {
		this.context = context;
		this.placeList = placeList;
	}

	@Override
	public int getCount() {
		return placeList != null ? placeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return placeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textAddress;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.attendance_rule_item, null);
			textAddress = (TextView) convertView.findViewById(R.id.text_address);
			convertView.setTag(textAddress);
		} else {
			textAddress = (TextView) convertView.getTag();
		}
		textAddress.setText(placeList.get(position));
		return convertView;
	}
}
