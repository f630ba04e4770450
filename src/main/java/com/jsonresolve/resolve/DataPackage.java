/*
 * Maps JSON onto model classes by reflection. data2Object walks a class's public fields, looks
 * each one up with getValue, and recurses into nested objects and lists; convert turns plain
 * values into the field's type. The key config is shared by all calls and read at every lookup, so
 * putKeyConfig must run before parsing starts.
 */
package com.jsonresolve.resolve;

import com.jalretix.WebContentMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a model's public fields from JSON. The key config maps a field name to its JSON names,
 * comma separated, the first one present wins; a field without an entry uses its own name.
 */
public class DataPackage {
	private static Map<String, String> mKeys = new HashMap<String, String>();

	public static void putKeyConfig(Map<String, String> map) {
		mKeys = map;
	}

	/** The value under the first JSON name of field that o holds, or null. */
	public static Object getValue(JSONObject o, String field) {
		String names = mKeys.get(field);
		// Example: a field title mapped to "name, title" tries name, then title; spaces around the
		// names are dropped.
		for (String name : (names == null ? field : names).split(",")) {
			name = name.trim();
			// A JSON null is skipped like a missing key, so the next name is tried.
			if (o.has(name) && !o.isNull(name)) {
				return o.opt(name);
			}
		}
		return null;
	}

	/** null when json is not an object of that shape. */
	public static <T> T data2Object(Class<T> c, String json) {
		try {
			return data2Object(c, new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	public static <T> T data2Object(Class<T> c, JSONObject o) throws Exception {
		T obj = c.newInstance();
		for (Field f : c.getFields()) {
			// Static and final fields are skipped; a field whose JSON value is missing or null
			// keeps its default.
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) {
				continue;
			}
			Object v = getValue(o, f.getName());
			Class<?> t = f.getType();
			if (v == null) {
				continue;
			} else if (t == ArrayList.class) {
				// the element class of a list field comes from WebContentMap
				Class<?> e = WebContentMap.getClass(f.getName());
				if (e != null && v instanceof JSONArray) {
					// A list field with no WebContentMap entry, or whose value is not an array, is
					// left unset.
					f.set(obj, data2List(e, (JSONArray) v));
				}
			} else if (t.isPrimitive() || WebContentMap.isType(t.getName())) {
				f.set(obj, convert(t, v));
			} else if (v instanceof JSONObject) {
				f.set(obj, data2Object(t, (JSONObject) v));
			}
		}
		return obj;
	}

	public static <T> ArrayList<T> data2List(Class<T> c, JSONArray a) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < a.length(); i++) {
			Object v = a.get(i);
			list.add(c.cast(v instanceof JSONObject ? data2Object(c, (JSONObject) v) : convert(c, v)));
		}
		return list;
	}

	private static Object convert(Class<?> t, Object v) {
		String s = String.valueOf(v);
		if (t == String.class) {
			return s;
		} else if (t == boolean.class || t == Boolean.class) {
			// Only the texts true and 1 count as true, e.g. 0, yes and false give false.
			return "true".equals(s) || "1".equals(s);
		} else if (t == int.class || t == Integer.class) {
			// Text is parsed as a double and then cut, e.g. "3.7" gives 3.
			return v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(s);
		}
		return Double.parseDouble(s);
	}
}
