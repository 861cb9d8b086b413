/*
 * Models a reply with a message and a list of fences, each carrying a name, a text value and a
 * lonlat string as received.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

public class GeoFenceBean {
	private String message;
	private List<GeoFenceSubBean> data;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<GeoFenceSubBean> getData() {
		return data;
	}

	public void setData(List<GeoFenceSubBean> data) {
		this.data = data;
	}

	
	/**
	 * This is an inner class, so each instance references an enclosing GeoFenceBean; all three
	 * fields stay null until set.
	 */
	public class GeoFenceSubBean 
	{
		private String fenceName;
		private String geoText;
		private String lonlat;
		public String getGeoText() {
			return geoText;
		}
		public void setGeoText(String geoText) {
			this.geoText = geoText;
		}
		public String getLonlat() {
			return lonlat;
		}
		public void setLonlat(String lonlat) {
			this.lonlat = lonlat;
		}
		public String getFenceName() {
			return fenceName;
		}
		public void setFenceName(String fenceName) {
			this.fenceName = fenceName;
		}
		
	}
	
}
