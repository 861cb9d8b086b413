package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Endpoints of the backend stand-in (see FieldServer) for the track screens (the locus actions),
 * the invitation of a person and the market server's short links.
 *
 * A user's positions are the ones the app uploaded for him (the site's uploadedPoints, kept by
 * MonitorApi and ScreensApi.updatesPoint: longitude, latitude, catchTime "yyyy-MM-dd HH:mm:ss",
 * monitorId). A day's track is cut into segments where two positions lie more than SEGMENT_GAP
 * apart in time; the positions that stay within STAY_RADIUS of the first of them become one point
 * whose stopTime is the time spent there. An address is the one of the nearest customer, store or
 * competitor of the site.
 */
final class TrackApi {

	/** Positions further apart in time belong to two segments (the phone was off or offline). */
	static final long SEGMENT_GAP = 10 * 60 * 1000L;
	/** Metres around a position within which the following ones count as staying there. */
	static final double STAY_RADIUS = 100;
	/** A colleague whose last position is at most this old is online. */
	static final long ONLINE_WINDOW = 10 * 60 * 1000L;

	private static final double EARTH_RADIUS = 6371000;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final String CODE_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A shared day of a track (shareLocus); the link to it carries its id. */
	static class Share {
		String id;
		String monitorId;
		/** The name of the one who shared it. */
		String shareName;
		String startTime;
		String endTime;
	}

	/** An invitation code: the phone it was sent to and the company of its sender. */
	static class Invitation {
		String code;
		String phone;
		String companyId;
		String senderMonitorId;
	}

	/** One uploaded position. */
	private static class Fix {
		long time;
		double lon;
		double lat;
	}

