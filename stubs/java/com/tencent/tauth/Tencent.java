package com.tencent.tauth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the Tencent (QQ) open SDK's Tencent sign-in entry. No QQ service is reached: login
 * answers onComplete at once with a JSONObject holding an openid and an access_token made from
 * this device's ANDROID_ID, the same on every sign-in from one device. There is no session to
 * end, so logout does nothing.
 */
public class Tencent {
	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		String device = mAppId + ":" + Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		JSONObject json = new JSONObject();
		try {
			json.put("openid", hex("openid:" + device));
			json.put("access_token", hex("token:" + device));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(json);
	}

	public void logout(Context context) {
	}

	private static String hex(String s) {
		return UUID.nameUUIDFromBytes(s.getBytes()).toString().replace("-", "").toUpperCase();
	}
}
