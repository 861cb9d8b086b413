/*
 * Persists a report draft through ActiveAndroid: report and plan text, the report time and type
 * with a separate id column for each, a leader, a share value, two isglrl columns and an isSave
 * flag. With no @Table annotation, ActiveAndroid names the table after the class. Saving and
 * loading go through the Model base class; this class only adds the columns and their accessors.
 */
package com.ellaza.filedwork.model.bean.parser;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class ReportCacheBean extends Model {
	/**
	 * A boolean column that reads false on a new object until it is set.
	 */
	@Column(name = "isSave")
	private boolean isSave;
	@Column(name = "reportContent")
	private String reportContent;
	@Column(name = "planContent")
	private String planContent;
	@Column(name = "reportTime")
	private String reportTime; 
	@Column(name = "reportType")
	private String reportType;
	@Column(name = "isglrl1")
	private String isglrl1;
	@Column(name = "isglrl2")
	private String isglrl2;
	@Column(name = "leader")
	private String leader;
	/**
	 * reportTime and reportTimeId, like reportType and reportTypeId, are set independently;
	 * nothing here keeps each pair in step.
	 */
	@Column(name = "reportTimeId")
	private String reportTimeId; 
	@Column(name = "reportTypeId")
	private String reportTypeId;
	@Column(name = "share")
	private String share;
	
	
	public boolean isSave() {
		return isSave;
	}
	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}
	public String getReportContent() {
		return reportContent;
	}
	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}
	public String getPlanContent() {
		return planContent;
	}
	public void setPlanContent(String planContent) {
		this.planContent = planContent;
	}
	public String getReportTime() {
		return reportTime;
	}
	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}
	public String getReportType() {
		return reportType;
	}
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	public String getIsglrl1() {
		return isglrl1;
	}
	public void setIsglrl1(String isglrl1) {
		this.isglrl1 = isglrl1;
	}
	public String getIsglrl2() {
		return isglrl2;
	}
	public void setIsglrl2(String isglrl2) {
		this.isglrl2 = isglrl2;
	}
	public String getLeader() {
		return leader;
	}
	public void setLeader(String leader) {
		this.leader = leader;
	}
	public String getReportTimeId() {
		return reportTimeId;
	}
	public void setReportTimeId(String reportTimeId) {
		this.reportTimeId = reportTimeId;
	}
	public String getReportTypeId() {
		return reportTypeId;
	}
	public void setReportTypeId(String reportTypeId) {
		this.reportTypeId = reportTypeId;
	}
	public String getShare() {
		return share;
	}
	public void setShare(String share) {
		this.share = share;
	}
	
	
	
	
}
