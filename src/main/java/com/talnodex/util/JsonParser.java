/*
 * Joins speech-dictation results into plain text, using org.json directly.
 */
package com.talnodex.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/**
	 * 听写结果 {"ws":[{"cw":[{"w":"词"}]}, ...]} 中每段取第一个候选词，依次连成文字
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				text.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
