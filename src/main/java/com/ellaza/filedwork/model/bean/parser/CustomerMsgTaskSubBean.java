/*
 * Carries four text values for a task (a place, a templet, a type and a description) through plain
 * getters and setters.
 */
package com.ellaza.filedwork.model.bean.parser;

public class CustomerMsgTaskSubBean {
	/**
	 * The fields have package access, so classes in this package can read and write them without
	 * the accessors.
	 */
	String taskPlace;
	String taskTemplet;
	String taskType;
	String taskDescript;
	public String getTaskPlace() {
		return taskPlace;
	}
	public void setTaskPlace(String taskPlace) {
		this.taskPlace = taskPlace;
	}
	public String getTaskTemplet() {
		return taskTemplet;
	}
	public void setTaskTemplet(String taskTemplet) {
		this.taskTemplet = taskTemplet;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getTaskDescript() {
		return taskDescript;
	}
	public void setTaskDescript(String taskDescript) {
		this.taskDescript = taskDescript;
	}
	
}
