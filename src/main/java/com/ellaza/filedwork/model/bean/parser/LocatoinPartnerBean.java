package com.ellaza.filedwork.model.bean.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 附近同行Bean
 * The JSON key "data" maps to rows; each row carries the partner's name and last position.
 */
public class LocatoinPartnerBean {

	@SerializedName("data")
	private List<LocatoinPartnerSubBean> rows;

	private boolean result;

	private String message;

	public List<LocatoinPartnerSubBean> getRows() {
		return rows;
	}

	public void setRows(List<LocatoinPartnerSubBean> rows) {
		this.rows = rows;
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

	public class LocatoinPartnerSubBean {
		private PartnerProperties properties;
		private MonitorRealTimeInfo monitorRealTimeInfo;

		public PartnerProperties getProperties() {
			return properties;
		}

		public void setProperties(PartnerProperties properties) {
			this.properties = properties;
		}

		public MonitorRealTimeInfo getMonitorRealTimeInfo() {
			return monitorRealTimeInfo;
		}

		public void setMonitorRealTimeInfo(MonitorRealTimeInfo monitorRealTimeInfo) {
			this.monitorRealTimeInfo = monitorRealTimeInfo;
		}
	}

	public class PartnerProperties {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public class MonitorRealTimeInfo {
		private double longitude;
		private double latitude;

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
	}
}
