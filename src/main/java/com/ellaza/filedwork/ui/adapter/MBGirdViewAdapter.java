/*
 * Binds a grid menu, where each item is a map with "itemname", "itemimage" and "itemid". Three
 * fixed item ids also read "tasksize", "isVisible" and "newSize". A ViewHolder kept in the view's
 * tag lets recycled cells skip the findViewById lookups. Each cell is sized as a square of the
 * given height. Both counters are hidden on every bind and shown again only for those three ids,
 * so a recycled cell never keeps counters from another item.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.R;

import java.util.HashMap;
import java.util.List;

public class MBGirdViewAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** LayoutInflater */
	private LayoutInflater inflater = null;
	/** 跳转的界面列表 */
	private List<HashMap<String, Object>> list;

	/** 项目的高度 */
	private int height;

	public MBGirdViewAdapter(Context context, List<HashMap<String, Object>> list, int height) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.height = height;
	}

	@Override
	public int getCount() {
		// Assumes a non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gird_item, null);
			// The same value is used for width and height, so each cell is square.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(height, height);

			holder = new ViewHolder();
			holder.itemName = (TextView) convertView.findViewById(R.id.item_text);
			holder.taskCnt = (TextView) convertView.findViewById(R.id.text_task_size);
			holder.newMsgSize = (TextView) convertView.findViewById(R.id.text_new_size);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);

			holder.girdItem = (LinearLayout) convertView.findViewById(R.id.layout_item);
			// Params are set once at inflation; reused cells keep this size.
			holder.girdItem.setLayoutParams(param);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置名称和图片
		holder.itemName.setText(list.get(position).get("itemname").toString());
		// Reset before the id checks so that only the three matching items show counters.
		holder.taskCnt.setVisibility(View.GONE);
		holder.newMsgSize.setVisibility(View.GONE);
		Resources res = context.getResources();
		// "itemimage" must hold a drawable resource id as decimal text; any other text makes
		// parseInt throw NumberFormatException.
		int resid = Integer.parseInt(list.get(position).get("itemimage")
				.toString());
		String itemid = list.get(position).get("itemid").toString();
		// 以下菜单项显示数量和新消息数
		if (itemid.equals("6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c")) {
			holder.taskCnt.setVisibility(View.VISIBLE);
			holder.taskCnt.setText("("
					+ list.get(position).get("tasksize") + ")");
			// equals is called on the stored object, so only a String "2" matches; an Integer 2
			// would not.
			if (list.get(position).get("isVisible").equals("2")) {
				holder.newMsgSize.setVisibility(View.VISIBLE);
				holder.newMsgSize.setText(list.get(position).get("newSize").toString());
			} else {
				holder.newMsgSize.setVisibility(View.GONE);
			}
		}
		if (itemid.equals("294a3b83-5c64-4248-b4ef-c1c359a13680")) {
			holder.taskCnt.setVisibility(View.VISIBLE);
			holder.taskCnt.setText("("
					+ list.get(position).get("tasksize") + ")");
			if (list.get(position).get("isVisible").equals("2")) {
				holder.newMsgSize.setVisibility(View.VISIBLE);
				holder.newMsgSize.setText(list.get(position).get("newSize").toString());
			} else {
				holder.newMsgSize.setVisibility(View.GONE);
			}
		}
		if (itemid.equals("3b026d12-f499-4857-a7f8-5a6fa16e84bd")) {
			holder.taskCnt.setVisibility(View.VISIBLE);
			holder.taskCnt.setText("("
					+ list.get(position).get("tasksize") + ")");
			if (list.get(position).get("isVisible").equals("2")) {
				holder.newMsgSize.setVisibility(View.VISIBLE);
				holder.newMsgSize.setText(list.get(position).get("newSize").toString());
			} else {
				holder.newMsgSize.setVisibility(View.GONE);
			}
		}

		// The image is applied as the view's background, not its source drawable.
		Drawable imgdrawable = res.getDrawable(resid);
		holder.itemImage.setBackgroundDrawable(imgdrawable);
		return convertView;
	}

	// 声明控件元素
	public static class ViewHolder {
		LinearLayout girdItem;
		TextView itemName;
		ImageView itemImage;
		TextView taskCnt;
		TextView newMsgSize;
	}

}
