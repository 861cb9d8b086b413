package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

/**
 * 菜单权限Bean
 * Each DataInfo is one menu module; children is left untyped, so Gson gives a list of
 * LinkedTreeMap for the sub modules.
 */
public class GetPermissionBean {

	private List<DataInfo> data;

	private boolean result;

	private String message;

	public List<DataInfo> getData() {
		return data;
	}

	public void setData(List<DataInfo> data) {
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

	public class DataInfo {
		private String id;
		private String name;
		private int theorder;
		private Object children;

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

		public int getTheorder() {
			return theorder;
		}

		public void setTheorder(int theorder) {
			this.theorder = theorder;
		}

		public Object getChildren() {
			return children;
		}

		public void setChildren(Object children) {
			this.children = children;
		}
	}
}
