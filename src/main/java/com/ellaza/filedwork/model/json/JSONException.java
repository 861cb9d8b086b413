package com.ellaza.filedwork.model.json;

/**
 * Thrown when a text is no JSON object, a key is missing, or a value cannot be put.
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