	private TrackApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/locus/locus!inverseLocation.action", new FieldServer.Route(true, TrackApi::inverseLocation));
		mobile.put("/locus/locus!searchContact.action", new FieldServer.Route(true, TrackApi::searchContact));
		mobile.put("/locus/locus!searchMonitor.action", new FieldServer.Route(true, TrackApi::searchMonitor));
		mobile.put("/locus/locus!queryLocus.action", new FieldServer.Route(true, TrackApi::queryLocus));
		mobile.put("/locus/locus!searchIsHaveData.action", new FieldServer.Route(true, TrackApi::searchIsHaveData));
		mobile.put("/locus/locus!shareLocus.action", new FieldServer.Route(true, TrackApi::shareLocus));
		mobile.put("/employerInviteSendInfo/employer-invite-send-info!createTemplateTableData.action",
				new FieldServer.Route(true, TrackApi::invite));
		market.put("/shorturl/!create.action", new FieldServer.Route(false, TrackApi::shortUrl));
	}

	/** latlon "lon,lat": data is the address there; success is result true with an empty message. */
	static Reply inverseLocation(Request request) {
		String address = null;
		try {
			String[] lonLat = request.param("latlon").split(",");
			address = address(request.site(), Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]));
		} catch (RuntimeException e) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		if (address == null) {
			return Reply.message(ResponseConstant.LBS_SEARCH_ERROR);
		}
		JsonObject json = new JsonObject();
		json.addProperty("message", "");
		json.addProperty("result", true);
		json.addProperty("data", address);
		return Reply.json(json);
	}

	/**
	 * The colleagues of the session's user by department: data {"<department>": [{"did" (the
	 * monitorId), "dname", "isline" ("1" online, "0" not)}, ...], ...}.
	 */
	static Reply searchContact(Request request) {
		ServerState.Site site = request.site();
		long now = System.currentTimeMillis();
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		for (ServerState.User user : colleagues(site, request.session.user)) {
			String department = user.department != null ? user.department : site.companyOf(user).name;
			JsonArray group = groups.get(department);
			if (group == null) {
				group = new JsonArray();
				groups.put(department, group);
			}
			List<Fix> fixes = fixes(site, user.monitorId);
			boolean online = !fixes.isEmpty() && now - fixes.get(fixes.size() - 1).time <= ONLINE_WINDOW;
			JsonObject contact = new JsonObject();
			contact.addProperty("did", user.monitorId);
			contact.addProperty("dname", user.name);
			contact.addProperty("isline", online ? "1" : "0");
			group.add(contact);
		}
		JsonObject data = new JsonObject();
		for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
			data.add(group.getKey(), group.getValue());
		}
		return Reply.data(data);
	}

	/**
	 * definitionIds (monitorIds, separated by ","): the last position of each that has one, data
	 * [{"properties": {"name", "address", "lasttime" (ms as text)}, "monitorRealTimeInfo":
	 * {"longitude", "latitude"}}, ...].
	 */
	static Reply searchMonitor(Request request) {
		ServerState.Site site = request.site();
		JsonArray data = new JsonArray();
		for (String id : request.isBlank("definitionIds") ? new String[0] : request.param("definitionIds").split(",")) {
			ServerState.User user = colleague(request, id.trim());
			if (user == null) {
				return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
			}
			JsonObject row = lastPosition(site, user);
			if (row != null) {
				data.add(row);
			}
		}
		return Reply.data(data);
	}

	/**
	 * The user's last uploaded position as a row of the monitor searches (this one and
	 * MapApi.searchMonitor), or null when he has none.
	 */
	static JsonObject lastPosition(ServerState.Site site, ServerState.User user) {
		List<Fix> fixes = fixes(site, user.monitorId);
		if (fixes.isEmpty()) {
			return null;
		}
		Fix last = fixes.get(fixes.size() - 1);
		JsonObject properties = new JsonObject();
		properties.addProperty("name", user.name);
		properties.addProperty("address", address(site, last.lon, last.lat));
		properties.addProperty("lasttime", String.valueOf(last.time));
		JsonObject position = new JsonObject();
		position.addProperty("longitude", last.lon);
		position.addProperty("latitude", last.lat);
		JsonObject row = new JsonObject();
		row.add("properties", properties);
		row.add("monitorRealTimeInfo", position);
		return row;
	}

	/**
	 * definitionIds (a monitorId), startTime and endTime ("yyyy-MM-dd HH:mm:ss"): data is the
	 * track's segments, each a list of {"locate": "<{lon, lat, time, stopTime} as JSON text>"}.
	 */
	static Reply queryLocus(Request request) {
		ServerState.User user = colleague(request, request.param("definitionIds"));
		long[] range = range(request.param("startTime"), request.param("endTime"));
		if (user == null || range == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonArray data = new JsonArray();
		JsonArray segment = null;
		Fix stay = null;
		Fix previous = null;
		for (Fix fix : fixes(request.site(), user.monitorId)) {
			if (fix.time < range[0] || fix.time > range[1]) {
				continue;
			}
			if (previous == null || fix.time - previous.time > SEGMENT_GAP) {
				segment = new JsonArray();
				data.add(segment);
				stay = null;
			}
			if (stay != null && distance(stay, fix) <= STAY_RADIUS) {
				JsonObject locate = segment.get(segment.size() - 1).getAsJsonObject();
				locate.addProperty("locate", locate(stay, fix.time - stay.time));
			} else {
				stay = fix;
				JsonObject locate = new JsonObject();
				locate.addProperty("locate", locate(fix, 0));
				segment.add(locate);
			}
			previous = fix;
		}
		return Reply.data(data);
	}

	/**
	 * definitionIds (a monitorId), startDateStr and endDateStr ("yyyy-MM-dd"): the days from
	 * start to end that hold positions of the user, newest first: data [{"day", "wk" ("1" Monday
	 * to "7" Sunday), "flag": "1"}, ...].
	 */
	static Reply searchIsHaveData(Request request) {
		ServerState.User user = colleague(request, request.param("definitionIds"));
		long[] range = range(request.param("startDateStr") + " 00:00:00", request.param("endDateStr") + " 23:59:59");
		if (user == null || range == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (Fix fix : fixes(request.site(), user.monitorId)) {
			LocalDate day = java.time.Instant.ofEpochMilli(fix.time).atZone(ZoneId.systemDefault()).toLocalDate();
			if (fix.time >= range[0] && fix.time <= range[1] && !days.contains(day)) {
				days.add(0, day);
			}
		}
		JsonArray data = new JsonArray();
		for (LocalDate day : days) {
			JsonObject row = new JsonObject();
			row.addProperty("day", day.toString());
			row.addProperty("wk", String.valueOf(day.getDayOfWeek().getValue()));
			row.addProperty("flag", "1");
			data.add(row);
		}
		return Reply.data(data);
	}

	/**
	 * shareName (who shares), definitionIds (whose track), startTime and endTime: when the user has
	 * positions then, the share is kept and data is its id; else data is null.
	 */
	static Reply shareLocus(Request request) {
		ServerState.User user = colleague(request, request.param("definitionIds"));
		long[] range = range(request.param("startTime"), request.param("endTime"));
		if (user == null || range == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		for (Fix fix : fixes(request.site(), user.monitorId)) {
			if (fix.time >= range[0] && fix.time <= range[1]) {
				Share share = new Share();
				share.id = "s-" + (request.site().sharedTracks.size() + 1);
				share.monitorId = user.monitorId;
				share.shareName = request.param("shareName");
				share.startTime = request.param("startTime");
				share.endTime = request.param("endTime");
				request.site().sharedTracks.add(share);
				json.addProperty("data", share.id);
				break;
			}
		}
		return Reply.json(json);
	}

	/**
	 * requestLoginId (a mobile number not yet a user's, spaces aside) and requestType "1" (by SMS): a new
	 * invitation code of the sender's company as data; a refusal's message is shown as it is.
	 */
	static Reply invite(Request request) {
		// the phone book writes numbers with spaces
		String phone = request.isBlank("requestLoginId") ? null : request.param("requestLoginId").replace(" ", "");
		if (!"1".equals(request.param("requestType")) || phone == null || !MOBILE.matcher(phone).matches()) {
			return refusal("请填写正确的手机号");
		}
		for (ServerState.User user : request.site().allUsers()) {
			if (phone.equals(user.phone) || phone.equals(user.loginId)) {
				return refusal("该手机号已注册");
			}
		}
		Invitation invitation = new Invitation();
		invitation.code = randomCode(8);
		invitation.phone = phone;
		invitation.companyId = request.site().companyOf(request.session.user).id;
		invitation.senderMonitorId = request.session.user.monitorId;
		request.site().invitations.add(invitation);
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.addProperty("data", invitation.code);
		return Reply.json(json);
	}

	/** url: data is its short link on this server (the same link each time for one url). */
	static Reply shortUrl(Request request) {
		if (request.isBlank("url")) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		Map<String, String> links = request.site().shortLinks;
		String key = null;
		for (Map.Entry<String, String> link : links.entrySet()) {
			if (link.getValue().equals(request.param("url"))) {
				key = link.getKey();
			}
		}
		if (key == null) {
			do {
				key = randomCode(6);
			} while (links.containsKey(key));
			links.put(key, request.param("url"));
		}
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.addProperty("data", "http://" + request.host + "/fieldwork-market/shorturl/" + key);
		return Reply.json(json);
	}

	private static Reply refusal(String message) {
		JsonObject json = new JsonObject();
		json.addProperty("message", message);
		json.addProperty("result", false);
		return Reply.json(json);
	}

	/** The users of the user's company. */
	static List<ServerState.User> colleagues(ServerState.Site site, ServerState.User user) {
		ServerState.Company company = site.companyOf(user);
		return company.users != null ? company.users : site.users;
	}

	/** The session user's colleague of this monitorId, or null. */
	private static ServerState.User colleague(Request request, String monitorId) {
		for (ServerState.User user : colleagues(request.site(), request.session.user)) {
			if (user.monitorId.equals(monitorId)) {
				return user;
			}
		}
		return null;
	}

	/** The user's uploaded positions, oldest first; those of no readable time are left out. */
	private static List<Fix> fixes(ServerState.Site site, String monitorId) {
		List<Fix> fixes = new ArrayList<Fix>();
		for (JsonElement element : site.uploadedPoints) {
			JsonObject point = element.getAsJsonObject();
			if (!monitorId.equals(text(point, "monitorId"))) {
				continue;
			}
			Fix fix = new Fix();
			try {
				fix.time = millis(text(point, "catchTime"));
				fix.lon = point.get("longitude").getAsDouble();
				fix.lat = point.get("latitude").getAsDouble();
			} catch (RuntimeException e) {
				continue;
			}
			fixes.add(fix);
		}
		fixes.sort(Comparator.comparingLong(fix -> fix.time));
		return fixes;
	}

	/** The start and end as milliseconds, or null when one is not a time. */
	private static long[] range(String start, String end) {
		try {
			return new long[] { millis(start), millis(end) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static long millis(String time) {
		if (time == null) {
			throw new DateTimeParseException("no time", "", 0);
		}
		return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static String locate(Fix fix, long stopTime) {
		JsonObject locate = new JsonObject();
		locate.addProperty("lon", fix.lon);
		locate.addProperty("lat", fix.lat);
		locate.addProperty("time", fix.time);
		locate.addProperty("stopTime", stopTime);
		return locate.toString();
	}

	/** The address of the site's place nearest to the point (its name when it has none), or null. */
	private static String address(ServerState.Site site, double lon, double lat) {
		JsonObject nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (JsonArray places : new JsonArray[] { site.customers, site.stores, site.competitors }) {
			for (JsonElement element : places != null ? places : new JsonArray()) {
				JsonObject place = element.getAsJsonObject();
				if (!place.has("lon") || !place.has("lat")) {
					continue;
				}
				double distance = distance(lon, lat, place.get("lon").getAsDouble(), place.get("lat").getAsDouble());
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearest = place;
				}
			}
		}
		if (nearest == null) {
			return null;
		}
		String address = text(nearest, "address");
		return address != null && address.length() > 0 ? address : text(nearest, "geoName");
	}

	private static double distance(Fix a, Fix b) {
		return distance(a.lon, a.lat, b.lon, b.lat);
	}

	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}

	private static String randomCode(int length) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++) {
			code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
		}
		return code.toString();
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
