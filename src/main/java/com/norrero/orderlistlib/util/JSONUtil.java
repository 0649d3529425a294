/*
 * Maps JSON objects onto entity instances and back by reflection, matching each JSON key to a
 * field name. toBean and toJSONObject both walk the list built by fields, which covers the class
 * and its superclasses and makes each field accessible. toBean converts each present value through
 * value according to the field's declared type, while toJSONObject puts the field's current value
 * as it is. The array forms repeat the single-object forms over each element.
 */
package com.norrero.orderlistlib.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与实体类互转：JSON 的键就是实体类的字段名（如 "nHComfirmWeightSum"）。
 * Fields may be String, int/long/double/float/boolean (boxed or not), JSONArray or JSONObject; a
 * key that is missing or JSON null leaves the field as it is, a null field is left out of the JSON.
 * Static and transient fields are skipped.
 */
public class JSONUtil {

	/**
	 * JSONObject 转实体，实体类要有无参构造方法
	 */
	public static <T> T toBean(JSONObject json, Class<T> clazz) {
		// Stays null when the class cannot be instantiated, so callers can get null back instead
		// of an exception.
		T bean = null;
		try {
			bean = clazz.newInstance();
			for (Field field : fields(clazz)) {
				if (!json.has(field.getName()) || json.isNull(field.getName())) {
					continue;
				}
				// A failure on one field is printed and skipped, so the remaining fields are still
				// filled.
				try {
					field.set(bean, value(json, field.getName(), field.getType()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * JSONArray 转实体列表（ArrayList），null 得到空列表
	 */
	public static <T> List<T> toBeans(JSONArray array, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects, such as numbers, strings or JSON null, give null here
			// and are dropped, so the list can be shorter than the array.
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(toBean(item, clazz));
			}
		}
		return list;
	}

	/**
	 * 实体转 JSONObject
	 */
	public static JSONObject toJSONObject(Object bean) {
		JSONObject json = new JSONObject();
		for (Field field : fields(bean.getClass())) {
			try {
				Object v = field.get(bean);
				if (v != null) {
					json.put(field.getName(), v);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 实体列表转 JSONArray
	 */
	public static JSONArray toJSONArray(List<?> beans) {
		JSONArray array = new JSONArray();
		if (beans != null) {
			for (Object bean : beans) {
				array.put(toJSONObject(bean));
			}
		}
		return array;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// Stops before Object, so inherited fields are included; a subclass field is listed before
		// a superclass field of the same name, and both map to the same key.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// left out along with static and transient ones.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private static Object value(JSONObject json, String key, Class<?> type) throws JSONException {
		if (type == String.class) {
			// Any JSON value is accepted for a String field through toString; for example the
			// number 5 becomes "5".
			return json.get(key).toString();
		} else if (type == int.class || type == Integer.class) {
			return json.getInt(key);
		} else if (type == long.class || type == Long.class) {
			return json.getLong(key);
		} else if (type == double.class || type == Double.class) {
			return json.getDouble(key);
		} else if (type == float.class || type == Float.class) {
			// Read as a double and then narrowed, so values finer than float precision are
			// rounded.
			return (float) json.getDouble(key);
		} else if (type == boolean.class || type == Boolean.class) {
			return json.getBoolean(key);
		} else if (type == JSONArray.class) {
			Object v = json.get(key);
			// A JSON string holding array text, for example "[1,2]", is parsed into a JSONArray.
			return v instanceof JSONArray ? v : new JSONArray(v.toString());
		} else if (type == JSONObject.class) {
			Object v = json.get(key);
			return v instanceof JSONObject ? v : new JSONObject(v.toString());
		}
		// Any other field type gets the raw JSON value; if it does not fit, field.set throws and
		// toBean skips that field.
		return json.get(key);
	}
}
