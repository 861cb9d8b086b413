package com.ellaza.filedwork.http.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The multipart/form-data upload of the photo and order screens, against a local server that keeps
 * what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

	private HttpServer server;
	private volatile String contentType;
	private volatile String cookie;
	private volatile byte[] body;
	private volatile int status = 200;
	private Context context;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				cookie = exchange.getRequestHeaders().getFirst("Cookie");
				body = readAll(exchange.getRequestBody());
				byte[] reply = "{\"message\":\"0\",\"result\":true}".getBytes("UTF-8");
				exchange.sendResponseHeaders(status, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void fieldsAndFilesArriveAsParts() throws Exception {
		MGisSharedPreference share = MGisSharedPreference.getInstance(context);
		share.putString("session_id", "S1");
		share.putString("token", "T1");
		File photo = file("photo.jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xD9 });
		File sign = file("sign.png", "PNG-DATA".getBytes("UTF-8"));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("taskId", "t-1");
		params.put("detail", "{\"客户名称\":\"张三\"}");

		String reply = new FileUtil(context).post(url(), params, new FormFile[] {
				new FormFile(photo.getName(), photo, null, null),
				new FormFile(sign.getName(), sign, "signature", "image/png") });

		assertEquals("{\"message\":\"0\",\"result\":true}", reply);
		assertEquals("JSESSIONID=S1;token=T1", cookie);
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		String boundary = contentType.substring("multipart/form-data; boundary=".length());
		List<String> parts = split(body, boundary);
		assertEquals(4, parts.size());
		assertEquals("Content-Disposition: form-data; name=\"taskId\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nt-1",
				parts.get(0));
		assertEquals(latin("Content-Disposition: form-data; name=\"detail\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
				+ "{\"客户名称\":\"张三\"}"), parts.get(1));
		// without a parameter name the file goes under its own name, as octet-stream
		assertEquals("Content-Disposition: form-data; name=\"photo.jpg\"; filename=\"photo.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n"
				+ new String(new byte[] { (byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xD9 }, "ISO-8859-1"),
				parts.get(2));
		assertEquals("Content-Disposition: form-data; name=\"signature\"; filename=\"sign.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\nPNG-DATA", parts.get(3));
		assertTrue(new String(body, "ISO-8859-1").endsWith("--" + boundary + "--\r\n"));
	}

	@Test
	public void noSessionSendsNoCookie() throws Exception {
		MGisSharedPreference share = MGisSharedPreference.getInstance(context);
		share.putString("session_id", null);
		share.putString("token", null);
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("record.geoText", "");
		new FileUtil(context).post(url(), params, null);
		assertEquals(null, cookie);
		assertEquals(1, split(body, contentType.substring(contentType.indexOf('=') + 1)).size());
	}

	@Test
	public void serverErrorFails() throws Exception {
		status = 500;
		try {
			new FileUtil(context).post(url(), new LinkedHashMap<String, String>(), null);
			fail("a 500 answer must fail");
		} catch (IOException e) {
			assertEquals("服务器内部错误(500)", e.getMessage());
		}
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
	}

	private File file(String name, byte[] data) throws IOException {
		File dir = new File(context.getCacheDir(), "upload-test");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * The parts between the boundaries, each without its leading and trailing line break, one char
	 * per byte.
	 */
	private static List<String> split(byte[] data, String boundary) throws IOException {
		String text = new String(data, "ISO-8859-1");
		List<String> parts = new ArrayList<String>();
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (true) {
			int from = start + delimiter.length();
			if (text.startsWith("--", from)) {
				break;
			}
			int next = text.indexOf(delimiter, from);
			parts.add(text.substring(from + 2, next - 2));
			start = next;
		}
		return parts;
	}

	/** The UTF-8 bytes of the text, one char per byte, as split gives them. */
	private static String latin(String text) throws IOException {
		return new String(text.getBytes("UTF-8"), "ISO-8859-1");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
