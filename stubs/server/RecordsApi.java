package server;

import static server.Values.number;
import static server.Values.text;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the backend stand-in (see FieldServer) for the located records, the customers,
 * stores and competitors that the customer information and collection screens browse, add and
 * edit: the classify metadata the forms are built from, the records near a point, collecting a
 * new record, reading, editing and re-submitting one, and downloading its photos.
 *
 * A site's classifies are its record types: classifyId, classifyName, kind ("customer",
 * "store" or "competitor", root classify 1, 2 and 3) and props, the properties a record of the
 * type has (propertyName, inputIdName, obType "text", "integer", "float", "date", "option" or
 * "file", isMutilSelect, unite, isMustInput, validate, length, mutilSelectOptions). A record (see
 * ScreensApi for its fields) keeps a file property as its attachment {"attId", "attUrl"}; the
 * site's attachments hold the files (attId, fileName, data as Base64). An attachment without
 * data (a file the server no longer holds) has no attUrl. A collected record waits for review
 * (geoStatus "审核中"); re-submitting an edited one puts it back there.
 */
final class RecordsApi {

	static final String STATUS_PENDING = "审核中";
	/** The answer of collect, update and reSave when another record of the kind has the name. */
	static final int NAME_EXISTS = 5;

	private static final String[] KINDS = { "customer", "store", "competitor" };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The classify metadata does not change while the server runs: its time is the start. */
	private static final String METADATA_MODIFIED = DateTimeFormatter.RFC_1123_DATE_TIME
			.format(ZonedDateTime.now(ZoneOffset.UTC).withNano(0));

