/*
 * Binds a list of collection results to ListView rows, one row per CollectSubResultBean, showing a
 * zero-padded order number, a name, a type, a colour-coded status and the creation time. getCount
 * treats a null list as empty, and getItem and getItemId both return the position itself, not the
 * bean. getView reuses a recycled row and the holder stored in its tag. It still looks up the
 * child views again on every bind before filling them from the bean at that position.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.CollectSubResultBean;

import java.util.List;

public class MBCollectResultListAdapter extends BaseAdapter {
  private Context            context;
  /**
   * Held by reference and never copied, so edits the owner makes to this list appear once the
   * owner calls notifyDataSetChanged.
   */
  private List<CollectSubResultBean> resultList;
  
  
  
  public MBCollectResultListAdapter(Context context, List<CollectSubResultBean> resultList) {
    this.context = context;
    this.resultList = resultList;
    
  }

  @Override
  public int getCount() {
    return resultList != null ? resultList.size(): 0;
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
    CollectResultView collectResultView;
    if (convertView == null) {
      collectResultView = new CollectResultView();
      convertView = LayoutInflater.from(context).inflate(R.layout.collect_result_item, null);
      convertView.setTag(collectResultView);
    } else {
      collectResultView = (CollectResultView) convertView.getTag();
    }

    // Order numbers below 10 are zero-padded to two digits
    collectResultView.textOrder = (TextView) convertView.findViewById(R.id.text_order);
    // Positions start at 0, so position 8 prints as "09." and position 9 prints as "10.".
    if (position < 9) {
      collectResultView.textOrder.setText("0" + (position + 1) + ".");
    } else {
      collectResultView.textOrder.setText((position + 1) + ".");
    }
    
    collectResultView.textType = (TextView) convertView.findViewById(R.id.text_name);
    collectResultView.textCollectName = (TextView) convertView.findViewById(R.id.text_customer_name);
    collectResultView.textCollectStatus = (TextView) convertView.findViewById(R.id.customer_result_status);
    collectResultView.textTime = (TextView) convertView.findViewById(R.id.text_time);
    
    
    // The holder's textType field holds the text_name view, which shows the collect name;
    // textCollectName holds text_customer_name, which shows the collect type.
    collectResultView.textType.setText(resultList.get(position).getCollectName());
    collectResultView.textCollectName.setText(resultList.get(position).getCollectType());
    // The status string picks the colour: an exact match of the first string turns green, of the
    // second red, and any other value a grey of 0xffa0a0a0. The colour is set on every bind, so a
    // recycled row never keeps an earlier row's colour.
    if(resultList.get(position).getCollectStatus().equals("审核通过")){
      collectResultView.textCollectStatus.setTextColor(Color.GREEN);
    }else if(resultList.get(position).getCollectStatus().equals("审核未通过")){
      collectResultView.textCollectStatus.setTextColor(Color.RED);
    }else{
      collectResultView.textCollectStatus.setTextColor(0xffa0a0a0);
    }
    collectResultView.textCollectStatus.setText(resultList.get(position).getCollectStatus());
    collectResultView.textTime.setText(resultList.get(position).getCreateTime());
    return convertView;
  }

  /**
   * Holder kept in the row's tag so a recycled row can find its own holder again.
   */
  class CollectResultView {
    TextView textOrder;
    TextView textType;
    TextView textCollectName;
    TextView textCollectStatus;
    TextView textTime;
  }
}
