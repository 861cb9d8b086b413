package com.ellaza.filedwork.model.bean.parser;

/**
 * 任务列表Bean
 * data holds the total under "key" and the tasks under "value" (see TaskMessageBean).
 */
public class TaskBean {

	private TaskMessageBean data;

	private boolean result;

	private String message;

	public TaskMessageBean getData() {
		return data;
	}

	public void setData(TaskMessageBean data) {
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
