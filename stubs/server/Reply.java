package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer of the backend stand-in (see FieldServer): status, body and the cookies to set.
 * JSON answers carry the app's envelope {"message": "<ResponseCode>", "result": <bool>, ...}.
 */
public class Reply {
	public static final String JSON = "application/json;charset=UTF-8";

	public final int status;
	public final String contentType;
	public final byte[] body;
	public final List<String> cookies = new ArrayList<String>();
	/** Further response headers, e.g. Etag and Last-Modified (RecordsApi). */
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply json(JsonElement json) {
		return new Reply(200, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, contentType, body);
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** The envelope for a ResponseCode value: message is the code as text, result is code == 0. */
	public static JsonObject envelope(int code) {
		JsonObject json = new JsonObject();
		json.addProperty("message", String.valueOf(code));
		json.addProperty("result", code == 0);
		return json;
	}

	/** A success answer carrying data. */
	public static Reply data(JsonElement data) {
		JsonObject json = envelope(ResponseConstant.B_SUCCESS);
		json.add("data", data);
		return json(json);
	}

	/** The bare envelope as an answer. */
	public static Reply message(int code) {
		return json(envelope(code));
	}

	public Reply cookie(String setCookie) {
		cookies.add(setCookie);
		return this;
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	boolean isText() {
		return contentType.startsWith("application/json") || contentType.startsWith("text/");
	}
}
