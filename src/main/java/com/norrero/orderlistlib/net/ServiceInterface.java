/*
 * Abstract contract for request senders: one sendRequest overload returns the reply as a String.
 * Every other overload, and uploadImage, delivers the result to a ServiceResponse callback.
 */
package com.norrero.orderlistlib.net;

import org.json.JSONObject;

public abstract class ServiceInterface{
    public abstract String sendRequest(final String url, final JSONObject json);

    public abstract void sendRequest(final String url, final String params, final ServiceResponse response);

    public abstract void sendRequest(final String url,final String method, final String params, final ServiceResponse response);

    public abstract void sendRequest(final String url, final JSONObject json, final ServiceResponse response);

    public abstract void uploadImage(final String url,final JSONObject json, final ServiceResponse response);
}
