/*
 * Lets the user pick one feedback template from a list of checkboxes and return it to the calling
 * activity. Each item's check flag holds the selection. On a user check, the adapter clears every
 * flag and marks that item. It then finishes the activity with the template name and id under
 * result code 10001. The binding field marks checkbox changes made by getView itself. The flag
 * field records whether a preselected template has already been shown. Together they keep these
 * programmatic checks from ending the activity. Tapping a row's detail area instead opens
 * MBFeedBackPreviewActivity for that template.
 */
package com.ellaza.filedwork.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.MBFeedBackPreviewActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.FeedBackTemplateBean;

import java.util.ArrayList;

public class MBSelectTempletListAdapter extends BaseAdapter {

	private ArrayList<FeedBackTemplateBean.FeedBackTemplateSubBean> list;
	/**
	 * Must be non-null; an empty string means no template was preselected.
	 */
	private String templetSelected;
	private LayoutInflater minflater = null;
	private Context context;
	private boolean flag;
	private boolean binding;

	public MBSelectTempletListAdapter(
			ArrayList<FeedBackTemplateBean.FeedBackTemplateSubBean> list,
			String templetSelected, Context context) {
		super();
		this.list = list;
		this.templetSelected = templetSelected;
		// With no preselection, flag starts true, so the first checked event already counts as the
		// user's choice.
		if (templetSelected.equals("")) {
			MBSelectTempletListAdapter.this.setFlag(true);
		}
		this.context = context;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		minflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = minflater.inflate(
					R.layout.receipt_templet_listview, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.receipt_templet_textview);
			holder.layoutDetail = (LinearLayout) convertView
					.findViewById(R.id.receipt_templet_detail);
			holder.cbx = (CheckBox) convertView
					.findViewById(R.id.receipt_templet_single_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String content = list.get(position).getName();
		final String id = list.get(position).getId();
		holder.tv.setText(content);
		// The listener is set before setChecked below, so it also hears the bind's own change. The
		// binding field tells that change apart from a tap.
		holder.cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// A checked event coming from the bind below, or the first one under a
					// preselection, only marks the row and sets flag; it does not finish.
					if (binding || (templetSelected.length() > 0 && !isFlag())) {
						list.get(position).setCheck(true);
						setFlag(true);
					} else {
						resetList(list);
						list.get(position).setCheck(true);
						notifyDataSetChanged();
						Intent resultMsg = new Intent();
						resultMsg.putExtra("templetName", holder.tv.getText());
						resultMsg.putExtra("templetID", list.get(position)
								.getId());
						((Activity) MBSelectTempletListAdapter.this.context)
								.setResult(10001, resultMsg);
						((Activity) MBSelectTempletListAdapter.this.context)
								.finish();
					}
				} else {
					// If the item is still marked, the user is unticking the current selection,
					// which confirms it just like a new choice. An unmarked item, as when getView
					// binds it unchecked, only stays cleared.
					if (list.get(position).isCheck()) {
						resetList(list);
						list.get(position).setCheck(true);
						notifyDataSetChanged();
						Intent resultMsg = new Intent();
						resultMsg.putExtra("templetName", holder.tv.getText());
						resultMsg.putExtra("templetID", list.get(position)
								.getId());
						((Activity) MBSelectTempletListAdapter.this.context)
								.setResult(10001, resultMsg);
						((Activity) MBSelectTempletListAdapter.this.context)
								.finish();
					}else{
						list.get(position).setCheck(false);
					}
				}
			}
		});

		holder.layoutDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MBSelectTempletListAdapter.this.context,
						MBFeedBackPreviewActivity.class);
				// The id and name are read from the list at click time, using the position
				// captured in this bind.
				String feedbackId = list.get(position).getId();
				intent.putExtra("feedbackId", feedbackId);
				intent.putExtra("feedbackName", list.get(position).getName());
				// 启动
				MBSelectTempletListAdapter.this.context.startActivity(intent);
			}
		});
		// CompoundButton.setChecked calls the listener synchronously. binding is true only around
		// this call, so the listener treats the change as restoring state, not as a choice.
		binding = true;
		if (list.get(position).isCheck()) {
			holder.cbx.setChecked(true);
		} else {
			holder.cbx.setChecked(false);
		}
		binding = false;
		return convertView;
	}

	public static class ViewHolder {
		TextView tv;
		CheckBox cbx;
		LinearLayout layoutDetail;
	}

	/**
	 * Clears every item's check flag. Callers then mark one item, so at most one template is
	 * marked after a choice.
	 */
	private void resetList(
			ArrayList<FeedBackTemplateBean.FeedBackTemplateSubBean> list) {
		for (FeedBackTemplateBean.FeedBackTemplateSubBean feedBackTemplateBean : list) {
			feedBackTemplateBean.setCheck(false);
		}
	}
}
