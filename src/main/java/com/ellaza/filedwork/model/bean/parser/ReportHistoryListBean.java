package com.ellaza.filedwork.model.bean.parser;

/**
 * 报告历史列表行Bean
 * Built by the report history screen from ReportHistoryBean rows.
 */
public class ReportHistoryListBean {
	private String reportId;
	private String reportType;
	private String reportDate;
	private String reportContent;
	private String reportScore;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	public String getReportContent() {
		return reportContent;
	}

	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	public String getReportScore() {
		return reportScore;
	}

	public void setReportScore(String reportScore) {
		this.reportScore = reportScore;
	}
}
