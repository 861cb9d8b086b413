package com.ellaza.filedwork.model.bean.parser;

/**
 * 未完成任务条数Bean
 */
public class TaskSizeBean {

	private int size;

	private String message;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
