package com.ellaza.filedwork.model.bean.parser;

/**
 * 获取验证码返回Bean
 */
public class VerifyCodeBean {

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
