package com.ellaza.filedwork.model.json;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * A JSON object built on the platform's org.json, as the forms write their values: an object,
 * int or double array value is written as a JSON array, and a JSONObject value is nested as an
 * object.
 */
public class JSONObject {
	private final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	/**
	 * Reads a JSON object text.
	 */
	public JSONObject(String text) throws JSONException {
		try {
			json = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Sets the key; a null value removes it.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, toJson(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	/**
	 * The keys in no set order.
	 */
	public Iterator<String> keys() {
		return json.keys();
	}

	/**
	 * The value as text; numbers, booleans, arrays and objects come as their JSON text.
	 */
	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}

	private static Object toJson(Object value) throws org.json.JSONException {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		if (value instanceof Object[] || value instanceof int[] || value instanceof double[]) {
			org.json.JSONArray array = new org.json.JSONArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				array.put(toJson(Array.get(value, i)));
			}
			return array;
		}
		return value;
	}
}
