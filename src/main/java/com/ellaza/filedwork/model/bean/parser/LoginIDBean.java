package com.ellaza.filedwork.model.bean.parser;

/**
 * 账号类型查询Bean
 * On success message names the kind of account: "手机号" (phone) or "邮箱" (email).
 */
public class LoginIDBean {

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
