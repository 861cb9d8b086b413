package server;

import static server.Values.text;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The attendance actions (attendance/checkrecord!...) of the backend stand-in (see FieldServer),
 * computed from the ServerState and the request.
 *
 * A check-in or check-out becomes a record of the site's checkRecords (see ScreensApi): id,
 * monitorId, date ("yyyy-MM-dd"), checkType (0 in, 1 out), checkStatus (1 normal, 0 exception),
 * checkTime, address, whyDetail, photos (comma-separated links) and the position (lon, lat) when
 * one was sent. It is judged against the user's rule (attendanceRules, by attendanceRuleId): its
 * enabled check points (isEnable 0; within checkPrecision metres of one) and, for type
 * "interval", its times (check-in by checkin + belate minutes, check-out from checkout -
 * leaveEarly minutes). The rule's workInterval lists its working weekdays (1 Monday .. 7 Sunday).
 * A check without position must carry a photo, which then stands for the place.
 *
 * The position comes as record.geoText: Base64 of DES/ECB/PKCS5 over the text "lon lat", keyed by
 * the day ("yyyyMMdd") followed by the monitor id without hyphens (DES uses the first 8 bytes).
 * Photos are kept in the site's attendancePhotos and served by photo link with the session token.
 */
final class AttendanceApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final double EARTH_RADIUS = 6371000;
	/** The group of team members without a department. */
	private static final String NO_DEPARTMENT = "未分组";

	private AttendanceApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/attendance/checkrecord!checkin.action", new FieldServer.Route(true, r -> check(r, 0, false)));
		mobile.put("/attendance/checkrecord!checkout.action", new FieldServer.Route(true, r -> check(r, 1, false)));
		mobile.put("/attendance/checkrecord!checkinTakePhoto.action", new FieldServer.Route(true, r -> check(r, 0, true)));
		mobile.put("/attendance/checkrecord!checkoutTakePhoto.action",
				new FieldServer.Route(true, r -> check(r, 1, true)));
		mobile.put("/attendance/checkrecord!record.action", new FieldServer.Route(true, AttendanceApi::record));
		mobile.put("/attendance/checkrecord!update.action", new FieldServer.Route(true, AttendanceApi::update));
		mobile.put("/attendance/checkrecord!getCurrentCheckRule.action",
				new FieldServer.Route(true, AttendanceApi::currentCheckRule));
		mobile.put("/attendance/checkrecord!getOrganizeRecord.action",
				new FieldServer.Route(true, AttendanceApi::organizeRecord));
		mobile.put("/attendance/checkrecord!dutyState.action", new FieldServer.Route(true, AttendanceApi::dutyState));
		mobile.put("/attendance/checkrecord!photo.action", new FieldServer.Route(false, AttendanceApi::photo));
	}

	/**
	 * A check-in (type 0) or check-out (1) of the session's user now, with record.geoText and an
	 * optional photo (required by the TakePhoto actions and when the rule asks for one). The
	 * answer: result false with the reason when it is refused; else result true, data true when
	 * it is normal, false when it is outside the rule's place or time (the message says why), and
	 * the record's id.
	 */
	static Reply check(Request request, int type, boolean photoAction) {
		ServerState.Site site = request.site();
		ServerState.User user = request.session.user;
		JsonObject rule = rule(site, user);
		String name = type == 0 ? "签到" : "签退";
		if (rule == null) {
			return checkAnswer(false, "您没有考勤规则,无法" + name + "!", false, null);
		}
		boolean photo = !request.files.isEmpty();
		if (!photo && (photoAction || number(rule, type == 0 ? "isCheckinTakePhoto" : "isCheckoutTakePhoto") == 1)) {
			return checkAnswer(false, "考勤规则要求拍照" + name + ",请拍照后再" + name + "!", false, null);
		}
		LocalDateTime now = LocalDateTime.now();
		String today = now.toLocalDate().toString();
		double[] position = null;
		if (!request.isBlank("record.geoText")) {
			position = position(request.param("record.geoText"), today, user.monitorId);
			if (position == null) {
				return checkAnswer(false, "位置信息无效,请重新" + name + "!", false, null);
			}
		} else if (!photo) {
			return checkAnswer(false, "未获取到位置信息,请拍照" + name + "!", false, null);
		}
		JsonObject checkIn = dayRecord(site, user.monitorId, today, 0);
		JsonObject former = dayRecord(site, user.monitorId, today, type);
		if (type == 0 && checkIn != null && number(checkIn, "checkStatus") == 1) {
			return checkAnswer(false, "今天已经签到!", false, null);
		}
		if (type == 1 && checkIn == null) {
			return checkAnswer(false, "今天还没有签到,请先签到!", false, null);
		}

		List<String> faults = new ArrayList<String>();
		String address = "拍照" + name;
		if (position != null) {
			JsonObject nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			boolean inPlace = false;
			for (JsonElement element : array(rule, "locates")) {
				JsonObject point = element.getAsJsonObject();
				double[] at = pointOf(text(point, "geoText"));
				if (number(point, "isEnable") != 0 || at == null) {
					continue;
				}
				double distance = distance(position, at);
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearest = point;
				}
				if (distance <= point.get("checkPrecision").getAsDouble()) {
					inPlace = true;
				}
			}
			if (nearest != null && !inPlace) {
				faults.add("不在考勤范围内(距" + text(nearest, "name") + Math.round(nearestDistance) + "米)");
			}
			address = nearest != null && inPlace ? text(nearest, "address") : position[0] + "," + position[1];
		}
		if ("interval".equals(text(rule, "type"))) {
			if (type == 0) {
				LocalDateTime limit = now.toLocalDate().atTime(LocalTime.parse(text(rule, "checkin")))
						.plusMinutes(number(rule, "belate"));
				if (now.isAfter(limit)) {
					faults.add("迟到");
				}
			} else {
				LocalDateTime limit = now.toLocalDate().atTime(LocalTime.parse(text(rule, "checkout")))
						.minusMinutes(number(rule, "leaveEarly"));
				if (now.isBefore(limit)) {
					faults.add("早退");
				}
			}
		}

		JsonObject record = new JsonObject();
		record.addProperty("id", "cr-" + UUID.randomUUID());
		record.addProperty("monitorId", user.monitorId);
		record.addProperty("date", today);
		record.addProperty("checkType", type);
		record.addProperty("checkStatus", faults.isEmpty() ? 1 : 0);
		record.addProperty("checkTime", now.format(TIME));
		record.addProperty("address", address);
		record.addProperty("whyDetail", "");
		record.addProperty("photos", photo ? savePhotos(request) : "");
		if (position != null) {
			record.addProperty("lon", position[0]);
			record.addProperty("lat", position[1]);
		}
		if (site.checkRecords == null) {
			site.checkRecords = new JsonArray();
		}
		if (former != null) {
			site.checkRecords.remove(former);
		}
		site.checkRecords.add(record);
		if (faults.isEmpty()) {
			return checkAnswer(true, name + "成功!", true, text(record, "id"));
		}
		return checkAnswer(true, name + "异常:" + String.join(",", faults), false, text(record, "id"));
	}

	/**
	 * The records of one day (date) of id (monitor or account id; the session's user when not
	 * sent), the check-in first.
	 */
	static Reply record(Request request) {
		ServerState.User user = request.isBlank("id") ? request.session.user : user(request.site(), request.param("id"));
		if (user == null || date(request.param("date")) == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (int type = 0; type <= 1; type++) {
			JsonObject record = dayRecord(request.site(), user.monitorId, request.param("date"), type);
			if (record != null) {
				records.add(record);
			}
		}
		JsonArray data = new JsonArray();
		for (JsonObject record : records) {
			JsonObject item = new JsonObject();
			for (String key : new String[] { "id", "checkTime", "address", "whyDetail", "photos" }) {
				item.addProperty(key, text(record, key));
			}
			item.addProperty("checkType", number(record, "checkType"));
			item.addProperty("checkStatus", number(record, "checkStatus"));
			data.add(item);
		}
		return Reply.data(data);
	}

	/**
	 * The explanation of the session user's record record.id: record.whyDetail and the photo,
	 * which is added to the record's photos.
	 */
	static Reply update(Request request) {
		if (request.isBlank("record.id") || request.isBlank("record.whyDetail")) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject record = null;
		if (request.site().checkRecords != null) {
			for (JsonElement element : request.site().checkRecords) {
				if (request.param("record.id").equals(text(element.getAsJsonObject(), "id"))) {
					record = element.getAsJsonObject();
				}
			}
		}
		if (record == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		if (!request.session.user.monitorId.equals(text(record, "monitorId"))) {
			return Reply.message(ResponseConstant.B_NO_PERMISSION);
		}
		record.addProperty("whyDetail", request.param("record.whyDetail"));
		if (!request.files.isEmpty()) {
			String photos = text(record, "photos");
			record.addProperty("photos", (photos.length() > 0 ? photos + "," : "") + savePhotos(request));
		}
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/**
	 * The rule of executorId or id (the session's user when neither is sent), with the company's
	 * name; result false and no data when the user has none.
	 */
	static Reply currentCheckRule(Request request) {
		String id = !request.isBlank("executorId") ? request.param("executorId") : request.param("id");
		ServerState.User user = id == null || id.trim().length() == 0 ? request.session.user : user(request.site(), id);
		if (user == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject rule = rule(request.site(), user);
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		if (rule == null) {
			json.addProperty("result", false);
			return Reply.json(json);
		}
		JsonObject data = rule.deepCopy();
		data.addProperty("companyName", request.site().company.name);
		json.add("data", data);
		return Reply.json(json);
	}

	/**
	 * The team of executorId (the session's user when not sent): that user and those who have
	 * them as leader, grouped by department ("未分组" without one) in the order of the users, each
	 * as accountId and accountName; and "companyName" with the company's name.
	 */
	static Reply organizeRecord(Request request) {
		ServerState.Site site = request.site();
		ServerState.User leader = request.isBlank("executorId") ? request.session.user
				: site.userByMonitorId(request.param("executorId"));
		if (leader == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		for (ServerState.User user : site.users) {
			if (user == leader || (user.leaderIds != null && user.leaderIds.contains(leader.monitorId))) {
				String department = user.department != null && user.department.length() > 0 ? user.department
						: NO_DEPARTMENT;
				JsonArray group = groups.get(department);
				if (group == null) {
					group = new JsonArray();
					groups.put(department, group);
				}
				JsonObject member = new JsonObject();
				member.addProperty("accountId", user.accountId);
				member.addProperty("accountName", user.name);
				group.add(member);
			}
		}
		JsonObject data = new JsonObject();
		for (Map.Entry<String, JsonArray> entry : groups.entrySet()) {
			data.add(entry.getKey(), entry.getValue());
		}
		JsonObject company = new JsonObject();
		company.addProperty("companyName", site.company.name);
		JsonArray companyName = new JsonArray();
		companyName.add(company);
		data.add("companyName", companyName);
		return Reply.data(data);
	}

	/** Whether date ("yyyy-MM-dd") is a working day of the session user's rule: data ["1"] or ["0"]. */
	static Reply dutyState(Request request) {
		LocalDate day = date(request.param("date"));
		if (day == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject rule = rule(request.site(), request.session.user);
		DayOfWeek weekday = day.getDayOfWeek();
		boolean work = rule != null
				&& Arrays.asList(text(rule, "workInterval").split(",")).contains(String.valueOf(weekday.getValue()));
		JsonArray data = new JsonArray();
		data.add(work ? "1" : "0");
		return Reply.data(data);
	}

	/** The attendance photo id, for a token of a live session of the site. */
	static Reply photo(Request request) {
		if (request.isBlank("token") || !request.state.hasToken(request.siteName, request.param("token"))) {
			return Reply.status(403, "Forbidden");
		}
		byte[] bytes = request.site().attendancePhotos.get(request.param("id"));
		if (bytes == null) {
			return Reply.status(404, "Not Found");
		}
		return Reply.bytes("image/jpeg", bytes);
	}

	private static Reply checkAnswer(boolean result, String message, boolean data, String id) {
		JsonObject json = new JsonObject();
		json.addProperty("message", message);
		json.addProperty("result", result);
		json.addProperty("data", data);
		if (id != null) {
			json.addProperty("id", id);
		}
		return Reply.json(json);
	}

	/** Keeps the request's photos; their links, comma-separated. */
	private static String savePhotos(Request request) {
		List<String> links = new ArrayList<String>();
		for (Request.Part part : request.files) {
			String id = UUID.randomUUID().toString();
			request.site().attendancePhotos.put(id, part.bytes);
			links.add("http://" + request.headers.getFirst("Host") + "/fieldwork-mobile/attendance/checkrecord!photo.action?id="
					+ id);
		}
		return String.join(",", links);
	}

	/** The decoded "lon lat" of record.geoText, or null when it does not decode. */
	private static double[] position(String geoText, String day, String monitorId) {
		try {
			byte[] key = (day.replace("-", "") + monitorId.replace("-", "")).getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			String text = new String(cipher.doFinal(Base64.getDecoder().decode(geoText)), StandardCharsets.UTF_8);
			String[] split = text.trim().split(" ");
			return new double[] { Double.parseDouble(split[0]), Double.parseDouble(split[1]) };
		} catch (Exception e) {
			return null;
		}
	}

	/** The "lon lat" of a "POINT(lon lat)" text, or null. */
	private static double[] pointOf(String geoText) {
		int start = geoText.indexOf('(');
		int end = geoText.indexOf(')');
		if (start < 0 || end < start) {
			return null;
		}
		String[] split = geoText.substring(start + 1, end).trim().split(" ");
		return new double[] { Double.parseDouble(split[0]), Double.parseDouble(split[1]) };
	}

	/** Great-circle distance in metres of two "lon lat" positions. */
	private static double distance(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[1]);
		double lat2 = Math.toRadians(b[1]);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}

	private static JsonObject rule(ServerState.Site site, ServerState.User user) {
		if (site.attendanceRules != null) {
			for (JsonElement element : site.attendanceRules) {
				if (text(element.getAsJsonObject(), "id").equals(user.attendanceRuleId)) {
					return element.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The user's check-in (type 0) or check-out (1) of the day, or null. */
	private static JsonObject dayRecord(ServerState.Site site, String monitorId, String day, int type) {
		if (site.checkRecords != null) {
			for (JsonElement element : site.checkRecords) {
				JsonObject record = element.getAsJsonObject();
				if (monitorId.equals(text(record, "monitorId")) && day.equals(text(record, "date"))
						&& number(record, "checkType") == type) {
					return record;
				}
			}
		}
		return null;
	}

	/** The user of a monitor id or an account id, or null. */
	private static ServerState.User user(ServerState.Site site, String id) {
		for (ServerState.User user : site.users) {
			if (user.monitorId.equals(id) || user.accountId.equals(id)) {
				return user;
			}
		}
		return null;
	}

	private static LocalDate date(String text) {
		if (text == null) {
			return null;
		}
		try {
			return LocalDate.parse(text);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static JsonArray array(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	private static int number(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element == null || element.isJsonNull() ? 0 : element.getAsInt();
	}

}
