package com.ellaza.filedwork.model.datebase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 已发送邀请短信的号码Bean
 */
@Table(name = "send_phone_num")
public class SendPhoneNumBean extends Model {

	@Column(name = "phoneNum")
	private String phoneNum;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
