/*
 * Wraps a track-history response made of a result flag, a message and a list of per-day entries.
 * Each entry carries a day string, a flag and a weekday code, which getWk turns into a Chinese
 * weekday name.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史轨迹数据Bean
 * getWk():周几
 *
 */
public class TrackHistoryBean {

	private List<TrackHistorySubBean> data;
	private boolean result;
	private String message;

	public List<TrackHistorySubBean> getData() {
		return data;
	}

	public void setData(List<TrackHistorySubBean> data) {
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
	 * A non-static inner class, so each instance is tied to an enclosing TrackHistoryBean.
	 */
	public class TrackHistorySubBean {
		private String day;
		private String wk;
		private String flag;

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		/**
		 * Builds a lookup for the codes 1 through 7 on every call and translates wk; for example,
		 * wk "3" gives 星期三 and wk "7" gives 星期日, while any other value, including null, yields
		 * null.
		 */
		public String getWk() {
			Map<String, String> dayMap = new HashMap<String, String>();
			dayMap.put("1", "星期一");
			dayMap.put("2", "星期二");
			dayMap.put("3", "星期三");
			dayMap.put("4", "星期四");
			dayMap.put("5", "星期五");
			dayMap.put("6", "星期六");
			dayMap.put("7", "星期日");
			return dayMap.get(wk) != null ? dayMap.get(wk) : null;
		}

		public void setWk(String wk) {
			this.wk = wk;
		}

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}
	}
}
