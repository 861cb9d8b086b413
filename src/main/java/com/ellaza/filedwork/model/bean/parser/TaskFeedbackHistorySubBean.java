package com.ellaza.filedwork.model.bean.parser;

/**
 * 已完成回执单Bean
 * detail is the submitted form as a JSON text, parsed again by the detail screen.
 */
public class TaskFeedbackHistorySubBean {
	private String detail;
	private String checkinTime;
	private String checkoutTime;
	private String lastUpdateTime;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCheckinTime() {
		return checkinTime;
	}

	public void setCheckinTime(String checkinTime) {
		this.checkinTime = checkinTime;
	}

	public String getCheckoutTime() {
		return checkoutTime;
	}

	public void setCheckoutTime(String checkoutTime) {
		this.checkoutTime = checkoutTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
