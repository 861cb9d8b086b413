package server;

import com.sun.net.httpserver.Headers;

import java.util.List;
import java.util.Map;

/**
 * One request to the backend stand-in (see FieldServer), as the handlers see it: the site the
 * Host header names, the path after the API prefix, the form and query parameters, the cookies
 * and the session they carry.
 */
public class Request {
	public final String method;
	public final String host;
	/** ServerState.MAIN or ServerState.DEMO. */
	public final String siteName;
	/** The path after "/fieldwork-mobile", "/mobile" or "/fieldwork-market", e.g. "/login". */
	public final String path;
	public final Headers headers;
	public final Map<String, String> params;
	/** The file parts of a multipart/form-data body, in order. */
	public final List<Part> files;
	public final Map<String, String> cookies;
	public final byte[] body;
	public final ServerState state;
	/** The session of the JSESSIONID and token cookies, or null. */
	public final ServerState.Session session;

	Request(String method, String host, String siteName, String path, Headers headers,
			Map<String, String> params, List<Part> files, Map<String, String> cookies, byte[] body, ServerState state) {
		this.method = method;
		this.host = host;
		this.siteName = siteName;
		this.path = path;
		this.headers = headers;
		this.params = params;
		this.files = files;
		this.cookies = cookies;
		this.body = body;
		this.state = state;
		this.session = state.session(siteName, cookies.get("JSESSIONID"), cookies.get("token"));
	}

	/** The parameter, or null when it is missing. */
	public String param(String name) {
		return params.get(name);
	}

	/** True when the parameter is missing or blank. */
	public boolean isBlank(String name) {
		String value = params.get(name);
		return value == null || value.trim().length() == 0;
	}

	/** One uploaded file: its form field, file name and bytes. */
	public static class Part {
		public final String field;
		public final String fileName;
		public final byte[] bytes;

		Part(String field, String fileName, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	public ServerState.Site site() {
		return state.site(siteName);
	}
}
