package com.ellaza.filedwork.model.bean.parser;

import java.util.Map;

/**
 * 日程列表返回Bean
 * data maps each day ("yyyy-MM-dd") that has tasks to its number of tasks; days without tasks
 * are left out.
 */
public class CalendarListBean {

	private Map<String, Integer> data;

	private boolean result;

	private String message;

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

	public Map<String, Integer> getData() {
		return data;
	}

	public void setData(Map<String, Integer> data) {
		this.data = data;
	}
}
