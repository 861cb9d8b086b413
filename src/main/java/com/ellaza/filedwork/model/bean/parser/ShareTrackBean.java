package com.ellaza.filedwork.model.bean.parser;

/**
 * 分享轨迹返回Bean
 * data is the id of the shared track, or null when there is no track to share.
 */
public class ShareTrackBean {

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
