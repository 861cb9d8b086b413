package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Readers of request parameters and seed records that the endpoint classes of the backend
 * stand-in (see FieldServer) share.
 */
final class Values {

	private Values() {
	}

	/** The day of a "yyyy-MM-dd..." text, or null. */
	static LocalDate date(String text) {
		if (text == null || text.trim().length() < 10) {
			return null;
		}
		try {
			return LocalDate.parse(text.trim().substring(0, 10));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** The whole number the text holds, or otherwise. */
	static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** The record's value as text; "" when it is missing or null. */
	static String text(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}
}
