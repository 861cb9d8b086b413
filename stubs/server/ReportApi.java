package server;

import static server.Values.date;
import static server.Values.number;
import static server.Values.text;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Work report endpoints of the backend stand-in (see FieldServer): the leaders a user reports
 * to, submitting a report, the history of a user's reports (paged, optionally by a date range),
 * one report with its leader's score and comment and the attendance of its period, and the
 * calendar tasks of its period and of the next one.
 *
 * A site's reports (seed.json sites.*.reports) are Report records; a submitted report is kept
 * there for its user, type and period, and a later submit for the same period replaces it.
 * The leaders of a user are the users of its leaderIds.
 */
public final class ReportApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** One work report. */
	public static class Report {
		public String id;
		/** The author's monitor id. */
		public String monitorId;
		/** "1" daily, "2" weekly, "3" monthly. */
		public String reporttype;
		/** The period, "yyyy-MM-dd HH:mm:ss": its first day at 00:00:00 and last at 23:59:59. */
		public String reporttimestart;
		public String reporttimeend;
		public String context;
		public String nextcontext;
		/** 1 when the report links the calendar tasks of its period, else 0. */
		public int contextlinkcalendar;
		/** 1 when the plan links the calendar tasks of the next period, else 0. */
		public int nextcontextlinkcalendar;
		/** The leader's monitor id. */
		public String leaderId;
		/** The copies: e-mail addresses separated by ";", or null. */
		public String communion;
		/** The leader's score, null until the leader has rated it. */
		public Integer score;
		public String comment;
		public String createTime;
	}

	private ReportApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/report/report!getLeaderList.action", new FieldServer.Route(true, ReportApi::leaderList));
		mobile.put("/report/report!saveReport.action", new FieldServer.Route(true, ReportApi::saveReport));
		mobile.put("/report/report!listReports.action", new FieldServer.Route(true, ReportApi::listReports));
		mobile.put("/report/report!showReportComment.action", new FieldServer.Route(true, ReportApi::showReport));
		mobile.put("/report/report!getTaskByReporId.action", new FieldServer.Route(true, ReportApi::reportTasks));
	}

	/** The leaders of executorId (the session's user when not sent): id, name, isEnable "0". */
	static Reply leaderList(Request request) {
		ServerState.User user = user(request, "executorId");
		if (user == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonArray data = new JsonArray();
		for (ServerState.User leader : leaders(request.site(), user)) {
			JsonObject item = new JsonObject();
			item.addProperty("id", leader.monitorId);
			item.addProperty("name", leader.name);
			item.addProperty("isEnable", "0");
			data.add(item);
		}
		return Reply.data(data);
	}

	/**
	 * The session's user submits a report: reportType (1 daily, 2 weekly, 3 monthly), reportTime
	 * (how many days, weeks or months back from today: 0..7 for a daily report, 0..1 otherwise),
	 * context, nextcontext, isglrl1 and isglrl2 ("1" links the calendar tasks), leader (one of the
	 * user's leaders) and communion (e-mail addresses separated by ";", each sent a copy).
	 */
	static Reply saveReport(Request request) {
		ServerState.User user = request.session.user;
		String type = request.param("reportType");
		int back = number(request.param("reportTime"), -1);
		String leaderId = request.param("leader");
		String communion = request.param("communion");
		LocalDate[] period = period(type, back, LocalDate.now());
		ServerState.User leader = request.site().userByMonitorId(String.valueOf(leaderId));
		if (period == null || request.isBlank("context") || request.isBlank("nextcontext")
				|| leader == null || !leaders(request.site(), user).contains(leader)
				|| (communion != null && communion.length() > 0 && !emails(communion))) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		String start = period[0].atStartOfDay().format(TIME);
		List<Report> reports = reports(request.site());
		Report report = null;
		for (Report stored : reports) {
			if (stored.monitorId.equals(user.monitorId) && stored.reporttype.equals(type)
					&& stored.reporttimestart.equals(start)) {
				report = stored;
			}
		}
		if (report == null) {
			report = new Report();
			report.id = "r-" + user.monitorId + "-" + type + "-" + period[0];
			report.monitorId = user.monitorId;
			report.reporttype = type;
			report.reporttimestart = start;
			report.reporttimeend = period[1].atTime(23, 59, 59).format(TIME);
			reports.add(report);
		}
		report.context = request.param("context");
		report.nextcontext = request.param("nextcontext");
		report.contextlinkcalendar = "1".equals(request.param("isglrl1")) ? 1 : 0;
		report.nextcontextlinkcalendar = "1".equals(request.param("isglrl2")) ? 1 : 0;
		report.leaderId = leader.monitorId;
		report.communion = communion;
		report.score = null;
		report.comment = null;
		report.createTime = LocalDateTime.now().format(TIME);
		if (communion != null && communion.length() > 0) {
			String subject = user.name + "的" + typeName(type) + "(" + period[0] + "至" + period[1] + ")";
			for (String to : communion.split(";")) {
				Outbox.sendMail(to, subject, "工作总结:\n" + report.context + "\n下步计划:\n" + report.nextcontext);
			}
		}
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/**
	 * A page (page from 1, rows per page) of the reports of userid (account or monitor id; the
	 * session's user when not sent), newest period first; with startdate and enddate
	 * ("yyyy-MM-dd") only those whose period starts on one of those days. total counts all.
	 */
	static Reply listReports(Request request) {
		ServerState.User user = user(request, "userid");
		int page = number(request.param("page"), 1);
		int rows = number(request.param("rows"), 10);
		LocalDate from = request.isBlank("startdate") ? null : date(request.param("startdate"));
		LocalDate to = request.isBlank("enddate") ? null : date(request.param("enddate"));
		if (user == null || page < 1 || rows < 1 || (!request.isBlank("startdate") && from == null)
				|| (!request.isBlank("enddate") && to == null)) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<Report> matches = new ArrayList<Report>();
		for (Report report : reports(request.site())) {
			LocalDate start = date(report.reporttimestart);
			if (report.monitorId.equals(user.monitorId) && (from == null || !start.isBefore(from))
					&& (to == null || !start.isAfter(to))) {
				matches.add(report);
			}
		}
		Collections.sort(matches, Comparator.comparing((Report r) -> r.reporttimestart)
				.thenComparing(r -> r.reporttype).reversed());
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * rows; i < matches.size() && i < page * rows; i++) {
			Report report = matches.get(i);
			JsonObject row = new JsonObject();
			row.addProperty("id", report.id);
			row.addProperty("context", report.context);
			row.addProperty("reporttimestart", report.reporttimestart);
			row.addProperty("reporttype", report.reporttype);
			row.addProperty("score", report.score != null ? report.score : 0);
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", matches.size());
		data.add("rows", list);
		return Reply.data(data);
	}

	/**
	 * The report reportid with its leader's name, score and comment (0 and "" until rated) and,
	 * under kaoqinmap.attendanceRecord, the author's attendance records of its period.
	 */
	static Reply showReport(Request request) {
		Report report = report(request.site(), request.param("reportid"));
		if (report == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject body = new JsonObject();
		body.addProperty("reporttype", report.reporttype);
		body.addProperty("reporttimestart", report.reporttimestart);
		body.addProperty("reporttimeend", report.reporttimeend);
		body.addProperty("context", report.context);
		body.addProperty("nextcontext", report.nextcontext);
		body.addProperty("contextlinkcalendar", report.contextlinkcalendar);
		body.addProperty("nextcontextlinkcalendar", report.nextcontextlinkcalendar);
		body.addProperty("communion", report.communion != null ? report.communion : "");
		body.addProperty("score", report.score != null ? report.score : 0);
		body.addProperty("comment", report.comment != null ? report.comment : "");
		JsonObject kaoqin = new JsonObject();
		kaoqin.addProperty("attendanceRecord", attendance(request.site(), report));
		ServerState.User leader = request.site().userByMonitorId(report.leaderId);
		JsonObject data = new JsonObject();
		data.addProperty("currAccountId", request.session.user.accountId);
		data.add("report", body);
		data.add("kaoqinmap", kaoqin);
		data.addProperty("leaderName", leader != null ? leader.name : "");
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.addProperty("id", report.id);
		json.add("data", data);
		return Reply.json(json);
	}

	/**
	 * The calendar tasks of the report reportid's author: listtask those of its period when the
	 * report links them, nextlisttask those of the next period (next day, week or month) when
	 * the plan links them.
	 */
	static Reply reportTasks(Request request) {
		Report report = report(request.site(), request.param("reportid"));
		if (report == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		LocalDate start = date(report.reporttimestart);
		LocalDate end = date(report.reporttimeend);
		LocalDate nextStart = end.plusDays(1);
		LocalDate nextEnd = "3".equals(report.reporttype) ? nextStart.plusMonths(1).minusDays(1)
				: nextStart.plusDays(end.toEpochDay() - start.toEpochDay());
		JsonObject data = new JsonObject();
		data.add("listtask", report.contextlinkcalendar == 1 ? tasks(request.site(), report, start, end)
				: new JsonArray());
		data.add("nextlisttask", report.nextcontextlinkcalendar == 1
				? tasks(request.site(), report, nextStart, nextEnd) : new JsonArray());
		return Reply.data(data);
	}

	/**
	 * The first and last day of the period: daily, the day back days ago; weekly, the week
	 * (Monday to Sunday) back weeks ago; monthly, the month back months ago. Null when invalid.
	 */
	static LocalDate[] period(String type, int back, LocalDate today) {
		if ("1".equals(type) && back >= 0 && back <= 7) {
			LocalDate day = today.minusDays(back);
			return new LocalDate[] { day, day };
		} else if ("2".equals(type) && (back == 0 || back == 1)) {
			LocalDate monday = today.with(DayOfWeek.MONDAY).minusWeeks(back);
			return new LocalDate[] { monday, monday.plusDays(6) };
		} else if ("3".equals(type) && (back == 0 || back == 1)) {
			LocalDate first = today.withDayOfMonth(1).minusMonths(back);
			return new LocalDate[] { first, first.plusMonths(1).minusDays(1) };
		}
		return null;
	}

	/** The user's tasks that fall on a day from start to end, by start time. */
	private static JsonArray tasks(ServerState.Site site, Report report, LocalDate start, LocalDate end) {
		List<ServerState.Task> tasks = new ArrayList<ServerState.Task>();
		for (ServerState.Task task : site.tasks) {
			LocalDate taskStart = date(task.startTime);
			LocalDate taskEnd = date(task.endTime);
			if (report.monitorId.equals(task.executorId) && taskStart != null && taskEnd != null
					&& !taskStart.isAfter(end) && !taskEnd.isBefore(start)) {
				tasks.add(task);
			}
		}
		Collections.sort(tasks, Comparator.comparing((ServerState.Task t) -> t.startTime));
		JsonArray rows = new JsonArray();
		for (ServerState.Task task : tasks) {
			JsonObject row = new JsonObject();
			row.addProperty("name", task.name);
			row.addProperty("clientName", task.clientName);
			row.addProperty("description", task.description);
			row.addProperty("status", String.valueOf(TaskApi.status(task)));
			row.addProperty("module", task.module);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The author's check-ins and check-outs in the report's period, one a line by time
	 * ("2024-05-06 08:52:10 签到 正常", an exception with its reason), or "无考勤记录".
	 */
	private static String attendance(ServerState.Site site, Report report) {
		LocalDate start = date(report.reporttimestart);
		LocalDate end = date(report.reporttimeend);
		List<JsonObject> records = new ArrayList<JsonObject>();
		if (site.checkRecords != null) {
			for (JsonElement element : site.checkRecords) {
				JsonObject record = element.getAsJsonObject();
				LocalDate day = date(text(record, "date"));
				if (report.monitorId.equals(text(record, "monitorId")) && day != null && !day.isBefore(start)
						&& !day.isAfter(end)) {
					records.add(record);
				}
			}
		}
		if (records.isEmpty()) {
			return "无考勤记录";
		}
		Collections.sort(records, Comparator.comparing((JsonObject r) -> text(r, "checkTime")));
		StringBuilder text = new StringBuilder();
		for (JsonObject record : records) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(text(record, "checkTime")).append(" ");
			text.append(record.has("checkType") && record.get("checkType").getAsInt() == 1 ? "签退" : "签到");
			if (record.has("checkStatus") && record.get("checkStatus").getAsInt() == 1) {
				text.append(" 正常");
			} else {
				text.append(" 异常");
				if (text(record, "whyDetail").length() > 0) {
					text.append("(").append(text(record, "whyDetail")).append(")");
				}
			}
		}
		return text.toString();
	}

	/** The users of the user's leaderIds that exist on the site, in that order. */
	private static List<ServerState.User> leaders(ServerState.Site site, ServerState.User user) {
		List<ServerState.User> leaders = new ArrayList<ServerState.User>();
		if (user.leaderIds != null) {
			for (String id : user.leaderIds) {
				ServerState.User leader = site.userByMonitorId(id);
				if (leader != null) {
					leaders.add(leader);
				}
			}
		}
		return leaders;
	}

	/** The site's reports, made empty when the seed has none. */
	private static List<Report> reports(ServerState.Site site) {
		if (site.reports == null) {
			site.reports = new ArrayList<Report>();
		}
		return site.reports;
	}

	private static Report report(ServerState.Site site, String id) {
		for (Report report : reports(site)) {
			if (report.id.equals(id)) {
				return report;
			}
		}
		return null;
	}

	/** The user the parameter names by monitor or account id, the session's user when not sent. */
	private static ServerState.User user(Request request, String param) {
		if (request.isBlank(param)) {
			return request.session.user;
		}
		String id = request.param(param);
		for (ServerState.User user : request.site().users) {
			if (id.equals(user.monitorId) || id.equals(user.accountId)) {
				return user;
			}
		}
		return null;
	}

	private static boolean emails(String communion) {
		for (String address : communion.split(";")) {
			if (!EMAIL.matcher(address).matches()) {
				return false;
			}
		}
		return true;
	}

	private static String typeName(String type) {
		return "1".equals(type) ? "日报" : "2".equals(type) ? "周报" : "月报";
	}



}
