package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

/**
 * 某天考勤详情Bean
 * data holds at most two records: checkType 0 is the check-in, 1 the check-out.
 */
public class AttendanceDetailBean {

	private List<AttendanceDetailSubBean> data;

	private boolean result;

	private String message;

	public List<AttendanceDetailSubBean> getData() {
		return data;
	}

	public void setData(List<AttendanceDetailSubBean> data) {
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
	 * checkStatus 1 is a normal check, 0 an abnormal one. photos is a comma-separated list of
	 * URLs.
	 */
	public class AttendanceDetailSubBean {
		private int checkType;
		private int checkStatus;
		private String checkTime;
		private String address;
		private String whyDetail;
		private String photos;

		public int getCheckType() {
			return checkType;
		}

		public void setCheckType(int checkType) {
			this.checkType = checkType;
		}

		public int getCheckStatus() {
			return checkStatus;
		}

		public void setCheckStatus(int checkStatus) {
			this.checkStatus = checkStatus;
		}

		public String getCheckTime() {
			return checkTime;
		}

		public void setCheckTime(String checkTime) {
			this.checkTime = checkTime;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getWhyDetail() {
			return whyDetail;
		}

		public void setWhyDetail(String whyDetail) {
			this.whyDetail = whyDetail;
		}

		public String getPhotos() {
			return photos;
		}

		public void setPhotos(String photos) {
			this.photos = photos;
		}
	}
}
