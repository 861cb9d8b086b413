package com.ellaza.filedwork.http.upload;

import android.content.Context;

import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Posts text fields and files as one multipart/form-data request with the session cookie that
 * HttpLoader keeps, and returns the server's reply text.
 */
public class FileUtil {
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	private static final int TIMEOUT_MILLIS = 60000;
	private MGisSharedPreference share;
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled;

	public FileUtil(Context context) {
		share = MGisSharedPreference.getInstance(context);
	}

	/**
	 * Sends every entry of params as a text part (in the map's order), then each file as a file
	 * part under its parameter name. params and files may be null.
	 *
	 * @return the reply body
	 * @throws IOException when the request fails, is cancelled, or the answer is not 200
	 */
	public String post(String url, Map<String, String> params, FormFile[] files) throws IOException {
		String boundary = "----MBFormBoundary" + UUID.randomUUID().toString().replace("-", "");
		List<byte[]> heads = new ArrayList<byte[]>();
		long length = 0;
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() != null ? entry.getValue() : "";
				byte[] part = (TWO_HYPHENS + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ value + LINE_END).getBytes("UTF-8");
				heads.add(part);
				length += part.length;
			}
		}
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		if (files != null) {
			for (FormFile file : files) {
				byte[] head = (TWO_HYPHENS + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + file.getParameterName()
						+ "\"; filename=\"" + file.getFileName() + "\"" + LINE_END
						+ "Content-Type: " + file.getContentType() + LINE_END + LINE_END).getBytes("UTF-8");
				fileHeads.add(head);
				length += head.length + file.getFile().length() + LINE_END.length();
			}
		}
		byte[] end = (TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes("UTF-8");
		length += end.length;

		if (cancelled) {
			throw new IOException("cancelled");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		try {
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			String sessionId = share.getString("session_id");
			String token = share.getString("token");
			if (sessionId != null && token != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";" + "token=" + token);
			}
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			for (byte[] part : heads) {
				out.write(part);
			}
			if (files != null) {
				byte[] buffer = new byte[8192];
				for (int i = 0; i < files.length; i++) {
					out.write(fileHeads.get(i));
					InputStream in = new FileInputStream(files[i].getFile());
					try {
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			out.write(end);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器内部错误(" + status + ")");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
			connection = null;
		}
	}

	/**
	 * Stops the request in flight, or the next one before it starts.
	 */
	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
