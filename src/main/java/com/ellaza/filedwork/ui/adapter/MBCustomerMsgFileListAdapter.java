/*
 * Shows a list of downloadable files, and each row switches between three states read from its
 * DownLoadFileBean: finished, downloading, or neither. A finished file shows open and delete
 * buttons. One that is downloading shows pause and delete plus a progress bar and percentage text,
 * and any other file shows only the download button. refresh swaps in a new list and redraws it,
 * and rows are recycled through a ViewHolder.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.DownLoadFileBean;

import java.util.List;

public class MBCustomerMsgFileListAdapter extends BaseAdapter {
  private Context          context;
  private List<DownLoadFileBean>      fileList;
  /**
   * Overwritten on every getView with the name of the row just bound, so it only ever holds the
   * most recently bound row's file name.
   */
  private String           fileName;
  /**
   * Held for callers through getClick and setClick.
   */
  private View.OnClickListener  click;
  private LayoutInflater   mInflater;

  public MBCustomerMsgFileListAdapter(Context context, List<DownLoadFileBean> fileList) {
    this.context = context;
    mInflater = LayoutInflater.from(context);
    this.fileList = fileList ;
  }
  
  /**
   * Replaces the list reference without copying, then calls notifyDataSetChanged so the ListView
   * rebinds its visible rows; passing null empties the list because getCount then returns 0.
   */
  public void refresh(List<DownLoadFileBean> fileList){
    this.fileList  = fileList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return fileList != null ? fileList.size() : 0;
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
    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      // Child views are looked up only here, once per inflated row, and come from the tag on later
      // binds.
      convertView = mInflater.inflate(R.layout.customer_message_fileitem, null);
      viewHolder.fileName = (TextView) convertView.findViewById(R.id.customer_filename);
      viewHolder.progress = (TextView) convertView.findViewById(R.id.customer_progress);
      viewHolder.startDownLoad = (ImageButton) convertView.findViewById(R.id.customer_file_download);
      viewHolder.openFile = (ImageButton) convertView.findViewById(R.id.customer_file_open);
      viewHolder.pauseDownLoad = (ImageButton) convertView.findViewById(R.id.customer_file_pause);
      viewHolder.deleteFile = (ImageButton) convertView.findViewById(R.id.customer_file_delete);
      viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.customer_progress_bar);
      viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_progress);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    fileName = fileList.get(position).getFileName();
    viewHolder.fileName.setText(fileName);
    // isFinish is checked before isDownload, so a bean with both flags true is drawn as finished.
    // Each branch sets the visibility of every button and of the progress layout, so a recycled
    // row carries nothing over from its earlier state.
    if(fileList.get(position).isFinish()){
      viewHolder.startDownLoad.setVisibility(View.GONE);
      viewHolder.pauseDownLoad.setVisibility(View.GONE);
      viewHolder.openFile.setVisibility(View.VISIBLE);
      viewHolder.deleteFile.setVisibility(View.VISIBLE);
      viewHolder.layout.setVisibility(View.GONE);
    }else if (fileList.get(position).isDownload()){
      viewHolder.startDownLoad.setVisibility(View.GONE);
      viewHolder.pauseDownLoad.setVisibility(View.VISIBLE);
      viewHolder.deleteFile.setVisibility(View.VISIBLE);
      viewHolder.openFile.setVisibility(View.GONE);
      viewHolder.layout.setVisibility(View.VISIBLE);
      // setMax comes before setProgress because ProgressBar clamps progress to its current max,
      // and a recycled bar with a smaller max would cut the new value short. With size 200 and
      // complete 50 the bar is a quarter full.
      viewHolder.progressBar.setMax(fileList.get(position).getFileSize());
      viewHolder.progressBar.setProgress(fileList.get(position).getCompleteSize());
      // The percentage text is shown exactly as the bean supplies it.
      viewHolder.progress.setText(fileList.get(position).getPercenage());
      
    }else{
      viewHolder.startDownLoad.setVisibility(View.VISIBLE);
      viewHolder.pauseDownLoad.setVisibility(View.GONE);
      viewHolder.openFile.setVisibility(View.GONE);
      viewHolder.layout.setVisibility(View.GONE);
      viewHolder.deleteFile.setVisibility(View.GONE);
    }
    return convertView;
  }

  public View.OnClickListener getClick() {
    return click;
  }

  public void setClick(View.OnClickListener click) {
    this.click = click;
  }

  class ViewHolder {
    RelativeLayout layout;
    TextView fileName;
    TextView progress;
    ImageButton startDownLoad;
    ImageButton openFile;
    ImageButton pauseDownLoad;
    ImageButton deleteFile;
    ProgressBar  progressBar;
  }

}
