package com.ellaza.filedwork.model.bean.parser;

/**
 * 版本信息返回Bean
 */
public class GetVersionBean {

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
