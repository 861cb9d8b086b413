package com.ellaza.filedwork.model.bean.parser;

/**
 * 下订单返回Bean
 * data.orderNumber is the number of the order just created.
 */
public class OrderBean {

	private Data data;

	private boolean result;

	private String message;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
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

	public class Data {
		private String orderNumber;

		public String getOrderNumber() {
			return orderNumber;
		}

		public void setOrderNumber(String orderNumber) {
			this.orderNumber = orderNumber;
		}
	}
}
