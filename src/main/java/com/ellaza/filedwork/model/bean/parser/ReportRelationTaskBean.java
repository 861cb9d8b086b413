package com.ellaza.filedwork.model.bean.parser;

/**
 * 报告关联任务行Bean
 * Built by the relation task screen from ReportTaskBean rows; taskType is the module name and
 * taskStatus "0" to "3".
 */
public class ReportRelationTaskBean {
	private String taskName;
	private String taskAim;
	private String taskDescripte;
	private String taskStatus;
	private String taskType;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskAim() {
		return taskAim;
	}

	public void setTaskAim(String taskAim) {
		this.taskAim = taskAim;
	}

	public String getTaskDescripte() {
		return taskDescripte;
	}

	public void setTaskDescripte(String taskDescripte) {
		this.taskDescripte = taskDescripte;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
}
