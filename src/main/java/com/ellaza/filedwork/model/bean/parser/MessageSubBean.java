package com.ellaza.filedwork.model.bean.parser;

/**
 * 综合信息列表行Bean
 * Built by the customer message screen from CustomerMsgBean rows; distance is the display text
 * (for example "1.53km") and lon/lat are parsed from geoText.
 */
public class MessageSubBean {
	private String geoID;
	private String customerName;
	private String customerType;
	private String geoText;
	private String distance;
	private String executor;
	private double lon;
	private double lat;

	public String getGeoID() {
		return geoID;
	}

	public void setGeoID(String geoID) {
		this.geoID = geoID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getGeoText() {
		return geoText;
	}

	public void setGeoText(String geoText) {
		this.geoText = geoText;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
