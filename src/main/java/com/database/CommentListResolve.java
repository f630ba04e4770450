/*
 * Parses a comment list answer into comment items and paging fields.
 */
package com.database;

import com.jalretix.CommentItemMode;
import com.jalretix.ListMode;
import com.jsonresolve.resolve.DataPackage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A page of an article's comments (comlist) with the paging fields. */
public class CommentListResolve extends ResolveBaseData {
	public ArrayList<CommentItemMode> mList;
	public ListMode lm;

	public CommentListResolve(String json) {
		super(json);
	}

	@Override
	protected void resolve(Object data) throws Exception {
		JSONObject o = (JSONObject) data;
		lm = DataPackage.data2Object(ListMode.class, o);
		// The items sit under the field name cim, looked up through DataPackage's key config. A
		// missing list throws in data2List, so the answer counts as failed with mStatus false.
		mList = DataPackage.data2List(CommentItemMode.class, (JSONArray) DataPackage.getValue(o, "cim"));
	}
}
