package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

/**
 * 套餐列表Bean
 * isCanSelect and defaultselect are "1" for true.
 */
public class AllMealBean {

	private Data date;

	private boolean result;

	private String msg;

	public Data getDate() {
		return date;
	}

	public void setDate(Data date) {
		this.date = date;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public class Data {
		private String orgId;
		private String orgName;
		private List<AllMealSubBean> listProduct;

		public String getOrgId() {
			return orgId;
		}

		public void setOrgId(String orgId) {
			this.orgId = orgId;
		}

		public String getOrgName() {
			return orgName;
		}

		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}

		public List<AllMealSubBean> getListProduct() {
			return listProduct;
		}

		public void setListProduct(List<AllMealSubBean> listProduct) {
			this.listProduct = listProduct;
		}
	}

	public class AllMealSubBean {
		private String productId;
		private String productName;
		private String productPrice;
		private String packageStandard;
		private String isCanSelect;
		private String defaultselect;

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductPrice() {
			return productPrice;
		}

		public void setProductPrice(String productPrice) {
			this.productPrice = productPrice;
		}

		public String getPackageStandard() {
			return packageStandard;
		}

		public void setPackageStandard(String packageStandard) {
			this.packageStandard = packageStandard;
		}

		public String getIsCanSelect() {
			return isCanSelect;
		}

		public void setIsCanSelect(String isCanSelect) {
			this.isCanSelect = isCanSelect;
		}

		public String getDefaultselect() {
			return defaultselect;
		}

		public void setDefaultselect(String defaultselect) {
			this.defaultselect = defaultselect;
		}
	}
}
