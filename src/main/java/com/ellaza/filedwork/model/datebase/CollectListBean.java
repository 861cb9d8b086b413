package com.ellaza.filedwork.model.datebase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 采集列表Bean
 * Rows are listed by collectType and looked up by collectTime.
 */
@Table(name = "collect_list")
public class CollectListBean extends Model {

	@Column(name = "collectType")
	private String collectType;

	@Column(name = "collectTime")
	private String collectTime;

	public String getCollectType() {
		return collectType;
	}

	public void setCollectType(String collectType) {
		this.collectType = collectType;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}
}
