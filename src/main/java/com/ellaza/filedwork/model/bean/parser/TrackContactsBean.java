package com.ellaza.filedwork.model.bean.parser;

import java.util.List;
import java.util.Map;

/**
 * 轨迹人员列表Bean
 * data maps each group name to its members, in the order the server sends the groups.
 */
public class TrackContactsBean {

	private Map<String, List<ChildBean>> data;

	private boolean result;

	private String message;

	public Map<String, List<ChildBean>> getData() {
		return data;
	}

	public void setData(Map<String, List<ChildBean>> data) {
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

	/**
	 * did is the member's monitor id and dname the name shown.
	 */
	public class ChildBean {
		private String did;
		private String dname;
		private String isline;

		public String getDid() {
			return did;
		}

		public void setDid(String did) {
			this.did = did;
		}

		public String getDname() {
			return dname;
		}

		public void setDname(String dname) {
			this.dname = dname;
		}

		public String getIsline() {
			return isline;
		}

		public void setIsline(String isline) {
			this.isline = isline;
		}
	}
}
