package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

/**
 * 报告历史列表Bean
 * data.total is the number of reports on the server, data.rows the reports of this page.
 */
public class ReportHistoryBean {

	private DataInfo data;

	private boolean result;

	private String message;

	public DataInfo getData() {
		return data;
	}

	public void setData(DataInfo data) {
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
		private int total;
		private List<ChildInfo> rows;

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public List<ChildInfo> getRows() {
			return rows;
		}

		public void setRows(List<ChildInfo> rows) {
			this.rows = rows;
		}
	}

	/**
	 * reporttype is "1" for a daily, "2" for a weekly and "3" for a monthly report.
	 */
	public class ChildInfo {
		private String id;
		private String context;
		private String reporttimestart;
		private String reporttype;
		private int score;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public String getReporttimestart() {
			return reporttimestart;
		}

		public void setReporttimestart(String reporttimestart) {
			this.reporttimestart = reporttimestart;
		}

		public String getReporttype() {
			return reporttype;
		}

		public void setReporttype(String reporttype) {
			this.reporttype = reporttype;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}
}
