package com.ellaza.filedwork.model.bean.parser;

/**
 * 用户订购状态Bean
 * date.status is one of "free", "tryout", "freeAfterTried", "payed" or "freeAfterPayed".
 */
public class UserOrderStateBean {

	private Data date;

	private boolean result;

	private String msg;

	public Data getDate() {
		return date;
	}

	public void setDate(Data date) {
		this.date = date;
	}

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

	public class Data {
		private String status;
		private String expireTime;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getExpireTime() {
			return expireTime;
		}

		public void setExpireTime(String expireTime) {
			this.expireTime = expireTime;
		}
	}
}
