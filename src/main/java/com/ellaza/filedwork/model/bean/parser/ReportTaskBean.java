package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

/**
 * 报告关联任务Bean
 * data.listtask holds the tasks of the report period, data.nextlisttask the planned ones.
 */
public class ReportTaskBean {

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
		private List<TaskInfo> listtask;
		private List<PlanInfo> nextlisttask;

		public List<TaskInfo> getListtask() {
			return listtask;
		}

		public void setListtask(List<TaskInfo> listtask) {
			this.listtask = listtask;
		}

		public List<PlanInfo> getNextlisttask() {
			return nextlisttask;
		}

		public void setNextlisttask(List<PlanInfo> nextlisttask) {
			this.nextlisttask = nextlisttask;
		}
	}

	public class TaskInfo {
		private String name;
		private String clientName;
		private String description;
		private String status;
		private String module;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getClientName() {
			return clientName;
		}

		public void setClientName(String clientName) {
			this.clientName = clientName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getModule() {
			return module;
		}

		public void setModule(String module) {
			this.module = module;
		}
	}

	/** A task of the next period: the same fields as TaskInfo. */
	public class PlanInfo extends TaskInfo {
	}
}
