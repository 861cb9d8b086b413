package com.ellaza.filedwork.model.bean.parser;

import java.util.List;
import java.util.Map;

/**
 * 地物信息Bean
 * Only the first entry of data is shown. more holds the extra properties by display name; a
 * value is a string, a list of photo URLs or an object.
 */
public class GeoBean {

	private List<GeoSubBean> data;

	private boolean result;

	private String message;

	public List<GeoSubBean> getData() {
		return data;
	}

	public void setData(List<GeoSubBean> data) {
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

	public class GeoSubBean {
		private String geoName;
		private String classifyId;
		private String classifyName;
		private String nameCn;
		private String phone;
		private String address;
		private Map<String, Object> more;

		public String getGeoName() {
			return geoName;
		}

		public void setGeoName(String geoName) {
			this.geoName = geoName;
		}

		public String getClassifyId() {
			return classifyId;
		}

		public void setClassifyId(String classifyId) {
			this.classifyId = classifyId;
		}

		public String getClassifyName() {
			return classifyName;
		}

		public void setClassifyName(String classifyName) {
			this.classifyName = classifyName;
		}

		public String getNameCn() {
			return nameCn;
		}

		public void setNameCn(String nameCn) {
			this.nameCn = nameCn;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Map<String, Object> getMore() {
			return more;
		}

		public void setMore(Map<String, Object> more) {
			this.more = more;
		}
	}
}
