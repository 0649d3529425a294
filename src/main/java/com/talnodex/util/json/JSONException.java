package com.talnodex.util.json;

/**
 * Thrown when a JSON text cannot be read or a value is missing or of the wrong type.
 * Unchecked, so a caller may catch it or let it pass.
 */
public class JSONException extends RuntimeException {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
