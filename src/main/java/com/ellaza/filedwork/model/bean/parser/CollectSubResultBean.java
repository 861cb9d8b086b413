package com.ellaza.filedwork.model.bean.parser;

/**
 * 采集结果列表行Bean
 * collectStatus is the review state text, for example "审核通过" or "审核未通过".
 */
public class CollectSubResultBean {
	private String collectName;
	private String collectType;
	private String collectStatus;
	private String createTime;

	public String getCollectName() {
		return collectName;
	}

	public void setCollectName(String collectName) {
		this.collectName = collectName;
	}

	public String getCollectType() {
		return collectType;
	}

	public void setCollectType(String collectType) {
		this.collectType = collectType;
	}

	public String getCollectStatus() {
		return collectStatus;
	}

	public void setCollectStatus(String collectStatus) {
		this.collectStatus = collectStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
