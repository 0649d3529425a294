/*
 * Holds parallel arrays of topic names and QoS levels and converts them to and from the cached
 * JSON form shown in the field comment: a cache_topics_group array of objects with cache_topics
 * and cache_qos. Index i of topics pairs with index i of qos in both directions.
 */
package com.ixnofen.push.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTopics {

	public DataTopics(String jsonStr) throws JSONException {
		jsonToData(jsonStr);
	}

	public DataTopics(String[] topics, int[] qos) {

		// Both arrays are stored by reference; qos must be at least as long as topics for getJson
		// to work.
		this.topics = topics;
		this.qos = qos;
	}

	private final String TAG = "DataTopics";

	/*** {"cache_topics_group":[{"cache_topics":"2345","cache_qos":2}]} */
	private String[] topics = null;
	private int[] qos = null;

	private final String CACHE_KEY_TOPICS_GROUP = "cache_topics_group";
	private final String CACHE_KEY_TOPICS = "cache_topics";
	private final String CACHE_KEY_QOS = "cache_qos";

	public JSONObject getJson() throws JSONException {
		JSONObject jsonOb = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// Null topics produce an object with an empty group array; for example topics {"a"} with
		// qos {2} give {"cache_topics_group":[{"cache_topics":"a","cache_qos":2}]}.
		int len = topics == null ? 0 : topics.length;
		for (int i = 0; i < len; i++) {
			JSONObject jsonTopics = new JSONObject();
			jsonTopics.put(CACHE_KEY_TOPICS,topics[i]);
			jsonTopics.put(CACHE_KEY_QOS,qos[i]);
			jsonArray.put(jsonTopics);
		}
		jsonOb.put(CACHE_KEY_TOPICS_GROUP, jsonArray);
		return jsonOb;
	}

	private void jsonToData(String strJson) throws JSONException {
		// Null or empty input leaves both arrays null, unlike a missing group key, which yields
		// empty arrays.
		if (strJson == null || "".equals(strJson)) {
			return;
		}
		JSONObject jsonOb = new JSONObject(strJson);
		JSONArray jsonArray = new JSONArray();
		if (jsonOb != null && !jsonOb.isNull(CACHE_KEY_TOPICS_GROUP)) {
			jsonArray = jsonOb.getJSONArray(CACHE_KEY_TOPICS_GROUP);
		}

		topics = new String[jsonArray.length()];
		qos = new int[jsonArray.length()];

		JSONObject jsonTipic = new JSONObject();
		int len = jsonArray == null ? 0 : jsonArray.length();
		for (int i = 0; i < len; i++) {
			jsonTipic = jsonArray.getJSONObject(i);
			// An element lacking a topic leaves null at that index, and one lacking a QoS leaves
			// 0.
			if (jsonTipic != null && !jsonTipic.isNull(CACHE_KEY_TOPICS)) {
				topics[i] = jsonTipic.getString(CACHE_KEY_TOPICS);
			}
			if (jsonTipic != null && !jsonTipic.isNull(CACHE_KEY_QOS)) {
				qos[i] = jsonTipic.getInt(CACHE_KEY_QOS);
			}
		}
	}

	public String[] getTopics() {
		return topics;
	}

	public void setTopics(String[] topics) {
		this.topics = topics;
	}

	public int[] getQos() {
		return qos;
	}

	public void setQos(int[] qos) {
		this.qos = qos;
	}

}
