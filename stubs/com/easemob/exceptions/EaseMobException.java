/*
 * Stand-in for the Easemob IM SDK (com.easemob, not served on Maven Central): the checked
 * exception of its calls (not logged in, missing message attribute).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
