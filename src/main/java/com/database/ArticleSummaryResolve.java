/*
 * Parses an article list answer into the page's items and its paging fields.
 */
package com.database;

import com.jalretix.ArticleSummaryItem;
import com.jalretix.ListMode;
import com.jsonresolve.resolve.DataPackage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** An article list page: artlist, collectlist or list, with the paging fields. */
public class ArticleSummaryResolve extends ResolveBaseData {
	public ArrayList<ArticleSummaryItem> mList;
	public ListMode lm;

	public ArticleSummaryResolve(String json) {
		super(json);
	}

	@Override
	protected void resolve(Object data) throws Exception {
		JSONObject o = (JSONObject) data;
		// The paging fields are read from the same object as the list.
		lm = DataPackage.data2Object(ListMode.class, o);
		// The list is found under the field name wsm through DataPackage's key config. When none
		// of its names is there, data2List gets null and throws, and the whole answer counts as
		// failed.
		mList = DataPackage.data2List(ArticleSummaryItem.class, (JSONArray) DataPackage.getValue(o, "wsm"));
	}
}
