/*
 * Stand-in for com.ellaza.mapdal.InitializationException of the maker's map SDK: thrown when a
 * module is used before the environment it needs has been initialised.
 */
package com.ellaza.mapdal;

public class InitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}
}
