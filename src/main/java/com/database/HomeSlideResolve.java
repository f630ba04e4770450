/*
 * Parses the hot slides answer into a list of HomeSlideMode.
 */
package com.database;

import com.jalretix.HomeSlideMode;
import com.jsonresolve.resolve.DataPackage;

import java.util.ArrayList;

import org.json.JSONArray;

/** The hot slides: data is their array. */
public class HomeSlideResolve extends ResolveBaseData {
	public ArrayList<HomeSlideMode> mlist;

	public HomeSlideResolve(String json) {
		super(json);
	}

	@Override
	protected void resolve(Object data) throws Exception {
		// A data part that is not an array throws here, so mStatus ends false and mlist null.
		mlist = DataPackage.data2List(HomeSlideMode.class, (JSONArray) data);
	}
}
