/*
 * Feeds an expandable list of people grouped by string keys. Group i is the key group[i], and its
 * children are the list that result maps to that key. Group rows show the key, an up or down arrow
 * for the expanded state, and the child count in brackets. Child rows show a person's name with
 * two buttons. One button opens MBTrackShowActivity with the person's id; the other returns that
 * id to the caller under result code 10001. Both buttons finish the hosting activity, so mContext
 * must be an Activity, and an MBPersonTrackListActivity for the track button.
 */
package com.ellaza.filedwork.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.filedwork.MBPersonTrackListActivity;
import com.ellaza.filedwork.MBTrackShowActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TrackContactsBean;

import java.util.List;
import java.util.Map;

public class MBPersonTrackListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private String[] group;
	private Map<String, List<TrackContactsBean.ChildBean>> result;

	public MBPersonTrackListAdapter(Context mContext, String[] _group,
			Map<String, List<TrackContactsBean.ChildBean>> _result) {
		super();
		this.group = _group;
		this.mContext = mContext;
		this.result = _result;
	}

	@Override
	public int getGroupCount() {
		// A null or empty group array gives zero groups, and getChildrenCount then gives zero as
		// well.
		return group != null && group.length > 0 ? group.length : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group key with no list in result has no children, as getGroupView also assumes.
		List<TrackContactsBean.ChildBean> children = group != null && group.length > 0 ? result
				.get(group[groupPosition]) : null;
		return children != null ? children.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes the group's key maps to a list in result. getChildrenCount reports zero for keys
		// that do not, so the list never asks for such children.
		return result.get(group[groupPosition]).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is only its position inside its group, so every group's children are numbered
		// 0, 1, 2 and so on.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled group row is reused as is. Its arrow, title and count are all reset below, so
		// none of them keeps a previous group's value.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_expand_list, null);
		}

		if (isExpanded) {
			convertView.findViewById(R.id.expandable_img).setBackgroundResource(
					R.drawable.up);
		} else {
			convertView.findViewById(R.id.expandable_img).setBackgroundResource(
					R.drawable.down);
		}
		TextView color = (TextView) convertView
				.findViewById(R.id.expandable_text);
		color.setText(getGroup(groupPosition).toString());

		// The count label shows the list size, and is cleared when the group has no list.
		TextView size = (TextView) convertView
				.findViewById(R.id.expandable_size);
		if (result.get(group[groupPosition]) != null) {
			int root = result.get(group[groupPosition]).size();
			// For example, a group whose list holds three people shows "(3)".
			size.setText("(" + root+")");
		} else {
			size.setText("");
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		TrackContactsBean.ChildBean item = result.get(group[groupPosition])
				.get(childPosition);
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.track_person_listitem, null);
		}

		String name = item.getDname();
		String isline = item.getIsline();
		// id is final so both click listeners capture this bind's person. The listeners are
		// replaced on every bind, so a recycled row never acts on an earlier person's id.
		final String id = item.getDid();

		TextView contact = (TextView) convertView
				.findViewById(R.id.text_contacts_name);
		contact.setText(name);

		Button showTrack = (Button) convertView
				.findViewById(R.id.btn_person_track);
		showTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The id goes into the bundle under "monitor_id". switchView receives the bundle
				// with the target class, and the list activity then finishes.
				bundle.putString("monitor_id", id);
				((MBPersonTrackListActivity) mContext).switchView(mContext,
						MBTrackShowActivity.class, bundle);
				((Activity) mContext).finish();
			}
		});
		Button btnMap = (Button) convertView
				.findViewById(R.id.btn_person_position);
		btnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the id back as "monitor_id" with result code 10001 and closes the list.
				// The activity that started it receives the id in onActivityResult.
				Intent resultMsg = new Intent();
				resultMsg.putExtra("monitor_id", id);
				((Activity) mContext).setResult(10001, resultMsg);
				((Activity) mContext).finish();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
