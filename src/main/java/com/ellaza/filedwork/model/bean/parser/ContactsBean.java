package com.ellaza.filedwork.model.bean.parser;

import java.util.List;
import java.util.Map;

/**
 * 联系人Bean
 * data maps each group name to its contacts, in the order the server sends the groups.
 */
public class ContactsBean {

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

	public class ChildBean {
		private String name;
		private String phone;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}
}
