package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellaza.filedwork.R;

import java.util.List;

/**
 * Rows of the single-select picker that shows names but selects by id: the names and ids are
 * parallel lists, and the row whose id equals the selected id is checked.
 */
public class MBSingleSpinnerIdAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private String selectedId;
	private List<String> listId;

	/**
	 * @param selectedId
	 *            the chosen id, or null when nothing is chosen yet
	 */
	public MBSingleSpinnerIdAdapter(List<String> list, Context context,
			String selectedId, List<String> listId) {
		this.list = list;
		this.context = context;
		this.selectedId = selectedId;
		this.listId = listId;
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
					R.layout.listview_single_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_list_item);
			holder.check = (RadioButton) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position));
		holder.check.setChecked(listId.get(position).equals(selectedId));
		return convertView;
	}

	public static class ViewHolder {
		TextView tv;
		RadioButton check;
	}
}
