/*
 * Callback for a request result: a SERVICE_* code plus the body or a message.
 */
package com.norrero.orderlistlib.net;

public interface ServiceResponse {
	int SERVICE_SUCCESS = 0;
	int SERVICE_TIMEOUT = 1;
	int SERVICE_ERROR = 2;


	void onResponse(int responCode, String respon);
}
