/*
 * Models a reply that has a message and a list of form fields, each describing one input: a key,
 * its current value, a label, a maximum length, integer codes for data type, form type and
 * nullability, and a validation pattern. The Gson annotation on the list lets the reply's data key
 * fill rows.
 */
package com.ellaza.filedwork.model.bean.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedBackFieldBean {

	private String message;//消息
	/**
	 * Gson reads and writes the JSON key data into rows, so renaming the Java field does not
	 * change the wire name.
	 */
	@SerializedName("data")
	private List<FeedBackFieldSubBean> rows;
	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<FeedBackFieldSubBean> getRows() {
		return rows;
	}

	public void setRows(List<FeedBackFieldSubBean> rows) {
		this.rows = rows;
	}
	
	public class FeedBackFieldSubBean 
	{
		private String key;
		private String formvalue;
		private String name;//描述
		private int length;//长度
		private int datatype;
		private int formtype;
		private int isNull;
		/**
		 * Kept as a raw string; nothing in this class compiles or applies it.
		 */
		private String validatorReg;//判定正则表达式
		
		public String getValidatorReg() {
			return validatorReg;
		}

		public void setValidatorReg(String validatorReg) {
			this.validatorReg = validatorReg;
		}
		
		public int getIsNull() {
			return isNull;
		}

		public void setIsNull(int isNull) {
			this.isNull = isNull;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getDatatype() {
			return datatype;
		}

		public void setDatatype(int datatype) {
			this.datatype = datatype;
		}

		public int getFormtype() {
			return formtype;
		}

		public void setFormtype(int formtype) {
			this.formtype = formtype;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public String getFormvalue() {
			return formvalue;
		}

		public void setFormvalue(String formvalue) {
			this.formvalue = formvalue;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
		
	}
}
