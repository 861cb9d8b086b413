/*
 * Holds a count and a list of task rows read from the JSON keys "key" and "value", and can be
 * passed between Android components as a Parcelable.
 */
package com.ellaza.filedwork.model.bean.parser;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaskMessageBean implements Parcelable {
    
    @SerializedName("key")
    private int size;
    @SerializedName("value")
    private ArrayList<TaskSubBean> rows;

    public TaskMessageBean() {
        super();
    }
    
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ArrayList<TaskSubBean> getRows() {
        return rows;
    }

    public void setRows(ArrayList<TaskSubBean> rows) {
        this.rows = rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Only rows is written, so a bean rebuilt by CREATOR has size 0 whatever it held before.
        dest.writeList(rows);
    }
    
    public static final Parcelable.Creator<TaskMessageBean> CREATOR = new Parcelable.Creator<TaskMessageBean>() {  
        @Override
        public TaskMessageBean createFromParcel(Parcel source) {
            TaskMessageBean model = new TaskMessageBean();
            // readList adds into an existing list, so the list must be created first; rows that
            // were null when written come back as an empty list.
            model.rows = new ArrayList<TaskSubBean>();
            source.readList(model.rows, TaskMessageBean.class.getClassLoader());
            return model;
        }  
   
        @Override
        public TaskMessageBean[] newArray(int size) {  
            return new TaskMessageBean[size];  
        }  
    }; 

}
