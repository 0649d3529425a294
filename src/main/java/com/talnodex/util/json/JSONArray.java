/*
 * An Android org.json array subclass. Its nested values are converted to this package's JSONObject
 * and JSONArray both when the array is built and lazily on get. Its read errors are rethrown as
 * the package's unchecked JSONException.
 */
package com.talnodex.util.json;

import java.util.Collection;

/**
 * The project's JSON array, handing the work on to Android's org.json like JSONObject:
 * nested objects and arrays come back as this package's types, errors as its JSONException.
 */
public class JSONArray extends org.json.JSONArray {

	public JSONArray() {
		super();
	}

	public JSONArray(String source) {
		super();
		try {
			// Parses with org.json first, then copies each element through JSONObject.wrapValue.
			copy(new org.json.JSONArray(source));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray(Collection<?> values) {
		super();
		if (values != null) {
			for (Object value : values) {
				// org.json.JSONObject.wrap turns maps, collections and arrays into org.json types,
				// and wrapValue then converts those into this package's types.
				super.put(JSONObject.wrapValue(org.json.JSONObject.wrap(value)));
			}
		}
	}

	JSONArray(org.json.JSONArray from) {
		super();
		copy(from);
	}

	private void copy(org.json.JSONArray from) {
		for (int i = 0; i < from.length(); i++) {
			super.put(JSONObject.wrapValue(from.opt(i)));
		}
	}

	@Override
	public Object get(int index) {
		try {
			Object value = super.get(index);
			Object wrapped = JSONObject.wrapValue(value);
			if (wrapped != value) {
				// Writing the wrapped value back means later calls to get return the same
				// instance, so changes made to it stay in the array.
				super.put(index, wrapped);
			}
			return wrapped;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String getString(int index) {
		try {
			return super.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public JSONObject getJSONObject(int index) {
		// Goes through the overridden get, so a plain nested org.json object is converted before
		// the type test.
		Object value = get(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	@Override
	public JSONArray put(Object value) {
		super.put(value);
		return this;
	}
}
