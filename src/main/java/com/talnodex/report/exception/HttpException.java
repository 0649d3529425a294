/*
 * Wraps another exception into a checked exception that keeps just its message text.
 */
package com.talnodex.report.exception;

/** 
* <p>Description:报表Http异常类  </p>
*/
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;
	public HttpException(Exception e) {
		super(e.getMessage());
	}

}
