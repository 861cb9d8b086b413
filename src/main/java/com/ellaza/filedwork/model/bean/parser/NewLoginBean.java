package com.ellaza.filedwork.model.bean.parser;

/**
 * 重置密码返回Bean
 */
public class NewLoginBean {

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
