package com.talnodex.http;

/**
 * Values implementing this interface provide their escaped JSON form
 */
public interface JsonValueInterface {

	/**
	 * Returns bytes already in escaped JSON form; callers are not expected to escape them again.
	 */
	byte[] getEscapedJsonValue();
}
