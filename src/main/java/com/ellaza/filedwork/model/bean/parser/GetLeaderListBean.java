package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

/**
 * 领导列表Bean
 * isEnable "0" marks a leader that can receive reports.
 */
public class GetLeaderListBean {

	private List<DataInfo> data;

	private boolean result;

	private String message;

	public List<DataInfo> getData() {
		return data;
	}

	public void setData(List<DataInfo> data) {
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

	public class DataInfo {
		private String id;
		private String name;
		private String isEnable;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIsEnable() {
			return isEnable;
		}

		public void setIsEnable(String isEnable) {
			this.isEnable = isEnable;
		}
	}
}
