package com.ellaza.filedwork.model.bean.parser;

import java.util.ArrayList;

/**
 * 已完成回执单列表Bean
 */
public class TaskFeedbackHistoryBean {

	private ArrayList<TaskFeedbackHistorySubBean> data;

	private boolean result;

	private String message;

	public ArrayList<TaskFeedbackHistorySubBean> getData() {
		return data;
	}

	public void setData(ArrayList<TaskFeedbackHistorySubBean> data) {
		this.data = data;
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
