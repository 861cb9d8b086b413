package com.ellaza.filedwork.model.bean.parser;

/**
 * 登录返回Bean
 * message "0" means success; data then carries the monitor's details.
 */
public class LoginBean {

	private LoginData data;

	private boolean result;

	private String message;

	public LoginData getData() {
		return data;
	}

	public void setData(LoginData data) {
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

	public class LoginData {
		private String monitorId;
		private String monitorName;
		private String phone;
		private String companyName;
		private AccountInfo account;
		private ModeInfo mode;

		public String getMonitorId() {
			return monitorId;
		}

		public void setMonitorId(String monitorId) {
			this.monitorId = monitorId;
		}

		public String getMonitorName() {
			return monitorName;
		}

		public void setMonitorName(String monitorName) {
			this.monitorName = monitorName;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getCompanyName() {
			return companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}

		public AccountInfo getAccount() {
			return account;
		}

		public void setAccount(AccountInfo account) {
			this.account = account;
		}

		public ModeInfo getMode() {
			return mode;
		}

		public void setMode(ModeInfo mode) {
			this.mode = mode;
		}
	}

	public class AccountInfo {
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	public class ModeInfo {
		private String modeRole;

		public String getModeRole() {
			return modeRole;
		}

		public void setModeRole(String modeRole) {
			this.modeRole = modeRole;
		}
	}
}
