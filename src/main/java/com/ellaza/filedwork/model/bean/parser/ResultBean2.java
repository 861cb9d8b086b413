package com.ellaza.filedwork.model.bean.parser;

/**
 * 订购接口返回Bean
 * The order replies name their message field msg instead of message.
 */
public class ResultBean2 {

	private boolean result;

	private String msg;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
