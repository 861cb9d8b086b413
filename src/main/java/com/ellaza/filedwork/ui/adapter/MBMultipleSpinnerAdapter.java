package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellaza.filedwork.R;

import java.util.List;

/**
 * Rows of the multi-select picker. A row is checked while its text is in the checked list, which
 * is the picker's own list of chosen keys, so the rows follow the picker's changes.
 */
public class MBMultipleSpinnerAdapter extends BaseAdapter {
	private List<String> list;
	private List<String> checkedList;
	private Context context;

	public MBMultipleSpinnerAdapter(List<String> list, List<String> checkedList,
			Context context) {
		this.list = list;
		this.checkedList = checkedList;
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
					R.layout.listview_multiple_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String text = list.get(position);
		holder.tv.setText(text);
		holder.cb.setChecked(checkedList != null && checkedList.contains(text));
		return convertView;
	}

	public static class ViewHolder {
		private TextView tv;
		private CheckBox cb;

		public CheckBox getCb() {
			return cb;
		}
	}
}
