package com.ellaza.filedwork.util;

import com.ellaza.filedwork.MBHttpURL;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The input rules of the registration, login and form screens, the list stored in one preference
 * text, and the short link of an invitation.
 */
public class RegexpUtil {
	/** Mainland mobile number: 11 digits starting with 13 to 19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** Landline: optional area code 0xx or 0xxx (with or without '-'), 7 or 8 digits, optional extension. */
	private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");
	private static final Pattern EMAIL = Pattern
			.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	/** Password characters: letters, digits and the visible ASCII signs, no spaces. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");
	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	private static final Pattern CHINESE_LETTER_DIGIT = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]*$");
	private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
	private static final Pattern POST_CODE = Pattern.compile("^\\d{6}$");
	private static final String LIST_SEPARATOR = ",";

	/**
	 * The market server's short-link service: a form POST of "url" answers
	 * {"message":"0","result":true,"data":"<short link>"}.
	 */
	public static final String SHORT_URL = MBHttpURL.BASE_MARKET_URL + "/shorturl/!create.action";
	private static final int TIMEOUT_MILLIS = 15000;

	public static boolean isMobile(String text) {
		return matches(MOBILE, text);
	}

	/**
	 * A mobile or a landline number.
	 */
	public static boolean isMobileAndTel(String text) {
		return matches(MOBILE, text) || matches(TEL, text);
	}

	public static boolean isEmail(String text) {
		return matches(EMAIL, text);
	}

	/**
	 * Only letters, digits and signs; the length is checked by the screens.
	 */
	public static boolean isPsw(String text) {
		return matches(PASSWORD, text);
	}

	/**
	 * Only Chinese characters, at least one.
	 */
	public static boolean checkNameChese(String text) {
		return matches(CHINESE, text);
	}

	/**
	 * Only Chinese characters, letters and digits; empty passes.
	 */
	public static boolean checkNameCheseNumChar(String text) {
		return matches(CHINESE_LETTER_DIGIT, text);
	}

	/**
	 * Only letters, digits and Chinese characters; empty passes.
	 */
	public static boolean isLetterDigitOrChinese(String text) {
		return matches(CHINESE_LETTER_DIGIT, text);
	}

	/**
	 * Only digits, at least one.
	 */
	public static boolean isNumber(String text) {
		return matches(NUMBER, text);
	}

	/**
	 * A six-digit postal code.
	 */
	public static boolean checkPostCode(String text) {
		return matches(POST_CODE, text);
	}

	/**
	 * The list as one text to keep in the preferences, items joined by ','; the items (module ids)
	 * hold no ','. string2SceneList reads it back.
	 */
	public static String sceneList2String(List<String> list) {
		StringBuilder text = new StringBuilder();
		for (String item : list) {
			if (text.length() > 0) {
				text.append(LIST_SEPARATOR);
			}
			text.append(item);
		}
		return text.toString();
	}

	/**
	 * The list kept by sceneList2String; no text or an empty one gives an empty list.
	 */
	public static List<String> string2SceneList(String text) {
		ArrayList<String> list = new ArrayList<String>();
		if (text != null && text.length() > 0) {
			for (String item : text.split(LIST_SEPARATOR)) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Asks the short-link service for a short form of params' "url" and returns it; the long link
	 * itself when the service gives none. The request runs on its own thread, so the screens may
	 * call this on the main thread, which waits for it.
	 */
	public static String sendPOSTRequestHttpClient(final Map<String, String> params) {
		final String[] answer = new String[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					answer[0] = postShortUrl(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		try {
			thread.join(2L * TIMEOUT_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String shortUrl = answer[0];
		return shortUrl != null && shortUrl.length() > 0 ? shortUrl : params.get("url");
	}

	private static String postShortUrl(Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(SHORT_URL).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			byte[] data = body.toString().getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			in.close();
			JSONObject json = new JSONObject(reply.toString("UTF-8"));
			return json.optBoolean("result") ? json.optString("data", null) : null;
		} finally {
			connection.disconnect();
		}
	}

	private static boolean matches(Pattern pattern, String text) {
		return text != null && pattern.matcher(text).matches();
	}
}
