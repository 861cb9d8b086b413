package com.ellaza.filedwork.model.bean.parser;

import java.util.ArrayList;

/**
 * 回执单模板列表Bean
 */
public class FeedBackTemplateBean {

	private ArrayList<FeedBackTemplateSubBean> data;

	private boolean result;

	private String message;

	public ArrayList<FeedBackTemplateSubBean> getData() {
		return data;
	}

	public void setData(ArrayList<FeedBackTemplateSubBean> data) {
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
	 * check is the row's selected state on the template screen; the server does not send it.
	 */
	public class FeedBackTemplateSubBean {
		private String id;
		private String name;
		private boolean check;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}
	}
}
