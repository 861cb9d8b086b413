/*
 * Shows a track history list, one row per entry, putting each entry's getDay and getWk values into
 * two text views. Rows are recycled through a CustomView tag, and the text views are looked up
 * again on each bind.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TrackHistoryBean;

import java.util.List;

public class MBTrackHistoryAdapter extends BaseAdapter {

	private Context context;
	List<TrackHistoryBean.TrackHistorySubBean> taskBeanList;

	public MBTrackHistoryAdapter(Context context,
			List<TrackHistoryBean.TrackHistorySubBean> taskBeanList) {
		super();
		this.context = context;
		this.taskBeanList = taskBeanList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return taskBeanList != null ? taskBeanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return taskBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomView _view = null;
		if (convertView == null) {
			_view = new CustomView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.track_history_listitem, null);
			convertView.setTag(_view);
		} else {
			_view = (CustomView) convertView.getTag();
		}

		// position is below getCount, so this lookup stays within the list.
		TrackHistoryBean.TrackHistorySubBean historySubBean = taskBeanList
				.get(position);
		_view.textTrackDate = (TextView) convertView
				.findViewById(R.id.text_track_date);
		_view.textTrackDate.setText(historySubBean.getDay());
		_view.textTrackDay = (TextView) convertView
				.findViewById(R.id.text_track_day);
		_view.textTrackDay.setText(historySubBean.getWk());
		return convertView;
	}

	/**
	 * Kept as the row's tag. Its fields are refreshed from the row on every bind, not only at
	 * inflation.
	 */
	class CustomView {
		TextView textTrackDate;
		TextView textTrackDay;
	}

}
