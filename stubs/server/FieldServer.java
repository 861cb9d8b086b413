package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the company's backend server, which cannot be reached from here: the mobile API
 * (http://field.fieldwork.example/fieldwork-mobile/..., also on fieldwork.example, field.example
 * and app-server.example/mobile/...), the market server (/fieldwork-market/...) and the demo
 * server (fielddemo.fieldwork.example, fielddemo.example), with the SMS, mail and captcha
 * services behind them (Outbox, Captcha).
 *
 * It answers on the loopback address that stubs/hosts gives the app's host names (127.0.0.1),
 * port 80 unless -Dserver.port=N says otherwise, when the JVM runs with -Djdk.net.hosts.file=stubs/hosts. The
 * state lives in memory (ServerState), seeded at start from stubs/server/seed.json (or the file
 * that -Dserver.seed names). Sessions work as HttpLoader expects: login sets the JSESSIONID and
 * token cookies, later requests send both in one Cookie header, and JSON answers are gzipped
 * when the request accepts gzip.
 *
 * Endpoints are entries in the MOBILE and MARKET tables (path after the prefix -> route); see
 * MobileApi.
 */
public class FieldServer {

	public static final int DEFAULT_PORT = 80;

	/** Answers one request. */
	public interface Handler {
		Reply handle(Request request) throws IOException;
	}

	/** A handler and whether it needs a logged-in session. */
	public static class Route {
		final boolean needsSession;
		final Handler handler;

		public Route(boolean needsSession, Handler handler) {
			this.needsSession = needsSession;
			this.handler = handler;
		}
	}

	/** Mobile API: /fieldwork-mobile/... and /mobile/... */
	static final Map<String, Route> MOBILE = new HashMap<String, Route>();
	/** Market server: /fieldwork-market/... */
	static final Map<String, Route> MARKET = new HashMap<String, Route>();

	static {
		MobileApi.register(MOBILE);
		AttendanceApi.register(MOBILE, MARKET);
		SettingsApi.register(MOBILE, MARKET);
		ScreensApi.register(MOBILE, MARKET);
		RecordsApi.register(MOBILE, MARKET);
		ReportApi.register(MOBILE, MARKET);
		MonitorApi.register(MOBILE, MARKET);
		TrackApi.register(MOBILE, MARKET);
		MapApi.register(MOBILE, MARKET);
		TaskApi.register(MOBILE, MARKET);
		FeedbackApi.register(MOBILE, MARKET);
		RegisterApi.register(MOBILE, MARKET);
		MarketApi.register(MOBILE, MARKET);
	}

	private static HttpServer server;
	private static ServerState state;

	/** The address stubs/hosts gives the app's host names (a loopback one), else 127.0.0.1. */
	private static InetAddress bindAddress() throws IOException {
		try {
			return InetAddress.getByName("field.fieldwork.example");
		} catch (IOException unknown) {
			return InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		}
	}

	/**
	 * Starts the server once per JVM; later calls do nothing. (Robolectric loads this class once for
	 * all its sandboxes: surefire's argLine keeps the server package out of them.)
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		int port = Integer.getInteger("server.port", DEFAULT_PORT);
		Reader seed = openSeed();
		try {
			state = ServerState.load(seed);
		} finally {
			seed.close();
		}
		HttpServer created = HttpServer.create(new InetSocketAddress(bindAddress(), port), 0);
		created.createContext("/", FieldServer::exchange);
		created.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "field-server");
				thread.setDaemon(true);
				return thread;
			}
		}));
		created.start();
		server = created;
		System.out.println("[server] backend stand-in listening on 127.0.0.1:" + port);
	}

	/** The live state, or null before start(). */
	public static ServerState state() {
		return state;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	private static Reader openSeed() throws IOException {
		String path = System.getProperty("server.seed", "stubs/server/seed.json");
		File file = new File(path);
		InputStream in;
		if (file.isFile()) {
			in = new FileInputStream(file);
		} else {
			in = FieldServer.class.getResourceAsStream("/server/seed.json");
			if (in == null) {
				throw new IOException("seed data not found: " + file.getAbsolutePath());
			}
		}
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	private static void exchange(HttpExchange exchange) throws IOException {
		try {
			Reply reply;
			try {
				reply = dispatch(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.message(ResponseConstant.ERROR);
			}
			System.out.println("[server] " + exchange.getRequestMethod() + " "
					+ exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
					+ " -> " + reply.status);
			send(exchange, reply);
		} finally {
			exchange.close();
		}
	}

	private static Reply dispatch(HttpExchange exchange) throws IOException {
		String host = hostName(exchange.getRequestHeaders().getFirst("Host"));
		String siteName = host.startsWith("fielddemo.") ? ServerState.DEMO : ServerState.MAIN;
		String fullPath = exchange.getRequestURI().getPath();
		Map<String, Route> table;
		String path;
		if (fullPath.startsWith("/fieldwork-mobile/")) {
			table = MOBILE;
			path = fullPath.substring("/fieldwork-mobile".length());
		} else if (fullPath.startsWith("/mobile/")) {
			table = MOBILE;
			path = fullPath.substring("/mobile".length());
		} else if (fullPath.startsWith("/fieldwork-market/")) {
			table = MARKET;
			path = fullPath.substring("/fieldwork-market".length());
		} else {
			return Reply.status(404, "Not Found");
		}
		Route route = table.get(path);
		if (route == null) {
			return Reply.status(404, "Not Found");
		}
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		List<Request.Part> files = new ArrayList<Request.Part>();
		if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		} else if (contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
		}
		Map<String, String> cookies = parseCookies(exchange.getRequestHeaders().get("Cookie"));
		synchronized (state) {
			Request request = new Request(exchange.getRequestMethod(), host, siteName, path,
					exchange.getRequestHeaders(), params, files, cookies, body, state);
			if (route.needsSession && request.session == null) {
				// No session cookie at all: not logged in; a cookie naming no live session: expired.
				return Reply.message(cookies.containsKey("JSESSIONID") ? ResponseConstant.B_SESSION_EXPIRES
						: ResponseConstant.B_NO_LOGIN);
			}
			return route.handler.handle(request);
		}
	}

	/**
	 * multipart/form-data: text parts go to params, parts with a file name to files, in order.
	 */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			List<Request.Part> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (fileName.find()) {
				files.add(new Request.Part(name.group(1), fileName.group(1),
						content.getBytes(StandardCharsets.ISO_8859_1)));
			} else {
				params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		byte[] body = reply.body;
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (reply.isText() && accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(body);
			gzip.close();
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		for (String cookie : reply.cookies) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		}
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String hostName(String hostHeader) {
		if (hostHeader == null) {
			return "";
		}
		int colon = hostHeader.indexOf(':');
		String name = colon >= 0 ? hostHeader.substring(0, colon) : hostHeader;
		return name.toLowerCase(Locale.ROOT);
	}

	private static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = equals >= 0 ? pair.substring(0, equals) : pair;
			String value = equals >= 0 ? pair.substring(equals + 1) : "";
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Reads "JSESSIONID=..;token=.." (one or more Cookie headers). */
	private static Map<String, String> parseCookies(List<String> headers) {
		Map<String, String> cookies = new HashMap<String, String>();
		if (headers == null) {
			return cookies;
		}
		for (String header : headers) {
			for (String part : header.split(";")) {
				int equals = part.indexOf('=');
				if (equals > 0) {
					cookies.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
				}
			}
		}
		return cookies;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
