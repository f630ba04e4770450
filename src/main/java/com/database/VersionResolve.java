/*
 * Parses the answer about the newest app version.
 */
package com.database;

import org.json.JSONObject;

/** The newest version's code and the address of its file. */
public class VersionResolve extends ResolveBaseData {
	public int version_code;
	public String download_url;

	public VersionResolve(String json) {
		super(json);
	}

	@Override
	protected void resolve(Object data) throws Exception {
		JSONObject o = (JSONObject) data;
		// getInt and getString throw when a key is missing, which makes the whole answer fail.
		version_code = o.getInt("version_code");
		download_url = o.getString("download_url");
	}
}
