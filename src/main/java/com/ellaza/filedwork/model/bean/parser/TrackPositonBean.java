package com.ellaza.filedwork.model.bean.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 人员当前位置Bean
 * The JSON key "data" maps to rows; only the first row is shown. properties.lasttime is the time
 * of the last fix in milliseconds, as text.
 */
public class TrackPositonBean {

	@SerializedName("data")
	private ArrayList<TrackPositonSubBean> rows;

	private boolean result;

	private String message;

	public ArrayList<TrackPositonSubBean> getRows() {
		return rows;
	}

	public void setRows(ArrayList<TrackPositonSubBean> rows) {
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

	public class TrackPositonSubBean {
		private PositonProperties properties;
		private MonitorRealTimeInfo monitorRealTimeInfo;

		public PositonProperties getProperties() {
			return properties;
		}

		public void setProperties(PositonProperties properties) {
			this.properties = properties;
		}

		public MonitorRealTimeInfo getMonitorRealTimeInfo() {
			return monitorRealTimeInfo;
		}

		public void setMonitorRealTimeInfo(MonitorRealTimeInfo monitorRealTimeInfo) {
			this.monitorRealTimeInfo = monitorRealTimeInfo;
		}
	}

	public class PositonProperties {
		private String name;
		private String address;
		private String lasttime;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getLasttime() {
			return lasttime;
		}

		public void setLasttime(String lasttime) {
			this.lasttime = lasttime;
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
