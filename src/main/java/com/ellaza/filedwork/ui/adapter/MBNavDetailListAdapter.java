/*
 * Shows a route's turn-by-turn steps as list rows, each with an icon, the step title and, for
 * middle steps, a distance. When the list is non-null, row 0 gets the start icon and the last row
 * gets the end icon, whatever those items hold. Every other row takes its icon from
 * MNaviElements.imgActions, using the item's iconId as the index. Rows are recycled through a
 * CustomView holder stored as the view's tag.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.filedwork.MBCustomerVisitMapActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.util.MNaviElements;
import com.ellaza.map.MapRenderer;
import com.ellaza.navi.RouteDescriptionItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MBNavDetailListAdapter extends BaseAdapter {

	private ArrayList<RouteDescriptionItem> mRouteDetailItems = null;
	private Context context;
	private MBCustomerVisitMapActivity mma;
	private MapRenderer mRenderer;

	/**
	 * The context is cast to MBCustomerVisitMapActivity, so this adapter can only be built with
	 * that activity. Any other context throws ClassCastException here.
	 */
	public MBNavDetailListAdapter(Context context, MapRenderer renderer,
			ArrayList<RouteDescriptionItem> mRouteDetailItems) {
		super();
		this.context = context;
		this.mma = (MBCustomerVisitMapActivity) context;
		this.mRouteDetailItems = mRouteDetailItems;
		this.mRenderer = renderer;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never asks getView for a position.
		return (mRouteDetailItems != null) ? mRouteDetailItems.size() : 0;

	}

	@Override
	public Object getItem(int position) {
		return mRouteDetailItems != null ? mRouteDetailItems.get(position)
				: null;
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
					R.layout.nav_detail_listitem, null);
			convertView.setTag(_view);
		} else {
			_view = (CustomView) convertView.getTag();
		}

		_view.itemLayout = (RelativeLayout) convertView
				.findViewById(R.id.layout_grid);
		_view.imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
		_view.textDetail = (TextView) convertView
				.findViewById(R.id.text_nav_detail);
		_view.textDistance = (TextView) convertView
				.findViewById(R.id.tv_distance);

		// Position 0 is tested before the last position, so a one-item list shows the start icon
		// and never the end icon.
		if (mRouteDetailItems != null && position == 0) {

			_view.imageIcon.setBackgroundResource(R.drawable.img_start);
			_view.textDistance.setText("");
			_view.textDetail.setText(mRouteDetailItems.get(position).title);

		} else if (mRouteDetailItems != null
				&& position == mRouteDetailItems.size() - 1) {

			_view.imageIcon.setBackgroundResource(R.drawable.img_end);
			_view.textDistance.setText("");
			_view.textDetail.setText(mRouteDetailItems.get(position).title);

		} else {
			RouteDescriptionItem currentItem = mRouteDetailItems.get(position);

			// The distance is divided by 1000.0 and shown with at most two decimals and the 千米
			// suffix. For example, 1234 becomes 1.234 and shows as "1.23千米", and 2000 shows as
			// "2千米".
			double flen = currentItem.distance / 1000.0;

			DecimalFormat df = new DecimalFormat("#.##千米");

			String sPos = "0";

			if (position < 10) {
				sPos += position; // 不足两位时前面补0
			} else {
				sPos = String.valueOf(position);
			}
			
			// iconId is used directly as an index into imgActions, so it must be within that
			// array's bounds.
			_view.imageIcon
					.setBackgroundResource(MNaviElements.imgActions[currentItem.iconId]);
			// Start and end rows clear textDistance, so a recycled row does not keep the distance
			// text from a middle step.
			_view.textDistance.setText(df.format(flen));
			_view.textDetail.setText(mRouteDetailItems.get(position).title);

		}

		return convertView;
	}

	/**
	 * Holds the row's views for reuse. getView still looks each one up again on every bind.
	 */
	class CustomView {
		RelativeLayout itemLayout;
		ImageView imageIcon;
		TextView textDetail;
		TextView textDistance;
	}

}
