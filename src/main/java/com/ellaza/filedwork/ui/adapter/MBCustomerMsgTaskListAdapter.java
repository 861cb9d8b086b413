/*
 * Lists tasks as rows drawn from TaskSubBean values. Each row has an order number, name, client
 * name, executor, a pinned label, a one-time or repeating badge, a status badge, an end date and
 * an optional distance. Every bind sets both the shown and the hidden case of each optional view,
 * so recycled rows keep no labels from an earlier task. setUpdateDate swaps the list without
 * notifying the view, and getItem and getItemId return the position.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;

import java.util.List;

public class MBCustomerMsgTaskListAdapter extends BaseAdapter {
  private Context            context;
  private List<TaskSubBean> taskList;

  public MBCustomerMsgTaskListAdapter(Context context, List<TaskSubBean> taskList) {
    this.context = context;
    this.taskList = taskList;
  }

  /**
   * Only replaces the list reference; nothing is redrawn until the caller calls
   * notifyDataSetChanged.
   */
  public void setUpdateDate(List<TaskSubBean> taskList) {
    this.taskList = taskList;
  }

  @Override
  public int getCount() {
    return taskList != null ? taskList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder customView;
    if (convertView == null) {
      customView = new ViewHolder();
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.customer_message_taskitem, null);
      convertView.setTag(customView);
    } else {
      customView = (ViewHolder) convertView.getTag();
    }
    TaskSubBean task = taskList.get(position);
    customView.textOrder = (TextView) convertView.findViewById(R.id.text_order);
    // Position 8 prints "09." and position 9 prints "10.".
    if (position < 9) {
      customView.textOrder.setText("0" + (position + 1) + ".");
    } else {
      customView.textOrder.setText((position + 1) + ".");
    }
    
    customView.textName = (TextView) convertView.findViewById(R.id.text_name);
    customView.textDesc = (TextView) convertView.findViewById(R.id.text_desc);
    String name = task.getName();
    String clientName = task.getClientName();
    customView.owner = (TextView) convertView.findViewById(R.id.customer_msg_executor_name);
    customView.owner.setText(task.getExecutorName());
    customView.textName.setText(name);
    customView.textDesc.setText(clientName);
    customView.textTop = (TextView) convertView.findViewById(R.id.text_top);
    // Only an isTop value of exactly 1 shows the pinned label; 0 or any other number hides it.
    boolean show = task.getIsTop() == 1 ? true : false;
    if (show) {
      customView.textTop.setText("置顶");
      customView.textTop.setVisibility(View.VISIBLE);
    } else {
      customView.textTop.setVisibility(View.GONE);
    }
    customView.textNumber = (TextView) convertView.findViewById(R.id.text_number);
    // Task type 1 is a repeating task; anything else is one-time
    boolean oneTime = task.getTaskType() == 1 ? false : true;
    if (oneTime) {
      customView.textNumber.setBackgroundResource(R.drawable.textview_style_number_once);
      customView.textNumber.setText("单次");
    } else {
      customView.textNumber.setBackgroundResource(R.drawable.textview_style_number_repeat);
      customView.textNumber.setText("重复");
    }
    int status = task.getStatus();
    customView.textProcess = (TextView) convertView.findViewById(R.id.text_process);
    // Status 2 uses the process style. 1 and 3 share one label with the un_process style, and 4
    // has another label with the same style. Any other value clears the text and background, so a
    // recycled row keeps nothing from an earlier task.
    if (status == 2) {
      customView.textProcess.setBackgroundResource(R.drawable.textview_style_process);
      customView.textProcess.setText("进行中");
    } else if (status == 1 || status == 3) {
      customView.textProcess.setText("未开始 ");
      customView.textProcess.setBackgroundResource(R.drawable.textview_style_un_process);
    } else if (status == 4) {
      customView.textProcess.setText("已过期 ");
      customView.textProcess.setBackgroundResource(R.drawable.textview_style_un_process);
    } else {
      customView.textProcess.setText("");
      customView.textProcess.setBackgroundResource(0);
    }
    customView.textDate = (TextView) convertView.findViewById(R.id.text_date);
    String startDate = task.getStartTime();
    // Both times are cut at their first space and keep the part before it, so "A B" becomes "A". A
    // time with no space makes indexOf return -1 and substring throw, so both values must be
    // non-null and contain a space.
    startDate = startDate.substring(0, startDate.indexOf(" "));
    String endDate = task.getEndTime();
    endDate = endDate.substring(0, endDate.indexOf(" "));
    // Only the end date is shown, after the 至 prefix.
    customView.textDate.setText("至" + endDate );
    customView.textDistance = (TextView) convertView.findViewById(R.id.text_distance);
    customView.imageIcon = (ImageView) convertView.findViewById(R.id.image_poi);
    customView.imageIcon.setVisibility(View.GONE);
    // A boxed Double lets the bean leave the distance unset; null or a negative value hides both
    // the icon and the distance text.
    Double geoDistance = task.getDistance();
    if (geoDistance != null && geoDistance >= 0) {
      customView.imageIcon.setVisibility(View.VISIBLE);
      // Formats to two decimals in the default locale, so 3.14159 shows as "3.14km", and in a
      // locale that uses a comma separator it shows as "3,14km".
      final String result = String.format("%.2f", geoDistance);
      customView.textDistance.setVisibility(View.VISIBLE);
      customView.textDistance.setText(result + "km");
    }else{
      customView.imageIcon.setVisibility(View.GONE);
      customView.textDistance.setVisibility(View.GONE);
    }
    return convertView;
  }

  /**
   * Holder kept in the row's tag; getView reassigns its fields by findViewById on every bind.
   */
  class ViewHolder {
    TextView textOrder;
    TextView textName;
    TextView textDesc;
    TextView textNumber;
    TextView textProcess;
    TextView textDate;
    TextView owner;
    TextView textDistance;
    TextView textTop;
    ImageView imageIcon;
  }
}
