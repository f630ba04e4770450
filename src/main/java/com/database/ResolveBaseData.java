/*
 * Base of every answer parser: the constructor reads the common fields, then calls resolve on a
 * good answer so that a subclass fills its own fields.
 */
package com.database;

import com.jalretix.ErrorHashMap;

import org.json.JSONObject;

/**
 * A server answer {"errCode", "errMsg", "data"}: mStatus is errCode 200; errMsg is ErrorHashMap's
 * text where it knows the code, else the server's. Bad or empty JSON leaves mStatus false.
 */
public class ResolveBaseData {
	public boolean mStatus;
	public int errCode;
	public String errMsg;
	/** The data part: a JSONObject, a JSONArray or null. */
	public Object data;

	public ResolveBaseData(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// A missing errCode reads as 0, so such an answer never counts as good.
			errCode = o.optInt("errCode");
			errMsg = ErrorHashMap.getString(errCode);
			if (errMsg == null) {
				errMsg = o.optString("errMsg");
			}
			data = o.opt("data");
			mStatus = errCode == 200;
			if (mStatus) {
				resolve(data);
			}
		} catch (Exception e) {
			// Any exception from a subclass's resolve also lands here, so errCode may be 200 while
			// mStatus is false.
			mStatus = false;
		}
	}

	/**
	 * Subclasses read the data part of a good answer here. It runs inside this constructor, so
	 * their fields take no initial values.
	 */
	protected void resolve(Object data) throws Exception {
	}
}
