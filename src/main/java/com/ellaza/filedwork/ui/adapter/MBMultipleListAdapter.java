package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.ClientListBean;

import java.util.List;

/**
 * Multi-select list of customers, stores or business areas. Each row's box shows the item's flag;
 * the screen toggles the box through the row's ViewHolder and writes the flag back itself.
 */
public class MBMultipleListAdapter extends BaseAdapter {
	private List<ClientListBean.ClientListSubBean> list;
	private Context context;

	/**
	 * @param list
	 *            may be null, which shows an empty list
	 */
	public MBMultipleListAdapter(List<ClientListBean.ClientListSubBean> list,
			Context context) {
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
					R.layout.listview_multiple_select_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClientListBean.ClientListSubBean bean = list.get(position);
		holder.tv.setText(bean.getText());
		holder.cb.setChecked(bean.getFlag());
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public CheckBox cb;
	}
}
