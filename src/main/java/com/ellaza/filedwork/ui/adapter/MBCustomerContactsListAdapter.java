/*
 * Lists customer contacts, with each row showing a name, a phone number and a call button that
 * dials that number. Each list element is a map read under the keys "name" and "phone", and both
 * values are cast to String. Rows are recycled through a holder in the view tag. The click
 * listener is replaced on every bind, so the button dials the number of the row currently shown.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.R;

import java.util.List;
import java.util.Map;

public class MBCustomerContactsListAdapter extends BaseAdapter {
  private Context                        context;
  private List<Map<String, Object>>      customerArrayList;

  public MBCustomerContactsListAdapter(Context context, List<Map<String, Object>> customerArrayList) {
    this.context =context;
    this.customerArrayList = customerArrayList;
  }

  @Override
  public int getCount() {
    // The list must be non-null; a null list throws here.
    return customerArrayList.size();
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
    CustomView customView;
    if (view == null) {
      customView = new CustomView();
      view = LayoutInflater.from(context).inflate(R.layout.my_expand_child_listitem, null);
      view.setTag(customView);
    } else {
      customView = (CustomView) view.getTag();
    }
    customView.textName = (TextView) view.findViewById(R.id.text_contacts_name);
    // A missing key gives null, which the TextView shows as empty text; a value that is not a
    // String throws ClassCastException.
    String name = (String) customerArrayList.get(position).get("name");
    
    customView.textName.setText(name);
    
    customView.textPhone = (TextView) view.findViewById(R.id.text_contacts_number);
    // Declared final so the anonymous click listener below can capture it.
    final String phone = (String) customerArrayList.get(position).get("phone");
    customView.textPhone.setText(phone);
    // The button is cast to ImageButton, which extends ImageView, so it fits the holder's
    // ImageView field.
    customView.imagePhone = (ImageButton) view.findViewById(R.id.image_contacts_call);
    customView.imagePhone.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        try {
          // ACTION_CALL dials at once and needs the CALL_PHONE permission. Any exception,
          // including a missing permission, is reported to the user.
          Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
          context.startActivity(intent);
        } catch (Exception e) {
          Toast.makeText(context, "拨打电话失败", Toast.LENGTH_SHORT).show();
        }
      }
    });
    return view;
  }

  class CustomView {
    TextView textName;
    TextView textPhone;
    ImageView imagePhone;
  }
}
