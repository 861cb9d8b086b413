package com.ellaza.filedwork.model.bean.parser;

/**
 * 签到、签退和回执单提交返回Bean
 * message 0 (or 204 for an already recorded step) means success.
 */
public class CheckBean {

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
}
