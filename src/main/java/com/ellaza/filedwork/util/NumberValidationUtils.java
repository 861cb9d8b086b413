package com.ellaza.filedwork.util;

import java.util.regex.Pattern;

/**
 * Checks of number input in the collection forms.
 */
public class NumberValidationUtils {
	private static final Pattern REAL_NUMBER = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

	/**
	 * Whether the text is a whole or decimal number, optionally signed: "12", "-3.50" pass, "1.",
	 * ".5", "1e3" and "" do not.
	 */
	public static boolean isRealNumber(String text) {
		return text != null && REAL_NUMBER.matcher(text).matches();
	}
}
