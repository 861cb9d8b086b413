package com.ellaza.filedwork.model.bean.parser;

import java.util.Map;

/**
 * 地物详情Bean
 * data.properties maps each input id name to its stored value, used to prefill the edit form.
 */
public class GeoDetailBean {

	private GeoDetailData data;

	private boolean result;

	private String message;

	public GeoDetailData getData() {
		return data;
	}

	public void setData(GeoDetailData data) {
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

	public class GeoDetailData {
		private int geoType;
		private Map<String, String> properties;

		public int getGeoType() {
			return geoType;
		}

		public void setGeoType(int geoType) {
			this.geoType = geoType;
		}

		public Map<String, String> getProperties() {
			return properties;
		}

		public void setProperties(Map<String, String> properties) {
			this.properties = properties;
		}
	}
}
