package com.ellaza.filedwork.model.bean;

import java.util.Map;

/**
 * 地物采集信息
 * Serialised with Gson and sent as the "geoinfo" form field when a customer, store or competitor
 * is added or edited. geoText holds the geometries as WKT, for example "POINT(116.4 39.9)";
 * properties maps each input id name to its value.
 */
public class GeoinfoModel {
	private String geoId;
	private String address;
	private String classifyId;
	private String geoName;
	private String[] geoText;
	private Map<String, Object> properties;
	private String taskId;
	private String executorId;
	private String executorName;
	private String nameCn;
	private String phone;
	private int geoType;
	private int source;

	public GeoinfoModel(String address, String classifyId, String geoName,
			String[] geoText, Map<String, Object> properties, String taskId,
			String executorId, String executorName, String geoId) {
		this.address = address;
		this.classifyId = classifyId;
		this.geoName = geoName;
		this.geoText = geoText;
		this.properties = properties;
		this.taskId = taskId;
		this.executorId = executorId;
		this.executorName = executorName;
		this.geoId = geoId;
	}

	public void setGeoId(String geoId) {
		this.geoId = geoId;
	}

	public void setGeoName(String geoName) {
		this.geoName = geoName;
	}

	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setGeoType(int geoType) {
		this.geoType = geoType;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
