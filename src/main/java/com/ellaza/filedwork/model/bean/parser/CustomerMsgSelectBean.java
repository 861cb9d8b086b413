package com.ellaza.filedwork.model.bean.parser;

import java.util.Map;

/**
 * 综合信息分类Bean
 * data.classify maps each classify id to its display name. Success is result true with an
 * empty message.
 */
public class CustomerMsgSelectBean {

	private SelectData data;

	private boolean result;

	private String message;

	public SelectData getData() {
		return data;
	}

	public void setData(SelectData data) {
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

	public class SelectData {
		private Map<String, String> classify;

		public Map<String, String> getClassify() {
			return classify;
		}

		public void setClassify(Map<String, String> classify) {
			this.classify = classify;
		}
	}
}
