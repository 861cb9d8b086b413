package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

/**
 * 工作日查询Bean
 * data.get(0) is "1" when the asked day is a working day.
 */
public class UserWeekBean {

	private List<String> data;

	private boolean result;

	private String message;

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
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
