/*
 * Builds square photo tiles for a grid, each with a caption taken from a map. Each entry in
 * photoName is a map whose key is shown as the caption, and its values are not read here. getView
 * inflates a new tile on every call rather than reusing the recycled view. It sizes the image to
 * itemWidth by itemWidth and fixes the caption at 10 scaled pixels.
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

import com.ellaza.filedwork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MBCompanyAertificateAdapter extends BaseAdapter {

  private Context                         context;
  private ArrayList<Map<String, String>>  photoName;
  /**
   * Side length in pixels of each tile's image, used for both width and height.
   */
  private int                             itemWidth;
  public static  final String             ID = "id";
  public static  final String             NAME = "name";
  public static  final String             BEAN = "bean";
  public static  final String             WIDTH = "width";
  public static  final String             PHOTO_TAG = "tag";
  public static  final String             PHOTO_PATH = "path";
  private HashMap<String, ImageView>      photoMap;

  
  
  

  public MBCompanyAertificateAdapter(Context context, ArrayList<Map<String, String>> photoName, int itemWidth, HashMap<String, ImageView> photoMap) {
    this.context = context;
    this.photoName = photoName;
    this.itemWidth = itemWidth;
    this.photoMap = photoMap;
  }

  @Override
  public int getCount() {
    return photoName != null ? photoName.size() : 0;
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
    CustomView customView = new CustomView();
    // The recycled view passed in is ignored, so each call inflates and returns a fresh tile.
    view = LayoutInflater.from(context).inflate(R.layout.gridview_photo_item, null);
    Map<String, String> name = photoName.get(position);
    customView.imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
    // These are RelativeLayout params, so img_photo's parent in gridview_photo_item has to be a
    // RelativeLayout for them to apply; with itemWidth 120 the image is 120 by 120 pixels.
    RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
    customView.imgPhoto.setLayoutParams(photoParams);
    customView.textName = (TextView) view.findViewById(R.id.text_name);
    // The label is the map key; with several keys the last one wins
    for (String key : name.keySet()) {
      customView.textName.setText(key);
    }
    // The one-argument setTextSize uses scaled pixels, so the caption follows the user's font-size
    // setting.
    customView.textName.setTextSize(10);
    return view;
  }

  class CustomView {
    ImageView imgPhoto;
    TextView textName;
  }
}
