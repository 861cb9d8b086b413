package com.ellaza.filedwork.model.bean.parser;

import java.util.ArrayList;

/**
 * 客户、店面或业务区域选择列表Bean
 */
public class ClientListBean {

	private ArrayList<ClientListSubBean> data;

	private boolean result;

	private String message;

	public ArrayList<ClientListSubBean> getData() {
		return data;
	}

	public void setData(ArrayList<ClientListSubBean> data) {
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
	 * flag is the row's checked state on the select screen; the server does not send it.
	 */
	public class ClientListSubBean {
		private String id;
		private String text;
		private boolean flag;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public boolean getFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}
}
