/*
 * Holds a reply made of an id, a message, a boolean result flag and a data block. The data block
 * wraps a list of records plus a count, and each record carries geo ids, names and text, a
 * responsible name, and a classify id and name. Only getters and setters are present, so every
 * value comes from whoever fills the object, and nothing checks the values against each other.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

public class CustomerMsgBean {
	
	private CustomerMsgResultData data;
	private String id;
	private String message;
	private boolean result;
	public CustomerMsgResultData getData() {
		return data;
	}
	public void setData(CustomerMsgResultData data) {
		this.data = data;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	
	/**
	 * This is a non-static inner class, so every instance is tied to an enclosing CustomerMsgBean.
	 * Code outside must write outer.new CustomerMsgResultData() to build one.
	 */
	public  class CustomerMsgResultData
	{
		private List<CustomerMsgData> result;
		/**
		 * The count is kept as text, and nothing here ties it to the size of result.
		 */
		private String count;
		
		public List<CustomerMsgData> getResult() {
			return result;
		}
		public void setResult(List<CustomerMsgData> result) {
			this.result = result;
		}
		public String getCount() {
			return count;
		}
		public void setCount(String count) {
			this.count = count;
		}
	}
	
	public class CustomerMsgData
	{

		private String geoId;
		private String geoName;
		private String geoText;
		private String responsibleName;
		private String classifyId;
		private String classifyName;  
		public String getGeoId() {
			return geoId;
		}
		public void setGeoId(String geoId) {
			this.geoId = geoId;
		}
		public String getGeoText() {
			return geoText;
		}
		public void setGeoText(String geoText) {
			this.geoText = geoText;
		}
		public String getResponsibleName() {
			return responsibleName;
		}
		public void setResponsibleName(String responsibleName) {
			this.responsibleName = responsibleName;
		}
		public String getClassifyId() {
			return classifyId;
		}
		public void setClassifyId(String classifyId) {
			this.classifyId = classifyId;
		}
		public String getGeoName() {
			return geoName;
		}
		public void setGeoName(String geoName) {
			this.geoName = geoName;
		}
		public String getClassifyName() {
			return classifyName;
		}
		public void setClassifyName(String classifyName) {
			this.classifyName = classifyName;
		}
		
	}
}
