/*
 * Models a report-detail reply: an id, a result flag, a message, a leader name and a data block.
 * The data block holds an account id, a string-to-string map, task figures kept as text and the
 * report itself. The report's fields cover comments, content and next content, calendar link
 * numbers, a start and end time, a type and a score. All three types are plain holders with
 * getters and setters; the two nested ones are inner classes, so each instance belongs to an
 * enclosing ReportDetailBean.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.Map;

public class ReportDetailBean
{
	private String id;
	private DataInfo data;
	/**
	 * A leader name sits both here and inside DataInfo; the two are separate fields, and nothing
	 * copies one into the other.
	 */
	private String leaderName;
	/**
	 * A primitive, so a missing value reads as false, the same as an explicit false.
	 */
	private boolean result;
	private String message;
	
	public DataInfo getData() {
		return data;
	}

	public void setData(DataInfo data) {
		this.data = data;
	}

	
	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public class DataInfo
	{
		private String currAccountId;
		private Map<String, String> kaoqinmap;
		private ReportInfo report;
		/**
		 * counttask, taskavg and finishcount are strings. Callers that need numbers must parse
		 * them, and a null or non-numeric value will fail to parse.
		 */
		private String counttask;
		private String leaderName;
		private String taskavg;
		private String finishcount;
		public String getCounttask() {
			return counttask;
		}

		public void setCounttask(String counttask) {
			this.counttask = counttask;
		}

		public String getCurrAccountId() {
			return currAccountId;
		}

		public void setCurrAccountId(String currAccountId) {
			this.currAccountId = currAccountId;
		}

		

		public String getTaskavg() {
			return taskavg;
		}

		public void setTaskavg(String taskavg) {
			this.taskavg = taskavg;
		}

		public ReportInfo getReport() {
			return report;
		}

		public void setReport(ReportInfo report) {
			this.report = report;
		}

		
		public Map<String, String> getKaoqinmap() {
			return kaoqinmap;
		}

		public void setKaoqinmap(Map<String, String> kaoqinmap) {
			this.kaoqinmap = kaoqinmap;
		}

		public String getLeaderName() {
			return leaderName;
		}

		public void setLeaderName(String leaderName) {
			this.leaderName = leaderName;
		}

		public String getFinishcount() {
			return finishcount;
		}

		public void setFinishcount(String finishcount) {
			this.finishcount = finishcount;
		}

		
	}
	
	public class ReportInfo
	{
		private String comment;
		private String communion;
		private String context;
		/**
		 * contextlinkcalendar and nextcontextlinkcalendar are ints and read 0 when unset.
		 */
		private int contextlinkcalendar;
		private String nextcontext;
		private int nextcontextlinkcalendar;
		private String reporttimeend;
		private String reporttimestart;
		private String reporttype;
		/**
		 * As an int, score reads 0 when never set, so an absent score cannot be told from a real
		 * 0.
		 */
		private int score;	
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public String getContext() {
			return context;
		}
		public void setContext(String context) {
			this.context = context;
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
		public String getReporttimeend() {
			return reporttimeend;
		}
		public void setReporttimeend(String reporttimeend) {
			this.reporttimeend = reporttimeend;
		}
		public String getReporttimestart() {
			return reporttimestart;
		}
		public void setReporttimestart(String reporttimestart) {
			this.reporttimestart = reporttimestart;
		}
		public int getNextcontextlinkcalendar() {
			return nextcontextlinkcalendar;
		}
		public void setNextcontextlinkcalendar(int nextcontextlinkcalendar) {
			this.nextcontextlinkcalendar = nextcontextlinkcalendar;
		}
		public String getNextcontext() {
			return nextcontext;
		}
		public void setNextcontext(String nextcontext) {
			this.nextcontext = nextcontext;
		}
		public int getContextlinkcalendar() {
			return contextlinkcalendar;
		}
		public void setContextlinkcalendar(int contextlinkcalendar) {
			this.contextlinkcalendar = contextlinkcalendar;
		}
		public String getCommunion() {
			return communion;
		}
		public void setCommunion(String communion) {
			this.communion = communion;
		}
		
		
		
	}
}
