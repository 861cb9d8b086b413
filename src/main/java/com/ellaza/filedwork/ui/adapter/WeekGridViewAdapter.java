/*
 * Supplies seven weekday header cells, starting on Sunday, for a grid. Each cell is a new
 * LinearLayout holding a centered black label, and its height is one eighth of the display width.
 */
package com.ellaza.filedwork.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WeekGridViewAdapter extends BaseAdapter{
	
	private Context context;
	private Resources resources;
	private int width;
	private ArrayList<String> weekArray;

	public WeekGridViewAdapter(Context context){
		this.context = context;
		resources = context.getResources();
		WindowManager windowManager = ((Activity) context).getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    // This is one eighth of the display width in pixels; for example, 1080 gives 135, which
	    // becomes each cell's height.
	    width = display.getWidth()/8;
	    
		weekArray = new ArrayList<String>(){
			{
				add("日");
				add("一");
				add("二");
				add("三");
				add("四");
				add("五");
				add("六");
		}};
	}

	@Override
	public int getCount() {
		return weekArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data object or stable id; getView reads the labels by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call, and convertView is never reused.
		LinearLayout iv=new LinearLayout(context);
		// Width -1 fills the parent, and the height is the computed width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,width);
		
		//加入文字
		TextView dayText = new TextView(context);
		dayText.setGravity(Gravity.CENTER);
		dayText.setTextColor(Color.BLACK);
		dayText.setText(weekArray.get(position));
		iv.addView(dayText,lp);
		
		return iv;
	}

}
