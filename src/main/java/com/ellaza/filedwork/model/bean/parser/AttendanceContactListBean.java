package com.ellaza.filedwork.model.bean.parser;

import java.util.List;
import java.util.Map;

/**
 * 考勤人员列表Bean
 * data maps each group name to its members; the extra key "companyName" holds one entry whose
 * companyName is the company's name.
 */
public class AttendanceContactListBean {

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
		private String accountId;
		private String accountName;
		private String companyName;

		public String getAccountId() {
			return accountId;
		}

		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public String getCompanyName() {
			return companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
	}
}
