/*
 * Callback for a network response string and its result code.
 */
package com.ixnofen.soslocation;

public interface SOSNetWorkResponseListener {

    int ERROR_CODE_SUCCESS = 0;
    int ERROR_CODE_EXCEPTION = 1;
    int ERROR_CODE_UN_UPDATE = 2;

    void onStream(String response, int errorCode);
}
