package com.ellaza.filedwork.model.bean.parser;

/**
 * 通讯录联系人排序Bean
 * sortLetters is the section letter the contact is listed under; send marks a number already
 * invited.
 */
public class SortModel {
	private String name;
	private String phoneNum;
	private String sortLetters;
	private boolean send;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}
}
