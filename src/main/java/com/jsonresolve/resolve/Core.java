/*
 * Reads one level of a JSON object into a HashMap.
 */
package com.jsonresolve.resolve;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Core {

	/** The top level of a JSON object; empty when json is not one. */
	public static HashMap<String, Object> readjson2ObjMap(String json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject o = new JSONObject(json);
			Iterator<?> keys = o.keys();
			while (keys.hasNext()) {
				String k = (String) keys.next();
				// Values stay org.json types: a nested object or array is kept as a JSONObject or
				// JSONArray and not opened further.
				map.put(k, o.get(k));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
