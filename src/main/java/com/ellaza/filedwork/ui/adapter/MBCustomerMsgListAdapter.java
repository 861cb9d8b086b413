/*
 * Lists customer messages, each row showing a zero-padded order number, the customer's name and
 * type, the executor and a distance, all read as strings from a MessageSubBean. getCount treats a
 * null list as empty, and getItem and getItemId return the position. Rows are recycled through a
 * holder kept in the view tag, but the child views are looked up again on each bind.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.MessageSubBean;

import java.util.List;

public class MBCustomerMsgListAdapter extends BaseAdapter {
  private Context context;
  private List<MessageSubBean> messageList;

  public MBCustomerMsgListAdapter(Context context, List<MessageSubBean> messageList) {
    this.context = context;
    this.messageList = messageList;
  }

  @Override
  public int getCount() {
    return messageList != null ? messageList.size() : 0;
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
  public View getView(int position, View view, ViewGroup viewgroup) {
    CustomMsgView customMsgView;
    if (view == null) {
      customMsgView = new CustomMsgView();
      view = LayoutInflater.from(context).inflate(R.layout.customer_msg_main_item, null);
      view.setTag(customMsgView);
    } else {
      customMsgView = (CustomMsgView) view.getTag();
    }
    MessageSubBean message = messageList.get(position);
    customMsgView.textOrder = (TextView) view.findViewById(R.id.text_order);
    // Position 0 prints "01." and position 9, the tenth row, prints "10.".
    if (position < 9) {
      customMsgView.textOrder.setText("0" + (position + 1) + ".");
    } else {
      customMsgView.textOrder.setText((position + 1) + ".");
    }
    
    customMsgView.textCustomerName = (TextView) view.findViewById(R.id.text_name);
    customMsgView.textCustomerType = (TextView) view.findViewById(R.id.text_customer_type);
    customMsgView.exector = (TextView) view.findViewById(R.id.customer_msg_executor_name);
    customMsgView.textDistance = (TextView) view.findViewById(R.id.text_distance);
    String customerName = message.getCustomerName();
    String customerType = message.getCustomerType();
    String exector = message.getExecutor();
    // The distance is shown as the bean's string as it is, with no formatting or unit added here.
    String distance = message.getDistance();
    customMsgView.textCustomerName.setText(customerName);
    customMsgView.textCustomerType.setText(customerType);
    customMsgView.exector.setText(exector);
    customMsgView.textDistance.setText(distance);
    return view;
  }

  /**
   * Holder kept in the row's tag, and getView refills its fields with fresh findViewById results
   * on every bind.
   */
  class CustomMsgView {
    TextView textOrder;
    TextView textCustomerName;
    TextView textCustomerType;
    TextView exector;
    TextView textDistance;
  }
}
