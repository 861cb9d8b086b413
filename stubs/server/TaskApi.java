package server;

import static server.Values.date;
import static server.Values.number;
import static server.Values.text;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Endpoints of the backend stand-in (see FieldServer) for the task modules (customer visits
 * "customervisit", store inspections "shopinspect", business expansion "businessfind"): the open
 * and the closed tasks of an executor, creating tasks, the two visit steps, the tasks of a
 * calendar day, the feedback templates with their fields, a task's feedback state and history,
 * and the customers, stores and business areas (fences) a task can be made for.
 *
 * A task (ServerState.Task) belongs to its executor and module. taskType 1 repeats, any other
 * value is done once. A task is worked in rounds: a round opens with the arrival, then comes the
 * feedback (MBCustomerFeedbackActivity, see completeRound) and the departure; a round with all
 * three is finished and moves to the task's history. A one-time task is then finished for good
 * (finish and feedback stay true); a repeating one starts a new round. finish without feedback
 * is a task the server closed at its deadline unfinished: it is expired.
 *
 * The app posts its check-in (arrival) to task!checkOut.action and its check-out (departure) to
 * task!checkIn.action, and reads the state the same way round: the arrival time as checkoutTime
 * and the departure time as checkinTime. The stand-in follows what the app sends, so a round's
 * record holds checkoutTime (arrival, set by checkOut.action), checkinTime (departure, set by
 * checkIn.action), detail (the submitted feedback values as JSON text) and lastUpdateTime; the
 * task's checkIn and checkOut flags are the arrival and the departure.
 *
 * Status in the task rows: 1 not begun, 2 in progress (arrived), 3 finished, 4 expired.
 */
final class TaskApi {

