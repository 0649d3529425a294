/*
 * Works as an org.json.JSONObject whose nested objects and arrays are held as this package's
 * types. Parsing and copy convert values eagerly through wrapValue. get converts any plain
 * org.json value it meets and stores it back. The typed getters and puts turn org.json's checked
 * exception into the package's unchecked JSONException. JSONArray shares wrapValue and copy, so
 * both classes convert nested values the same way.
 */
package com.talnodex.util.json;

import java.util.Iterator;

/**
 * The project's JSON object. It hands the work on to Android's org.json: it is an
 * org.json.JSONObject itself, so it can be put into one, while nested objects and arrays
 * come back as this package's types and errors as this package's unchecked JSONException.
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
		super();
	}

	public JSONObject(String source) {
		super();
		org.json.JSONObject parsed;
		try {
			parsed = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		copy(parsed, this);
	}

	/** Copies the pairs of a plain org.json object, turning nested values into this package's types. */
	static void copy(org.json.JSONObject from, JSONObject to) {
		// Each value is wrapped before it is stored, and wrapValue calls back into copy for nested
		// objects, so a whole parsed tree is converted in one pass.
		Iterator<String> names = from.keys();
		while (names.hasNext()) {
			String name = names.next();
			try {
				to.putRaw(name, wrapValue(from.get(name)));
			} catch (org.json.JSONException e) {
				throw new JSONException(e);
			}
		}
	}

	static Object wrapValue(Object value) {
		// Values that are already this package's types pass through unchanged. That identity is
		// what get compares against when deciding whether to write back.
		if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
			JSONObject object = new JSONObject();
			copy((org.json.JSONObject) value, object);
			return object;
		}
		if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	/**
	 * Calls the superclass put directly and keeps org.json's checked exception, for use inside the
	 * try blocks of copy and get.
	 */
	private void putRaw(String name, Object value) throws org.json.JSONException {
		super.put(name, value);
	}

	@Override
	public Object get(String name) {
		try {
			Object value = super.get(name);
			Object wrapped = wrapValue(value);
			if (wrapped != value) {
				// Storing the converted value means a later get returns the same object, so edits
				// made to it reach this object.
				putRaw(name, wrapped);
			}
			return wrapped;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String getString(String name) {
		try {
			// Only the exception type changes here; the value's coercion is left to org.json.
			return super.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public int getInt(String name) {
		try {
			return super.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public long getLong(String name) {
		try {
			return super.getLong(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public double getDouble(String name) {
		try {
			return super.getDouble(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public JSONObject getJSONObject(String name) {
		// Uses the overridden get, so a plain nested object stored by a caller is converted before
		// the type test.
		Object value = get(name);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		// quote wraps the name in JSON string quotes for the message.
		throw new JSONException("JSONObject[" + quote(name) + "] is not a JSONObject.");
	}

	@Override
	public JSONArray getJSONArray(String name) {
		Object value = get(name);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONObject[" + quote(name) + "] is not a JSONArray.");
	}

	@Override
	public JSONObject put(String name, Object value) {
		try {
			// A null name makes org.json throw, and that exception is rethrown here unchecked.
			// Returning this keeps chained calls typed as this class.
			super.put(name, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public JSONObject put(String name, int value) {
		try {
			super.put(name, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public JSONObject put(String name, long value) {
		try {
			super.put(name, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public JSONObject put(String name, double value) {
		try {
			// org.json rejects NaN and infinite doubles, and these surface here as this package's
			// JSONException.
			super.put(name, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
