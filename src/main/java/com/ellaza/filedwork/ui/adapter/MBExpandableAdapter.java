/*
 * Backs an expandable contact list: group names come from the array, in array order, and each name
 * is a key into the map for that group's children. Group rows show an up or down arrow by
 * expansion state, the name cut to fit, and a child count. Child rows show the name cut to fit,
 * the phone number and a call icon. Tapping the icon starts an immediate call, or shows a message
 * when the number is empty or the call fails. The array and map stay owned by the caller, and map
 * keys must match group names exactly.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.ContactsBean;

import java.util.List;
import java.util.Map;

public class MBExpandableAdapter extends BaseExpandableListAdapter {
	/**上下文*/
	private Context mContext;
	/**结果值*/
	Map<String, List<ContactsBean.ChildBean>> result;
	/**
	 * Fixes the order of the groups; each entry is also the lookup key into result.
	 */
	String[] group;

	public MBExpandableAdapter(Context context, String[] group,
			Map<String, List<ContactsBean.ChildBean>> result) {
		this.group = group;
		this.mContext = context;
		this.result = result;
	}

	@Override
	public int getGroupCount() {
		// A null or empty array yields zero groups.
		return group != null && group.length > 0 ? group.length : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group name with no list in the map has no children, as getGroupView also assumes.
		return group != null && group.length > 0 && result.get(group[groupPosition]) != null
				? result.get(group[groupPosition]).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is the plain name string, which getGroupView reads back for display.
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Has no null check on the map entry, so it relies on callers asking only for positions
		// below getChildrenCount.
		return result.get(group[groupPosition]).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their own group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition,
			final boolean isExpanded, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_expand_list, null);
		}
		// The arrow drawable is set on every bind, so a recycled group view follows the current
		// expansion state.
		if (isExpanded) {
			convertView.findViewById(R.id.expandable_img).setBackgroundResource(
					R.drawable.up);
		} else {
			convertView.findViewById(R.id.expandable_img).setBackgroundResource(
					R.drawable.down);
		}
		/** 当名称过长,进行截取  */
		if (getGroup(groupPosition).toString().length() > 12) {
			// Names longer than 12 characters keep their first 11 and gain "...": a 15-character
			// name shows 14 characters, while a 12-character name is shown whole.
			String showText = getGroup(groupPosition).toString().substring(0, 11)
					+ "...";
			((TextView) convertView.findViewById(R.id.expandable_text)).setText(showText);
		} else {
			((TextView) convertView.findViewById(R.id.expandable_text))
					.setText(getGroup(groupPosition).toString());
		}
		// Groups with no map entry clear the count text of a recycled view.
		if (null != result.get(group[groupPosition])) {
			int size = result.get(group[groupPosition]).size();
			TextView sizeText = (TextView) convertView.findViewById(R.id.expandable_size);
			// Shows the child count in brackets, for example "(3)" for three contacts.
			sizeText.setText("(" + size + ")");
		} else {
			((TextView) convertView.findViewById(R.id.expandable_size)).setText("");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The bean is read before the view is reused, so the listener below captures this child's
		// data.
		final ContactsBean.ChildBean childBean = result.get(group[groupPosition]).get(childPosition);
		if (null == convertView) {
			convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.my_expand_child_listitem, null);
		}
		// 获取当前条目的姓名
		final String name = childBean.getName();
		TextView nameText = (TextView) convertView
				.findViewById(R.id.text_contacts_name);
		/** 当姓名过长,进行截取,最多显示五个字符  */
		if (name.length() > 10) {
			// Names longer than 10 characters keep only their first 5 plus "...": an 11-character
			// name shows 8 characters, while a name of 6 to 10 characters is shown whole.
			String childname = name.substring(0, 5) + "...";
			nameText.setText(childname);
		} else {
			nameText.setText(name);
		}
		// 获取当前条目的电话号码
		final String phone = childBean.getPhone();
		TextView numberText = (TextView) convertView
				.findViewById(R.id.text_contacts_number);
		numberText.setText(phone);
		// 获取当前条目的拨打电话图标
		ImageView phoneView = (ImageView) convertView
				.findViewById(R.id.image_contacts_call);
		// A new listener is attached on every bind, replacing the one a recycled view held for its
		// previous contact.
		phoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A null or empty phone shows a message to the user instead of dialling.
					if (phone == null || phone.equals("")) {
						Toast.makeText(mContext, "该用户联系电话为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// ACTION_CALL dials at once and needs the call-phone permission; failures
						// are reported to the user by the catch.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						mContext.startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "拨打电话失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child click events.
		return true;
	}

}
