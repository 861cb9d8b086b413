package com.ellaza.filedwork.model.bean.parser;

/**
 * 注册、找回密码、验证码和邀请码返回Bean
 * data carries the code text where the request returns one (for example the invitation code).
 */
public class CheckRegister {

	private String data;

	private boolean result;

	private String message;

	public String getData() {
		return data;
	}

	public void setData(String data) {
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
