/*
 * Parses an article detail answer into an ArticleDetailMode.
 */
package com.database;

import com.jalretix.ArticleDetailMode;
import com.jsonresolve.resolve.DataPackage;

import org.json.JSONObject;

/** One article with its body. */
public class ArticleDetailMsgResolve extends ResolveBaseData {
	public ArticleDetailMode detail;

	public ArticleDetailMsgResolve(String json) {
		super(json);
	}

	@Override
	protected void resolve(Object data) throws Exception {
		// A data part that is not an object throws here, and the base class then leaves mStatus
		// false and detail null.
		detail = DataPackage.data2Object(ArticleDetailMode.class, (JSONObject) data);
	}
}
