/*
 * Parses a login or register answer into one UserInfoMode.
 */
package com.database;

import com.jalretix.UserInfoMode;
import com.jsonresolve.resolve.DataPackage;

import org.json.JSONObject;

/** The user (with its token) that a login or register answers. */
public class LoginRegistResolve extends ResolveBaseData {
	public UserInfoMode user;

	public LoginRegistResolve(String json) {
		super(json);
	}

	@Override
	protected void resolve(Object data) throws Exception {
		// Every public field of UserInfoMode is filled by name from data; a data part that is not
		// an object leaves mStatus false.
		user = DataPackage.data2Object(UserInfoMode.class, (JSONObject) data);
	}
}
