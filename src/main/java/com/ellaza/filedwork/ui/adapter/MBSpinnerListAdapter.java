package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.ui.custom.spinner.ViewHolder;

/**
 * One text row per string of the spinner popup.
 */
public class MBSpinnerListAdapter extends BaseAdapter {
	private Context context;
	private String[] strArray;

	public MBSpinnerListAdapter(Context context, String[] strArray) {
		this.context = context;
		this.strArray = strArray;
	}

	@Override
	public int getCount() {
		return strArray != null ? strArray.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return strArray[position];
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
					R.layout.spinner_item_layout, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(strArray[position]);
		return convertView;
	}
}
