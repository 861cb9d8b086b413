package com.ellaza.filedwork.model.bean.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 日程任务列表Bean
 * The JSON key "data" maps to rows, a plain list of tasks.
 */
public class TaskCalendarBean {

	@SerializedName("data")
	private ArrayList<TaskSubBean> rows;

	private boolean result;

	private String message;

	public ArrayList<TaskSubBean> getRows() {
		return rows;
	}

	public void setRows(ArrayList<TaskSubBean> rows) {
		this.rows = rows;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