	static final String[] MODULES = { "customervisit", "shopinspect", "businessfind" };

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private TaskApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/task/task!getCurrentTask.action", new FieldServer.Route(true, TaskApi::currentTasks));
		mobile.put("/task/task!getHistoryTask.action", new FieldServer.Route(true, TaskApi::historyTasks));
		mobile.put("/task/task!createAssigned.action", new FieldServer.Route(true, TaskApi::createAssigned));
		mobile.put("/task/task!checkOut.action", new FieldServer.Route(true, request -> visit(request, true)));
		mobile.put("/task/task!checkIn.action", new FieldServer.Route(true, request -> visit(request, false)));
		mobile.put("/task/task!getTasksByCalendar.action", new FieldServer.Route(true, TaskApi::tasksByCalendar));
		mobile.put("/feedback/feedback!getFeedBackByTask.action", new FieldServer.Route(true, TaskApi::feedbackState));
		mobile.put("/feedback/feedback!modelList.action", new FieldServer.Route(true, TaskApi::modelList));
		mobile.put("/feedback/feedback!getFeedBackModelFields.action", new FieldServer.Route(true, TaskApi::modelFields));
		mobile.put("/feedback/feedback!getHistoryFeedBacks.action", new FieldServer.Route(true, TaskApi::historyFeedbacks));
		mobile.put("/geom/geom!list.action", new FieldServer.Route(true, TaskApi::clientList));
		mobile.put("/lbs/lbs!fenceList.action", new FieldServer.Route(true, TaskApi::fenceList));
		mobile.put("/lbs/lbs!searchFence.action", new FieldServer.Route(true, TaskApi::searchFence));
	}

	/**
	 * module and executorId (the session's user when not sent), start and max: a page of the
	 * executor's open tasks of the module, newest assignment first; key is the number of all.
	 */
	static Reply currentTasks(Request request) {
		ServerState.User user = executor(request);
		String module = request.param("module");
		if (user == null || !Arrays.asList(MODULES).contains(module)) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<ServerState.Task> tasks = new ArrayList<ServerState.Task>();
		for (ServerState.Task task : request.site().tasks) {
			if (module.equals(task.module) && user.monitorId.equals(task.executorId) && !task.finish) {
				tasks.add(task);
			}
		}
		Collections.sort(tasks, Comparator.comparing((ServerState.Task t) -> t.assignTime).reversed());
		return page(request, tasks);
	}

	/**
	 * module, executorId, status (3 finished, 4 expired), optionally name (a part of the task
	 * name), sorts ("endTime,asc" or "assignTime,desc", else newest assignment first), start and
	 * max: a page of the executor's closed tasks of the module.
	 */
	static Reply historyTasks(Request request) {
		ServerState.User user = executor(request);
		String module = request.param("module");
		if (user == null || !Arrays.asList(MODULES).contains(module)) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		int status = number(request.param("status"), 0);
		if (status != 3 && status != 4) {
			return Reply.message(ResponseConstant.TASK_PARAMETER_STATUS_ERROR);
		}
		String name = request.param("name");
		List<ServerState.Task> tasks = new ArrayList<ServerState.Task>();
		for (ServerState.Task task : request.site().tasks) {
			if (module.equals(task.module) && user.monitorId.equals(task.executorId) && status(task) == status
					&& (name == null || task.name.contains(name))) {
				tasks.add(task);
			}
		}
		if ("endTime,asc".equals(request.param("sorts"))) {
			Collections.sort(tasks, Comparator.comparing((ServerState.Task t) -> t.endTime));
		} else {
			Collections.sort(tasks, Comparator.comparing((ServerState.Task t) -> t.assignTime).reversed());
		}
		return page(request, tasks);
	}

	/**
	 * Makes one task for each target in overlayIds (comma separated): customers for a customer
	 * visit, stores (task.childModule "store") or competitors ("competitive") for a store
	 * inspection, business areas (fences) for business expansion; assigned to executorId (the
	 * session's user when not sent) now, from task.startTime to task.endTime ("yyyy-MM-dd"), with
	 * task.name, task.description, task.taskType, task.isTop and the feedback template
	 * task.feedbackModelId of the module (task.clientId, always "1" from the app, is not used).
	 * The answer lists the new tasks; key is their number.
	 */
	static Reply createAssigned(Request request) {
		ServerState.Site site = request.site();
		ServerState.User user = executor(request);
		String module = request.param("task.module");
		if (user == null || !Arrays.asList(MODULES).contains(module) || request.isBlank("task.name")) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		if (request.isBlank("task.feedbackModelId")) {
			return Reply.message(ResponseConstant.FEEDBACK_MODELID_NOT_NULL);
		}
		JsonObject template = template(site, request.param("task.feedbackModelId"));
		if (template == null || !module.equals(text(template, "module"))) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		String taskType = request.param("task.taskType");
		if (!"0".equals(taskType) && !"1".equals(taskType)) {
			return Reply.message(ResponseConstant.TASK_PARAMETER_TASKTYPE_ERROR);
		}
		LocalDate start = date(request.param("task.startTime"));
		LocalDate end = date(request.param("task.endTime"));
		if (start == null || end == null || end.isBefore(start)) {
			return Reply.message(ResponseConstant.TASK_TIME_ERROR);
		}
		List<JsonObject> targets = new ArrayList<JsonObject>();
		for (String id : request.param("overlayIds") != null ? request.param("overlayIds").split(",") : new String[0]) {
			if (id.trim().length() == 0) {
				continue;
			}
			JsonObject target = target(site, module, request.param("task.childModule"), id.trim());
			if (target == null) {
				return Reply.message(ResponseConstant.TASK_OVERLAYIDS_IS_NULL);
			}
			targets.add(target);
		}
		if (targets.isEmpty()) {
			return Reply.message(ResponseConstant.TASK_OVERLAYIDS_IS_NULL);
		}
		String now = LocalDateTime.now().format(MINUTE);
		JsonArray rows = new JsonArray();
		for (JsonObject target : targets) {
			ServerState.Task task = new ServerState.Task();
			task.id = "t-" + UUID.randomUUID().toString().substring(0, 8);
			task.name = request.param("task.name");
			task.module = module;
			task.taskType = Integer.parseInt(taskType);
			task.executorId = user.monitorId;
			task.clientId = text(target, "id");
			task.clientName = text(target, "name");
			task.feedbackModelId = text(template, "id");
			task.isTop = "1".equals(request.param("task.isTop")) ? 1 : 0;
			task.description = request.param("task.description") != null ? request.param("task.description") : "";
			task.startTime = start + " 00:00";
			task.endTime = end + " 23:59";
			task.assignTime = now;
			task.lon = target.get("lon").getAsDouble();
			task.lat = target.get("lat").getAsDouble();
			site.tasks.add(task);
			rows.add(taskJson(site, task));
		}
		JsonObject data = new JsonObject();
		data.addProperty("key", rows.size());
		data.add("value", rows);
		return Reply.data(data);
	}

	/**
	 * taskId: the arrival (checkOut.action, arrival true) or the departure (checkIn.action) of the
	 * session's user at the task, with lonlat and accuracy when sent. A step done before in the
	 * round answers TASK_STATUS_ILLEGAL; a departure before the arrival, or a step at a closed
	 * task, TASK_UPDATE_FAILD. A departure after the feedback finishes the round.
	 */
	static Reply visit(Request request, boolean arrival) {
		if (request.isBlank("taskId")) {
			return Reply.message(ResponseConstant.TASK_ID_NOT_NULL);
		}
		ServerState.Task task = task(request.site(), request.param("taskId"));
		if (task == null) {
			return Reply.message(ResponseConstant.TASK_NOT_EXIST);
		}
		if (!request.session.user.monitorId.equals(task.executorId)) {
			return Reply.message(ResponseConstant.B_NO_PERMISSION);
		}
		if (task.finish) {
			return Reply.message(ResponseConstant.TASK_UPDATE_FAILD);
		}
		if (arrival ? task.checkIn : task.checkOut) {
			return Reply.message(ResponseConstant.TASK_STATUS_ILLEGAL);
		}
		if (!arrival && !task.checkIn) {
			return Reply.message(ResponseConstant.TASK_UPDATE_FAILD);
		}
		JsonObject round = round(task);
		String now = LocalDateTime.now().format(TIME);
		String step = arrival ? "checkout" : "checkin";
		round.addProperty(step + "Time", now);
		if (!request.isBlank("lonlat")) {
			round.addProperty(step + "Lonlat", request.param("lonlat"));
		}
		if (!request.isBlank("accuracy")) {
			round.addProperty(step + "Accuracy", request.param("accuracy"));
		}
		round.addProperty("lastUpdateTime", now);
		if (arrival) {
			task.checkIn = true;
		} else {
			task.checkOut = true;
			completeRound(task);
		}
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/**
	 * Moves the task's round to its history when it has the arrival, the feedback and the
	 * departure: a one-time task is then finished, a repeating one starts a new round. The
	 * feedback submit calls it too, after putting the submitted values as JSON text into the
	 * round's detail (round(task); a photo's value is the geom!download.action address of the
	 * photo kept in the site's attachments), setting its lastUpdateTime and the task's feedback.
	 */
	static void completeRound(ServerState.Task task) {
		if (!task.checkIn || !task.checkOut || !task.feedback) {
			return;
		}
		if (task.history == null) {
			task.history = new JsonArray();
		}
		task.history.add(task.round);
		task.round = null;
		if (task.taskType == 1) {
			task.checkIn = false;
			task.checkOut = false;
			task.feedback = false;
		} else {
			task.finish = true;
		}
	}

	/**
	 * module (comma separated), calendarTime ("yyyy-MM-dd") and executorId: the executor's tasks
	 * of those modules that run on that day (from the day of startTime to the day of endTime), in
	 * any state.
	 */
	static Reply tasksByCalendar(Request request) {
		ServerState.User user = executor(request);
		LocalDate day = date(request.param("calendarTime"));
		if (user == null || day == null || request.isBlank("module")) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<String> modules = Arrays.asList(request.param("module").split(","));
		JsonArray data = new JsonArray();
		for (ServerState.Task task : request.site().tasks) {
			LocalDate start = date(task.startTime);
			LocalDate end = date(task.endTime);
			if (user.monitorId.equals(task.executorId) && modules.contains(task.module) && start != null
					&& end != null && !day.isBefore(start) && !day.isAfter(end)) {
				data.add(taskJson(request.site(), task));
			}
		}
		return Reply.data(data);
	}

	/**
	 * taskId: the task's open round (checkinTime, checkoutTime, detail; empty before the first
	 * step); a closed task has none: TASK_FEEDBACK_NOT_EXIST.
	 */
	static Reply feedbackState(Request request) {
		if (request.isBlank("taskId")) {
			return Reply.message(ResponseConstant.TASK_ID_NOT_NULL);
		}
		ServerState.Task task = task(request.site(), request.param("taskId"));
		if (task == null) {
			return Reply.message(ResponseConstant.TASK_NOT_EXIST);
		}
		if (task.finish) {
			return Reply.message(ResponseConstant.TASK_FEEDBACK_NOT_EXIST);
		}
		JsonObject data = new JsonObject();
		data.addProperty("checkinTime", task.round != null ? text(task.round, "checkinTime") : "");
		data.addProperty("checkoutTime", task.round != null ? text(task.round, "checkoutTime") : "");
		if (task.round != null && task.round.has("detail")) {
			data.add("detail", task.round.get("detail"));
		}
		return Reply.data(data);
	}

	/** module: the feedback templates of the module, {"id", "name"}. */
	static Reply modelList(Request request) {
		String module = request.param("module");
		if (!Arrays.asList(MODULES).contains(module)) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonArray data = new JsonArray();
		for (JsonElement element : templates(request.site())) {
			JsonObject template = element.getAsJsonObject();
			if (module.equals(text(template, "module"))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(template, "id"));
				item.addProperty("name", text(template, "name"));
				data.add(item);
			}
		}
		return Reply.data(data);
	}

	/**
	 * modelId: the template's fields (key, name, length, datatype, formtype, isNull,
	 * validatorReg and, for choices, formvalue).
	 */
	static Reply modelFields(Request request) {
		if (request.isBlank("modelId")) {
			return Reply.message(ResponseConstant.FEEDBACK_MODELID_NOT_NULL);
		}
		JsonObject template = template(request.site(), request.param("modelId"));
		if (template == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.add("data", template.has("fields") ? template.get("fields") : new JsonArray());
		return Reply.json(json);
	}

	/**
	 * taskId and module (the task's module; the feedback is kept per module): the task's
	 * finished rounds, ordered by checkinTime ("DESC", the default, or "ASC").
	 */
	static Reply historyFeedbacks(Request request) {
		if (request.isBlank("taskId")) {
			return Reply.message(ResponseConstant.TASK_ID_NOT_NULL);
		}
		if (request.isBlank("module")) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		ServerState.Task task = task(request.site(), request.param("taskId"));
		if (task == null || !task.module.equals(request.param("module"))) {
			return Reply.message(ResponseConstant.TASK_NOT_EXIST);
		}
		List<JsonObject> rounds = new ArrayList<JsonObject>();
		if (task.history != null) {
			for (JsonElement element : task.history) {
				rounds.add(element.getAsJsonObject());
			}
		}
		Comparator<JsonObject> order = Comparator.comparing((JsonObject r) -> text(r, "checkinTime"));
		Collections.sort(rounds, "ASC".equalsIgnoreCase(request.param("checkinTime")) ? order : order.reversed());
		JsonArray data = new JsonArray();
		for (JsonObject round : rounds) {
			JsonObject item = new JsonObject();
			item.addProperty("detail", text(round, "detail"));
			item.addProperty("checkinTime", text(round, "checkinTime"));
			item.addProperty("checkoutTime", text(round, "checkoutTime"));
			item.addProperty("lastUpdateTime", text(round, "lastUpdateTime"));
			data.add(item);
		}
		return Reply.data(data);
	}

	/**
	 * rootClassifyId (1 customers, 2 stores, 3 competitors) and executorId (the session's user
	 * when not sent): the records of that root the executor is responsible for, {"id", "text"}.
	 * The app sends the root number as geobaseinfo.classify.classifyId too, which names no
	 * narrower type.
	 */
	static Reply clientList(Request request) {
		ServerState.User user = executor(request);
		JsonArray records = records(request.site(), request.param("rootClassifyId"));
		if (user == null || records == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonArray data = new JsonArray();
		for (JsonElement element : records) {
			JsonObject record = element.getAsJsonObject();
			if (user.monitorId.equals(text(record, "executorId"))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(record, "geoId"));
				item.addProperty("text", text(record, "geoName"));
				data.add(item);
			}
		}
		return Reply.data(data);
	}

	/** executorId (the session's user when not sent): the business areas open to the executor. */
	static Reply fenceList(Request request) {
		ServerState.User user = executor(request);
		if (user == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonArray data = new JsonArray();
		for (JsonElement element : fences(request.site())) {
			JsonObject fence = element.getAsJsonObject();
			if (fence.has("executorIds") && fence.getAsJsonArray("executorIds").contains(
					new JsonPrimitive(user.monitorId))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", text(fence, "id"));
				item.addProperty("text", text(fence, "fenceName"));
				data.add(item);
			}
		}
		return Reply.data(data);
	}

	/**
	 * fenceIds (comma separated): each fence's name, its area (geoText) and the points of its
	 * outline as "lon lat,lon lat,..." (lonlat), read from the area.
	 */
	static Reply searchFence(Request request) {
		if (request.isBlank("fenceIds")) {
			return Reply.message(ResponseConstant.LBS_FENCE_FENCEID_NOT_NULL);
		}
		JsonArray data = new JsonArray();
		for (String id : request.param("fenceIds").split(",")) {
			JsonObject fence = fence(request.site(), id.trim());
			if (fence == null) {
				return Reply.message(ResponseConstant.LBS_FENCE_ERROR);
			}
			String geoText = text(fence, "geoText");
			int open = geoText.lastIndexOf('(');
			int close = geoText.indexOf(')');
			JsonObject item = new JsonObject();
			item.addProperty("fenceName", text(fence, "fenceName"));
			item.addProperty("geoText", geoText);
			item.addProperty("lonlat", open >= 0 && close > open ? geoText.substring(open + 1, close) : "");
			data.add(item);
		}
		return Reply.data(data);
	}

	/** A page (start, max) of the tasks as the app's task rows; key is the number of all. */
	private static Reply page(Request request, List<ServerState.Task> tasks) {
		int start = Math.max(number(request.param("start"), 0), 0);
		int max = number(request.param("max"), tasks.size());
		JsonArray rows = new JsonArray();
		for (int i = start; i < tasks.size() && i < start + max; i++) {
			rows.add(taskJson(request.site(), tasks.get(i)));
		}
		JsonObject data = new JsonObject();
		data.addProperty("key", tasks.size());
		data.add("value", rows);
		return Reply.data(data);
	}

	/** 1 not begun, 2 in progress, 3 finished, 4 expired. */
	static int status(ServerState.Task task) {
		if (task.finish) {
			return task.feedback ? 3 : 4;
		}
		return task.checkIn ? 2 : 1;
	}

	/** A task as the app's task row (TaskSubBean). */
	static JsonObject taskJson(ServerState.Site site, ServerState.Task task) {
		JsonObject row = new JsonObject();
		row.addProperty("id", task.id);
		row.addProperty("name", task.name);
		row.addProperty("module", task.module);
		row.addProperty("taskType", task.taskType);
		row.addProperty("isTop", task.isTop);
		row.addProperty("status", status(task));
		row.addProperty("feedbackModelId", task.feedbackModelId);
		row.addProperty("clientId", task.clientId);
		row.addProperty("clientName", task.clientName);
		row.addProperty("clientGeo", "POINT(" + task.lon + " " + task.lat + ")");
		row.addProperty("description", task.description);
		row.addProperty("startTime", task.startTime);
		row.addProperty("endTime", task.endTime);
		row.addProperty("assignTime", task.assignTime);
		row.addProperty("executorId", task.executorId);
		ServerState.User executor = site.userByMonitorId(task.executorId);
		row.addProperty("executorName", executor != null ? executor.name : "");
		row.addProperty("feedback", task.feedback);
		row.addProperty("finish", task.finish);
		row.addProperty("checkIn", task.checkIn);
		row.addProperty("checkOut", task.checkOut);
		row.addProperty("lon", task.lon);
		row.addProperty("lat", task.lat);
		return row;
	}

	/** The task's open round, made when it has none. */
	static JsonObject round(ServerState.Task task) {
		if (task.round == null) {
			task.round = new JsonObject();
		}
		return task.round;
	}

	static ServerState.Task task(ServerState.Site site, String id) {
		for (ServerState.Task task : site.tasks) {
			if (task.id.equals(id)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * A target of a new task of the module, as {"id", "name", "lon", "lat"}: a customer, a store
	 * or competitor (childModule "competitive"), or a fence (its lonlat "lon,lat" is its centre).
	 */
	private static JsonObject target(ServerState.Site site, String module, String childModule, String id) {
		if ("businessfind".equals(module)) {
			JsonObject fence = fence(site, id);
			if (fence == null) {
				return null;
			}
			String[] lonlat = text(fence, "lonlat").split(",");
			JsonObject target = new JsonObject();
			target.addProperty("id", id);
			target.addProperty("name", text(fence, "fenceName"));
			target.addProperty("lon", lonlat.length == 2 ? Double.parseDouble(lonlat[0]) : 0);
			target.addProperty("lat", lonlat.length == 2 ? Double.parseDouble(lonlat[1]) : 0);
			return target;
		}
		String root = "customervisit".equals(module) ? "1" : "competitive".equals(childModule) ? "3" : "2";
		for (JsonElement element : records(site, root)) {
			JsonObject record = element.getAsJsonObject();
			if (id.equals(text(record, "geoId"))) {
				JsonObject target = new JsonObject();
				target.addProperty("id", id);
				target.addProperty("name", text(record, "geoName"));
				target.addProperty("lon", record.has("lon") ? record.get("lon").getAsDouble() : 0);
				target.addProperty("lat", record.has("lat") ? record.get("lat").getAsDouble() : 0);
				return target;
			}
		}
		return null;
	}

	/** The records of root classify "1" (customers), "2" (stores) or "3" (competitors), or null. */
	private static JsonArray records(ServerState.Site site, String rootClassifyId) {
		JsonArray records = null;
		if ("1".equals(rootClassifyId)) {
			records = site.customers;
		} else if ("2".equals(rootClassifyId)) {
			records = site.stores;
		} else if ("3".equals(rootClassifyId)) {
			records = site.competitors;
		} else {
			return null;
		}
		return records != null ? records : new JsonArray();
	}

	private static JsonArray templates(ServerState.Site site) {
		return site.feedbackTemplates != null ? site.feedbackTemplates : new JsonArray();
	}

	private static JsonObject template(ServerState.Site site, String id) {
		for (JsonElement element : templates(site)) {
			if (text(element.getAsJsonObject(), "id").equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray fences(ServerState.Site site) {
		return site.fences != null ? site.fences : new JsonArray();
	}

	private static JsonObject fence(ServerState.Site site, String id) {
		for (JsonElement element : fences(site)) {
			if (text(element.getAsJsonObject(), "id").equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user named by executorId on the request's site, else the session's user. */
	private static ServerState.User executor(Request request) {
		if (request.isBlank("executorId")) {
			return request.session.user;
		}
		return request.site().userByMonitorId(request.param("executorId"));
	}



}
