/*
 * Holds a response with a boolean result, a message and a data object carrying check-in, check-out
 * and detail values, filled by field name from JSON.
 */
package com.ellaza.filedwork.model.bean.parser;

import com.google.gson.annotations.SerializedName;

public class TaskStateBean {
	
    private TaskStateSubBean data;
    
    private boolean result;
    
    private String message;

	public TaskStateSubBean getData() {
		return data;
	}

	public void setData(TaskStateSubBean data) {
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
	 * This is a non-static inner class, so constructing it directly needs an enclosing bean, as in
	 * outer.new TaskStateSubBean().
	 */
	public class TaskStateSubBean{
    	
    	private String checkoutTime;
    	/**
    	 * The JSON key "detail" fills writeTime; because it is typed Object, it holds whatever
    	 * shape arrives, such as a string, number, list or map.
    	 */
    	@SerializedName("detail")
    	private Object writeTime;
    	private String checkinTime;
    	
		public String getCheckoutTime() {
			return checkoutTime;
		}
		public void setCheckoutTime(String checkoutTime) {
			this.checkoutTime = checkoutTime;
		}
		public Object getWriteTime() {
			return writeTime;
		}
		public void setWriteTime(Object writeTime) {
			this.writeTime = writeTime;
		}
		public String getCheckinTime() {
			return checkinTime;
		}
		public void setCheckinTime(String checkinTime) {
			this.checkinTime = checkinTime;
		}
    }
}
