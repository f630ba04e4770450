/*
 * Parses the user's own comment list into items and paging fields.
 */
package com.database;

import com.jalretix.ListMode;
import com.jalretix.MyCommentItemMode;
import com.jsonresolve.resolve.DataPackage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A page of the user's own comments (list) with the paging fields. */
public class MyCommentListResolve extends ResolveBaseData {
	public ArrayList<MyCommentItemMode> mList;
	public ListMode lm;

	public MyCommentListResolve(String json) {
		super(json);
	}

	@Override
	protected void resolve(Object data) throws Exception {
		JSONObject o = (JSONObject) data;
		lm = DataPackage.data2Object(ListMode.class, o);
		// The items are looked up under the field name mcim through the key config; without them
		// data2List throws and the answer counts as failed.
		mList = DataPackage.data2List(MyCommentItemMode.class, (JSONArray) DataPackage.getValue(o, "mcim"));
	}
}
