/*
 * Lets a data object supply its own JSON form, so DataHttp can serialise items.
 */
package com.ixnofen.push.data;

import org.json.JSONException;
import org.json.JSONObject;

public interface IDataJson {
	public JSONObject getJson() throws JSONException ;
}
