package com.ellaza.filedwork.model.bean.parser;

/**
 * 考勤打卡返回Bean
 * result tells whether the check was accepted; data false means the check fell outside the
 * rule's time or place. id is the record id used to submit an explanation.
 */
public class AttendanceBean {

	private String id;

	private boolean data;

	private boolean result;

	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isData() {
		return data;
	}

	public void setData(boolean data) {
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