	private RecordsApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/geom/geom!searchNearPoi.action", new FieldServer.Route(true, RecordsApi::searchNearPoi));
		mobile.put("/geom/geom!getClassify.action", new FieldServer.Route(true, RecordsApi::getClassify));
		mobile.put("/geom/geom!getClassifyMate.action", new FieldServer.Route(true, RecordsApi::getClassifyMate));
		mobile.put("/geom/geom!getClassifyMateById.action", new FieldServer.Route(true, RecordsApi::getClassifyMateById));
		mobile.put("/geom/geom!collect.action", new FieldServer.Route(true, RecordsApi::collect));
		mobile.put("/geom/geom!get.action", new FieldServer.Route(true, RecordsApi::get));
		mobile.put("/geom/geom!update.action", new FieldServer.Route(true, request -> save(request, false)));
		mobile.put("/geom/geom!reSave.action", new FieldServer.Route(true, request -> save(request, true)));
		// the photo downloads carry the session's token as a parameter, not its cookies
		mobile.put("/geom/geom!download.action", new FieldServer.Route(false, RecordsApi::download));
	}

	/**
	 * The records of root classify rootClassifyId within the radius (metres) of geoText
	 * ("lon@lat@radius"), nearest first, filtered and paged as searchPoiByAttr does (executorId,
	 * geobaseinfo.classify.classifyId, geobaseinfo.geoName "7_%text%", start, limit); each row
	 * also has its distance in metres.
	 */
	static Reply searchNearPoi(Request request) {
		JsonArray records = records(request.site(), request.param("rootClassifyId"));
		String[] center = request.isBlank("geoText") ? new String[0] : request.param("geoText").split("@");
		if (records == null || center.length != 3) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		final double lon;
		final double lat;
		double radius;
		try {
			lon = Double.parseDouble(center[0]);
			lat = Double.parseDouble(center[1]);
			radius = Double.parseDouble(center[2]);
		} catch (NumberFormatException e) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		List<JsonObject> matches = new ArrayList<JsonObject>();
		for (JsonObject record : ScreensApi.matches(request, records)) {
			if (record.has("lon") && distance(record, lon, lat) <= radius) {
				matches.add(record);
			}
		}
		Collections.sort(matches, Comparator.comparingDouble((JsonObject r) -> distance(r, lon, lat)));
		int start = Math.max(number(request.param("start"), 0), 0);
		int limit = number(request.param("limit"), matches.size());
		JsonArray result = new JsonArray();
		for (int i = start; i < matches.size() && i < start + limit; i++) {
			JsonObject record = matches.get(i);
			JsonObject row = ScreensApi.row(request.site(), record);
			row.addProperty("distance", Math.round(distance(record, lon, lat)));
			result.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", String.valueOf(matches.size()));
		data.add("result", result);
		return Reply.data(data);
	}

	/**
	 * The types of root classify classifyId ("1", "2" or "3") by id and name. As the type list
	 * expects: success is result true with an empty message.
	 */
	static Reply getClassify(Request request) {
		String kind = kind(request.param("classifyId"));
		if (kind == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject names = new JsonObject();
		for (JsonObject classify : classifies(request.site(), kind)) {
			names.addProperty(text(classify, "classifyId"), text(classify, "classifyName"));
		}
		JsonObject data = new JsonObject();
		data.add("classify", names);
		JsonObject json = new JsonObject();
		json.addProperty("message", "");
		json.addProperty("result", true);
		json.add("data", data);
		return Reply.json(json);
	}

	/**
	 * The metadata of every type of root classify classifyId: data.classifyMeta. The answer
	 * carries an Etag (a digest of the metadata) and Last-Modified; a request whose If-None-Match
	 * names the Etag (or, without one, whose If-Modified-Since is the Last-Modified) is answered
	 * 304 Not Modified with no body.
	 */
	static Reply getClassifyMate(Request request) {
		String kind = kind(request.param("classifyId"));
		if (kind == null) {
			return Reply.message(ResponseConstant.GEOM_CLASSMATE_ERROR);
		}
		JsonArray meta = new JsonArray();
		for (JsonObject classify : classifies(request.site(), kind)) {
			meta.add(metadata(classify));
		}
		JsonObject data = new JsonObject();
		data.add("classifyMeta", meta);
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.add("data", data);
		String etag = "\"" + digest(json.toString()) + "\"";
		String ifNoneMatch = request.headers.getFirst("If-None-Match");
		String ifModifiedSince = request.headers.getFirst("If-Modified-Since");
		Reply reply;
		if (etag.equals(ifNoneMatch) || (ifNoneMatch == null && METADATA_MODIFIED.equals(ifModifiedSince))) {
			reply = new Reply(304, "application/octet-stream", new byte[0]);
		} else {
			reply = Reply.json(json);
		}
		return reply.header("Etag", etag).header("Last-Modified", METADATA_MODIFIED);
	}

	/** The metadata of the type classifyId: data is one classifyMeta entry. */
	static Reply getClassifyMateById(Request request) {
		JsonObject classify = classify(request.site(), request.param("classifyId"));
		if (classify == null) {
			return Reply.message(ResponseConstant.GEOM_CLASSMATE_ERROR);
		}
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.add("data", metadata(classify));
		return Reply.json(json);
	}

	/**
	 * A new record from geoinfo (GeoinfoModel as JSON) and the uploaded photos: the type
	 * classifyId decides its kind; the name must be new in the kind (else NAME_EXISTS) and every
	 * required property given. The point is geoText's first "POINT(lon lat)". The record belongs
	 * to executorId (the session's user when it names nobody), is made now and waits for review.
	 */
	static Reply collect(Request request) {
		JsonObject info = geoinfo(request);
		if (info == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject classify = classify(request.site(), text(info, "classifyId"));
		double[] point = point(info);
		String name = text(info, "geoName").trim();
		if (classify == null || point == null || name.length() == 0) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonArray records = records(request.site(), text(classify, "kind"));
		if (findByName(records, name, null) != null) {
			return Reply.message(NAME_EXISTS);
		}
		JsonObject props = properties(request, classify, info, new JsonObject(), null);
		if (props == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonObject record = new JsonObject();
		record.addProperty("geoId", newGeoId(request.site()));
		record.addProperty("geoName", name);
		record.addProperty("classifyId", text(classify, "classifyId"));
		record.addProperty("address", text(info, "address"));
		record.addProperty("phone", text(info, "phone"));
		record.addProperty("nameCn", text(info, "nameCn"));
		record.addProperty("lon", point[0]);
		record.addProperty("lat", point[1]);
		ServerState.User executor = request.site().userByMonitorId(text(info, "executorId"));
		record.addProperty("executorId", (executor != null ? executor : request.session.user).monitorId);
		if (text(info, "taskId").length() > 0) {
			record.addProperty("taskId", text(info, "taskId"));
		}
		record.addProperty("geoStatus", STATUS_PENDING);
		record.addProperty("createTime", LocalDateTime.now().format(TIME));
		record.add("props", props);
		records.add(record);
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/**
	 * The record id for the edit form: data.geoType (1, 2 or 3, its root classify) and
	 * data.properties, each property's value as text (a photo as its attachment id).
	 */
	static Reply get(Request request) {
		JsonObject record = record(request.site(), request.param("id"));
		if (record == null) {
			return Reply.message(ResponseConstant.GEOM_LIST_ERROR);
		}
		JsonObject properties = new JsonObject();
		JsonObject props = record.has("props") ? record.getAsJsonObject("props") : new JsonObject();
		for (Map.Entry<String, JsonElement> entry : props.entrySet()) {
			JsonElement value = entry.getValue();
			if (value.isJsonObject()) {
				properties.addProperty(entry.getKey(), text(value.getAsJsonObject(), "attId"));
			} else if (!value.isJsonNull()) {
				properties.addProperty(entry.getKey(), value.getAsString());
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("geoType", Arrays.asList(KINDS).indexOf(kindOf(request.site(), record)) + 1);
		data.add("properties", properties);
		return Reply.data(data);
	}

	/**
	 * Saves the edit of the record geoinfo.geoId: its name (new in the kind), type (of the same
	 * kind), contact, phone, point, address (kept when none is sent) and properties. The photos
	 * come again as uploads; a photo property the form leaves out keeps its attachment unless
	 * reAttIds (the attachments the form had) names it. reSave also puts the record back into
	 * review.
	 */
	static Reply save(Request request, boolean resubmit) {
		JsonObject info = geoinfo(request);
		JsonObject record = info != null ? record(request.site(), text(info, "geoId")) : null;
		if (record == null) {
			return Reply.message(ResponseConstant.GEOM_LIST_ERROR);
		}
		String kind = kindOf(request.site(), record);
		JsonObject classify = classify(request.site(), text(info, "classifyId"));
		double[] point = point(info);
		String name = text(info, "geoName").trim();
		if (classify == null || !text(classify, "kind").equals(kind) || point == null || name.length() == 0) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		if (findByName(records(request.site(), kind), name, record) != null) {
			return Reply.message(NAME_EXISTS);
		}
		List<String> dropped = request.isBlank("reAttIds") ? new ArrayList<String>()
				: Arrays.asList(request.param("reAttIds").split(","));
		JsonObject old = record.has("props") ? record.getAsJsonObject("props") : new JsonObject();
		JsonObject props = properties(request, classify, info, old, dropped);
		if (props == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		record.addProperty("geoName", name);
		record.addProperty("classifyId", text(classify, "classifyId"));
		record.addProperty("nameCn", text(info, "nameCn"));
		record.addProperty("phone", text(info, "phone"));
		record.addProperty("lon", point[0]);
		record.addProperty("lat", point[1]);
		if (text(info, "address").length() > 0) {
			record.addProperty("address", text(info, "address"));
		}
		ServerState.User executor = request.site().userByMonitorId(text(info, "executorId"));
		if (executor != null) {
			record.addProperty("executorId", executor.monitorId);
		}
		record.add("props", props);
		if (resubmit) {
			record.addProperty("geoStatus", STATUS_PENDING);
		}
		dropUnused(request.site(), dropped);
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/**
	 * The photo attId, for the token of a live session of the site; 404 when the server has no
	 * file for it, 403 without a valid token.
	 */
	static Reply download(Request request) {
		if (request.isBlank("token") || request.state.sessionByToken(request.siteName, request.param("token")) == null) {
			return Reply.status(403, "Forbidden");
		}
		JsonObject attachment = attachment(request.site(), request.param("attId"));
		if (attachment == null || !attachment.has("data")) {
			return Reply.status(404, "Not Found");
		}
		String fileName = text(attachment, "fileName").toLowerCase();
		String type = fileName.endsWith(".png") ? "image/png" : "image/jpeg";
		return Reply.bytes(type, Base64.getDecoder().decode(text(attachment, "data")));
	}

	/**
	 * The record's props from geoinfo.properties by the type's properties: texts as they come, a
	 * photo (its value names an uploaded file) as a new attachment. A photo property not given
	 * keeps its old attachment unless dropped names it. Null when a required property is missing.
	 */
	private static JsonObject properties(Request request, JsonObject classify, JsonObject info, JsonObject old,
			List<String> dropped) {
		JsonObject given = info.has("properties") && info.get("properties").isJsonObject()
				? info.getAsJsonObject("properties") : new JsonObject();
		JsonObject props = new JsonObject();
		for (JsonElement element : classify.getAsJsonArray("props")) {
			JsonObject prop = element.getAsJsonObject();
			String key = text(prop, "inputIdName");
			String value = given.has(key) && !given.get(key).isJsonNull() ? given.get(key).getAsString().trim() : "";
			if ("file".equals(text(prop, "obType"))) {
				Request.Part upload = value.length() > 0 ? upload(request, value) : null;
				if (upload != null) {
					props.add(key, store(request, upload, "att-"));
				} else if (old.has(key) && old.get(key).isJsonObject()
						&& (dropped == null || !dropped.contains(text(old.getAsJsonObject(key), "attId")))) {
					props.add(key, old.get(key));
				}
			} else if (value.length() > 0) {
				props.addProperty(key, value);
			}
			if ("1".equals(text(prop, "isMustInput")) && !props.has(key)) {
				return null;
			}
		}
		return props;
	}

	/**
	 * Keeps the upload as a new attachment, its id made of the prefix and a number; returns the
	 * record's value for it (attId, and attUrl, its download link).
	 */
	static JsonObject store(Request request, Request.Part upload, String prefix) {
		ServerState.Site site = request.site();
		String attId = prefix + (site.attachments.size() + 1);
		while (attachment(site, attId) != null) {
			attId = attId + "x";
		}
		JsonObject attachment = new JsonObject();
		attachment.addProperty("attId", attId);
		attachment.addProperty("fileName", upload.fileName);
		attachment.addProperty("data", Base64.getEncoder().encodeToString(upload.bytes));
		site.attachments.add(attachment);
		String host = request.headers.getFirst("Host");
		JsonObject value = new JsonObject();
		value.addProperty("attId", attId);
		value.addProperty("attUrl", "http://" + (host != null ? host : request.host)
				+ "/fieldwork-mobile/geom/geom!download.action?attId=" + attId);
		return value;
	}

	/** Removes the attachments of ids that no record refers to any more. */
	private static void dropUnused(ServerState.Site site, List<String> ids) {
		for (String id : ids) {
			boolean used = false;
			for (String kind : KINDS) {
				for (JsonElement element : records(site, kind)) {
					JsonObject props = element.getAsJsonObject().getAsJsonObject("props");
					for (Map.Entry<String, JsonElement> entry : props != null ? props.entrySet()
							: new JsonObject().entrySet()) {
						if (entry.getValue().isJsonObject() && id.equals(text(entry.getValue().getAsJsonObject(), "attId"))) {
							used = true;
						}
					}
				}
			}
			JsonObject attachment = attachment(site, id);
			if (!used && attachment != null) {
				site.attachments.remove(attachment);
			}
		}
	}

	private static Request.Part upload(Request request, String fileName) {
		for (Request.Part part : request.files) {
			if (fileName.equals(part.fileName)) {
				return part;
			}
		}
		return null;
	}

	private static JsonObject attachment(ServerState.Site site, String attId) {
		for (JsonElement element : site.attachments) {
			if (text(element.getAsJsonObject(), "attId").equals(attId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** A type as the forms read it: its properties and, one for each, its validation rule. */
	private static JsonObject metadata(JsonObject classify) {
		JsonArray props = new JsonArray();
		JsonArray validates = new JsonArray();
		for (JsonElement element : classify.getAsJsonArray("props")) {
			JsonObject prop = element.getAsJsonObject();
			JsonObject out = new JsonObject();
			for (String key : new String[] { "propertyName", "inputIdName", "obType", "isMutilSelect", "unite",
					"isMustInput" }) {
				out.addProperty(key, text(prop, key));
			}
			out.add("mutilSelectOptions", prop.has("mutilSelectOptions") ? prop.get("mutilSelectOptions")
					: new JsonArray());
			props.add(out);
			JsonArray rules = new JsonArray();
			if (text(prop, "validate").length() > 0 || text(prop, "length").length() > 0) {
				JsonObject rule = new JsonObject();
				rule.addProperty("name", text(prop, "validate"));
				rule.addProperty("length", text(prop, "length"));
				rules.add(rule);
			}
			JsonObject validate = new JsonObject();
			validate.addProperty("voType", text(prop, "obType"));
			validate.add("list", rules);
			validates.add(validate);
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("classifyId", text(classify, "classifyId"));
		meta.addProperty("classifyName", text(classify, "classifyName"));
		meta.add("props", props);
		meta.add("validates", validates);
		return meta;
	}

	/** The geoinfo form field as JSON, or null. */
	private static JsonObject geoinfo(Request request) {
		try {
			return JsonParser.parseString(request.param("geoinfo")).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** lon and lat of geoinfo's first geoText "POINT(lon lat)", or null. */
	private static double[] point(JsonObject info) {
		if (!info.has("geoText") || !info.get("geoText").isJsonArray() || info.getAsJsonArray("geoText").size() == 0) {
			return null;
		}
		String text = info.getAsJsonArray("geoText").get(0).getAsString().trim();
		if (!text.startsWith("POINT(") || !text.endsWith(")")) {
			return null;
		}
		String[] parts = text.substring(6, text.length() - 1).trim().split("\\s+");
		try {
			double[] point = { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
			return point[0] > 0 && point[1] > 0 ? point : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonObject findByName(JsonArray records, String name, JsonObject except) {
		for (JsonElement element : records) {
			if (element != except && text(element.getAsJsonObject(), "geoName").trim().equals(name)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** "g-" and the next number after the largest of the site's record ids. */
	private static String newGeoId(ServerState.Site site) {
		long max = 0;
		for (String kind : KINDS) {
			for (JsonElement element : records(site, kind)) {
				String id = text(element.getAsJsonObject(), "geoId");
				try {
					max = Math.max(max, Long.parseLong(id.substring(id.indexOf('-') + 1)));
				} catch (RuntimeException e) {
					// an id of another form takes no part
				}
			}
		}
		return "g-" + (max + 1);
	}

	/** The kind of root classify "1", "2" or "3", or null. */
	private static String kind(String rootClassifyId) {
		int index = number(rootClassifyId, 0);
		return index >= 1 && index <= KINDS.length ? KINDS[index - 1] : null;
	}

	/** The records of root classify "1", "2", "3" or of a kind; null for anything else. */
	private static JsonArray records(ServerState.Site site, String rootOrKind) {
		String kind = kind(rootOrKind) != null ? kind(rootOrKind) : rootOrKind;
		JsonArray records = null;
		if ("customer".equals(kind)) {
			records = site.customers;
		} else if ("store".equals(kind)) {
			records = site.stores;
		} else if ("competitor".equals(kind)) {
			records = site.competitors;
		}
		return records;
	}

	private static String kindOf(ServerState.Site site, JsonObject record) {
		for (String kind : KINDS) {
			for (JsonElement element : records(site, kind)) {
				if (element == record) {
					return kind;
				}
			}
		}
		return null;
	}

	private static JsonObject record(ServerState.Site site, String geoId) {
		for (String kind : KINDS) {
			for (JsonElement element : records(site, kind)) {
				if (text(element.getAsJsonObject(), "geoId").equals(geoId)) {
					return element.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static List<JsonObject> classifies(ServerState.Site site, String kind) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement element : site.classifies) {
			if (kind.equals(text(element.getAsJsonObject(), "kind"))) {
				list.add(element.getAsJsonObject());
			}
		}
		return list;
	}

	private static JsonObject classify(ServerState.Site site, String classifyId) {
		for (JsonElement element : site.classifies) {
			if (text(element.getAsJsonObject(), "classifyId").equals(classifyId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** Metres between the record's point and lon/lat (great circle). */
	private static double distance(JsonObject record, double lon, double lat) {
		double lat1 = Math.toRadians(record.get("lat").getAsDouble());
		double lat2 = Math.toRadians(lat);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(lon - record.get("lon").getAsDouble());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	private static String digest(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}


}
