package com.ellaza.filedwork.model.bean;

/**
 * 设置Bean
 * One row of the setting table. Each switch is 1 for on and 0 for off; userid stays null when
 * the user has no row yet.
 */
public class SetBean {
	private String userid;
	private int notify;
	private int sound;
	private int vibrate;
	private int hint;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getNotify() {
		return notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getVibrate() {
		return vibrate;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public int getHint() {
		return hint;
	}

	public void setHint(int hint) {
		this.hint = hint;
	}
}
