package com.ellaza.filedwork.model.bean.parser;

/**
 * 通用返回Bean
 * data is held as Object because its shape depends on the request; callers that need text use
 * its toString, for example the address of an inverse location.
 */
public class ResultBean {

	private Object data;

	private boolean result;

	private String message;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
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
