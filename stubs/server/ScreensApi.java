package server;

import static server.Values.date;
import static server.Values.number;
import static server.Values.text;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Endpoints of the backend stand-in (see FieldServer) that the collection, customer record,
 * calendar and colleague attendance screens and the track upload call, computed from the
 * ServerState and the request.
 *
 * The located records are the JSON objects of a site's customers (root classify 1), stores (2)
 * and competitors (3): geoId, geoName, classifyId, address, phone, lon, lat, executorId (who
 * collected it and is responsible), props (inputIdName -> value), and optionally geoStatus (the
 * review state as its text, "审核通过" when absent), createTime ("yyyy-MM-dd HH:mm:ss") and nameCn
 * (the contact). A site's checkRecords are the attendance records: monitorId, date
 * ("yyyy-MM-dd"), checkType (0 in, 1 out), checkStatus (1 normal, 0 exception).
 */
final class ScreensApi {

	/** The review state of a record that carries none. */
	static final String STATUS_PASSED = "审核通过";

	private ScreensApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/geom/geom!searchPoiByAttr.action", new FieldServer.Route(true, ScreensApi::searchPoiByAttr));
		mobile.put("/geom/geom!searchPoi.action", new FieldServer.Route(true, ScreensApi::searchPoi));
		mobile.put("/task/task!getTasksByClientId.action", new FieldServer.Route(true, ScreensApi::tasksByClient));
		mobile.put("/task/task!getTasksCountBySE.action", new FieldServer.Route(true, ScreensApi::taskCountByDay));
		mobile.put("/attendance/checkrecord!recordList.action", new FieldServer.Route(true, ScreensApi::recordList));
		mobile.put("/lbs/monitor/updatesPoint", new FieldServer.Route(true, ScreensApi::updatesPoint));
	}

	/**
	 * A page of one root classify's records (rootClassifyId 1, 2 or 3), optionally only those
	 * of executorId, of the classify geobaseinfo.classify.classifyId, or whose name matches
	 * geobaseinfo.geoName ("7_%text%"); sort "createTime,desc" or "geoName,asc"; start and limit.
	 * data.count is the number of all matches, as text.
	 */
	static Reply searchPoiByAttr(Request request) {
		JsonArray records = records(request.site(), request.param("rootClassifyId"));
		if (records == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<JsonObject> matches = matches(request, records);
		String sort = request.param("sort");
		if ("createTime,desc".equals(sort)) {
			Collections.sort(matches, Comparator.comparing((JsonObject r) -> text(r, "createTime")).reversed());
		} else if ("geoName,asc".equals(sort)) {
			Collections.sort(matches, Comparator.comparing((JsonObject r) -> text(r, "geoName")));
		}
		int start = number(request.param("start"), 0);
		int limit = number(request.param("limit"), matches.size());
		JsonArray result = new JsonArray();
		for (int i = Math.max(start, 0); i < matches.size() && i < start + limit; i++) {
			result.add(row(request.site(), matches.get(i)));
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", String.valueOf(matches.size()));
		data.add("result", result);
		return Reply.data(data);
	}

	/**
	 * The record clientId: its base fields and, under "more", each property of its classify that
	 * has a value, by the property's name (a file property's value is its attachment
	 * {"attId", "attUrl"}).
	 */
	static Reply searchPoi(Request request) {
		JsonObject record = record(request.site(), request.param("clientId"));
		if (record == null) {
			return Reply.message(ResponseConstant.GEOM_LIST_ERROR);
		}
		JsonObject item = new JsonObject();
		item.addProperty("geoName", text(record, "geoName"));
		item.addProperty("classifyId", text(record, "classifyId"));
		item.addProperty("classifyName", classifyName(request.site(), text(record, "classifyId")));
		item.addProperty("nameCn", text(record, "nameCn"));
		item.addProperty("phone", text(record, "phone"));
		item.addProperty("address", text(record, "address"));
		JsonObject more = new JsonObject();
		JsonObject classify = classify(request.site(), text(record, "classifyId"));
		JsonObject props = record.has("props") ? record.getAsJsonObject("props") : new JsonObject();
		if (classify != null && classify.has("props")) {
			for (JsonElement element : classify.getAsJsonArray("props")) {
				JsonObject prop = element.getAsJsonObject();
				JsonElement value = props.get(text(prop, "inputIdName"));
				if (value != null && !value.isJsonNull()) {
					more.add(text(prop, "propertyName"), value);
				}
			}
		}
		item.add("more", more);
		JsonArray data = new JsonArray();
		data.add(item);
		return Reply.data(data);
	}

	/**
	 * Every task made for the record clientId, of any executor, newest assignment first.
	 */
	static Reply tasksByClient(Request request) {
		String clientId = request.param("clientId");
		if (clientId == null || clientId.length() == 0) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<ServerState.Task> tasks = new ArrayList<ServerState.Task>();
		for (ServerState.Task task : request.site().tasks) {
			if (clientId.equals(task.clientId)) {
				tasks.add(task);
			}
		}
		Collections.sort(tasks, Comparator.comparing((ServerState.Task t) -> t.assignTime).reversed());
		JsonArray rows = new JsonArray();
		for (ServerState.Task task : tasks) {
			rows.add(TaskApi.taskJson(request.site(), task));
		}
		JsonObject data = new JsonObject();
		data.addProperty("key", rows.size());
		data.add("value", rows);
		return Reply.data(data);
	}

	/**
	 * For executorId (the session's user when not sent) and the modules listed in module
	 * ("customervisit,shopinspect,businessfind"): the number of tasks on each day from startTime
	 * to endTime ("yyyy-MM-dd"); a task counts on every day from its start to its end. Days
	 * without tasks are left out.
	 */
	static Reply taskCountByDay(Request request) {
		ServerState.User user = executor(request);
		LocalDate from = date(request.param("startTime"));
		LocalDate to = date(request.param("endTime"));
		if (user == null || from == null || to == null || to.isBefore(from) || request.isBlank("module")) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<String> modules = Arrays.asList(request.param("module").split(","));
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (ServerState.Task task : request.site().tasks) {
			if (!user.monitorId.equals(task.executorId) || !modules.contains(task.module)) {
				continue;
			}
			LocalDate start = date(task.startTime);
			LocalDate end = date(task.endTime);
			if (start == null || end == null) {
				continue;
			}
			for (LocalDate day = start.isBefore(from) ? from : start; !day.isAfter(end) && !day.isAfter(to); day = day
					.plusDays(1)) {
				counts.merge(day.toString(), 1, Integer::sum);
			}
		}
		JsonObject data = new JsonObject();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			data.addProperty(entry.getKey(), entry.getValue());
		}
		return Reply.data(data);
	}

	/**
	 * The attendance of the user id (monitor or account id; the session's user when not sent)
	 * in month ("yyyy-MM"): for each day with records, its date, checkStatus (1 when every record
	 * that day is normal, else 0) and isWork (1 on a working day of the user's attendance rule).
	 */
	static Reply recordList(Request request) {
		ServerState.User user = request.session.user;
		if (!request.isBlank("id")) {
			user = userById(request.site(), request.param("id"));
		}
		String month = request.param("month");
		if (user == null || month == null || date(month + "-01") == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<String> workDays = workDays(request.site(), user);
		Map<String, JsonObject> days = new TreeMap<String, JsonObject>();
		JsonArray records = request.site().checkRecords;
		if (records != null) {
			for (JsonElement element : records) {
				JsonObject record = element.getAsJsonObject();
				String day = text(record, "date");
				if (!user.monitorId.equals(text(record, "monitorId")) || !day.startsWith(month + "-")) {
					continue;
				}
				JsonObject item = days.get(day);
				if (item == null) {
					item = new JsonObject();
					item.addProperty("date", day);
					item.addProperty("checkStatus", 1);
					DayOfWeek weekday = date(day).getDayOfWeek();
					item.addProperty("isWork", workDays.contains(String.valueOf(weekday.getValue())) ? 1 : 0);
					days.put(day, item);
				}
				if (record.has("checkStatus") && record.get("checkStatus").getAsInt() != 1) {
					item.addProperty("checkStatus", 0);
				}
			}
		}
		JsonObject data = new JsonObject();
		for (Map.Entry<String, JsonObject> entry : days.entrySet()) {
			data.add(entry.getKey(), entry.getValue());
		}
		return Reply.data(data);
	}

	/**
	 * locationJson: a JSON array of positions (longitude, latitude, id = the monitor id,
	 * catchTime, ...). They are kept in the site's uploadedPoints. The answer is the one the
	 * location uploads expect: result true with an empty message.
	 */
	static Reply updatesPoint(Request request) {
		JsonArray points;
		try {
			points = JsonParser.parseString(request.param("locationJson")).getAsJsonArray();
		} catch (RuntimeException e) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		for (JsonElement element : points) {
			JsonObject point = element.getAsJsonObject();
			if (!point.has("longitude") || !point.has("latitude")) {
				return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
			}
		}
		for (JsonElement element : points) {
			JsonObject point = element.getAsJsonObject().deepCopy();
			point.addProperty("monitorId", request.session.user.monitorId);
			request.site().uploadedPoints.add(point);
		}
		JsonObject json = new JsonObject();
		json.addProperty("message", "");
		json.addProperty("result", true);
		return Reply.json(json);
	}

	/** The records of root classify "1" (customers), "2" (stores) or "3" (competitors), or null. */
	private static JsonArray records(ServerState.Site site, String rootClassifyId) {
		if ("1".equals(rootClassifyId)) {
			return site.customers;
		} else if ("2".equals(rootClassifyId)) {
			return site.stores;
		} else if ("3".equals(rootClassifyId)) {
			return site.competitors;
		}
		return null;
	}

	private static JsonObject record(ServerState.Site site, String geoId) {
		for (JsonArray records : new JsonArray[] { site.customers, site.stores, site.competitors }) {
			if (records == null) {
				continue;
			}
			for (JsonElement element : records) {
				if (element.getAsJsonObject().has("geoId") && text(element.getAsJsonObject(), "geoId").equals(geoId)) {
					return element.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject classify(ServerState.Site site, String classifyId) {
		if (site.classifies != null) {
			for (JsonElement element : site.classifies) {
				if (text(element.getAsJsonObject(), "classifyId").equals(classifyId)) {
					return element.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static String classifyName(ServerState.Site site, String classifyId) {
		JsonObject classify = classify(site, classifyId);
		return classify != null ? text(classify, "classifyName") : "";
	}

	private static String status(JsonObject record) {
		String status = text(record, "geoStatus");
		return status.length() > 0 ? status : STATUS_PASSED;
	}

	private static String geoText(JsonObject record) {
		if (!record.has("lon") || !record.has("lat")) {
			return "";
		}
		return "POINT(" + record.get("lon").getAsDouble() + " " + record.get("lat").getAsDouble() + ")";
	}


	/** The weekdays (1 Monday .. 7 Sunday, as text) the user's attendance rule works. */
	private static List<String> workDays(ServerState.Site site, ServerState.User user) {
		if (site.attendanceRules != null) {
			for (JsonElement element : site.attendanceRules) {
				JsonObject rule = element.getAsJsonObject();
				if (text(rule, "id").equals(user.attendanceRuleId)) {
					return Arrays.asList(text(rule, "workInterval").split(","));
				}
			}
		}
		return new ArrayList<String>();
	}

	private static ServerState.User userById(ServerState.Site site, String id) {
		ServerState.User user = site.userByMonitorId(id);
		if (user == null) {
			for (ServerState.User candidate : site.users) {
				if (candidate.accountId.equals(id)) {
					return candidate;
				}
			}
		}
		return user;
	}

	private static ServerState.User executor(Request request) {
		if (request.isBlank("executorId")) {
			return request.session.user;
		}
		return request.site().userByMonitorId(request.param("executorId"));
	}

	/** The "%text%" patterns the list sends: the value holds the text between the % signs. */
	/**
	 * The records the list filters pick: executorId, geobaseinfo.classify.classifyId and
	 * geobaseinfo.geoName ("7_%text%").
	 */
	static List<JsonObject> matches(Request request, JsonArray records) {
		String executorId = request.param("executorId");
		String classifyId = request.param("geobaseinfo.classify.classifyId");
		String name = request.param("geobaseinfo.geoName");
		if (name != null && name.startsWith("7_")) {
			name = name.substring(2).replace("%", "");
		}
		List<JsonObject> matches = new ArrayList<JsonObject>();
		for (JsonElement element : records) {
			JsonObject record = element.getAsJsonObject();
			if (executorId != null && executorId.length() > 0 && !executorId.equals(text(record, "executorId"))) {
				continue;
			}
			if (classifyId != null && !classifyId.equals(text(record, "classifyId"))) {
				continue;
			}
			if (name != null && !text(record, "geoName").contains(name)) {
				continue;
			}
			matches.add(record);
		}
		return matches;
	}

	/** A record as a row of the record lists. */
	static JsonObject row(ServerState.Site site, JsonObject record) {
		JsonObject row = new JsonObject();
		row.addProperty("geoId", text(record, "geoId"));
		row.addProperty("geoName", text(record, "geoName"));
		row.addProperty("geoText", geoText(record));
		row.addProperty("geoStatus", status(record));
		row.addProperty("createTime", text(record, "createTime"));
		ServerState.User responsible = site.userByMonitorId(text(record, "executorId"));
		row.addProperty("responsibleName", responsible != null ? responsible.name : "");
		row.addProperty("classifyId", text(record, "classifyId"));
		row.addProperty("classifyName", classifyName(site, text(record, "classifyId")));
		return row;
	}



}
