package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;

import java.util.List;
import java.util.Map;

/**
 * Preview of a feedback template: each row shows a field's name ("key") and the kind of input it
 * takes ("value"), e.g. "备注" and "大文本".
 */
public class MBFeedbackPriviewAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	public MBFeedbackPriviewAdapter(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feedback_item, null);
			holder = new ViewHolder();
			holder.textKey = (TextView) convertView.findViewById(R.id.feedback_key);
			holder.textValue = (TextView) convertView
					.findViewById(R.id.feedback_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.textKey.setText(map.get("key"));
		holder.textValue.setText(map.get("value"));
		return convertView;
	}

	class ViewHolder {
		TextView textKey;
		TextView textValue;
	}
}
